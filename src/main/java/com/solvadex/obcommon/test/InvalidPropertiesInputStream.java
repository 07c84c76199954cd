package com.solvadex.obcommon.test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * This {@link InputStream} is useful when testing classes that read a
 * {@link java.util.Properties} object from an arbitrary input stream. Its
 * content is a malformed Unicode escape sequence, which cannot be loaded as
 * properties.
 */
public class InvalidPropertiesInputStream extends InputStream {

    /*
     * Note: The following bytes are a backslash, the letter u, three zero
     * digits and the letter g (0x5C 0x75 0x30 0x30 0x30 0x67), i.e. an escape
     * sequence with an invalid hex digit.
     */
    private static final byte[] ILLEGAL_BYTE_SEQUENCE =
            {'\\', 'u', '0', '0', '0', 'g'};

    /**
     * Each instance owns its own stream, so reads on one instance never advance another; the
     * shared byte array is never written to.
     */
    private final ByteArrayInputStream content = new ByteArrayInputStream(
            InvalidPropertiesInputStream.ILLEGAL_BYTE_SEQUENCE);

    @Override
    public int read() {
        // Only the single-byte read is overridden, so bulk reads go through InputStream's default
        // loop over this method; -1 marks the end after six bytes.
        return this.content.read();
    }

}
