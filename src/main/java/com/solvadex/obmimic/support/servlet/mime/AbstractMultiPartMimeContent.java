package com.solvadex.obmimic.support.servlet.mime;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentElementException;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.io.ByteArrayReadableResource;
import com.solvadex.obcommon.io.ConcatenatedReadableResources;
import com.solvadex.obcommon.io.ReadableResource;
import com.solvadex.obcommon.lang.CharacterGroups;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.text.TextUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * Abstract base class for MIME content with multiple parts.
 * <p>
 * The set of MIME parts contained in the content instance is unchanging for 
 * the lifetime of the instance.
 *
 * @see MimePart
 * @see <a href="http://www.ietf.org/rfc/rfc2046.txt">RFC 2046 - MIME Part Two: Media Types</a>
 */
public abstract
class AbstractMultiPartMimeContent {

    /**
     * Default prefix of default MIME multi-part content boundary delimiters.
     * <p>
     * For example, "{@code ObMimicMimeMultiPartBoundaryDelimiter-3}" is a 
     * default boundary delimiter within the scope of the class loader that 
     * loaded this class.
     * 
     * @see AbstractMultiPartMimeContent#allocateDefaultBoundaryDelimiter()
     * @see AbstractMultiPartMimeContent#resetDefaultBoundaryDelimiter()
     */
    public static final String DEFAULT_BOUNDARY_DELIMITER_PREFIX =
        "ObMimicMimeMultiPartBoundaryDelimiter";

    static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(AbstractMultiPartMimeContent.class);

    /**
     * The counter is shared by every instance within this class loader. An AtomicInteger gives
     * concurrent constructors distinct ids.
     */
    private static AtomicInteger defaultBoundaryDelimiterId = new AtomicInteger(0);

    private final String boundaryDelimiter;
    private final ReadableResource preamble;
    private final ReadableResource epilogue;
    private final MimePart[] parts;

    private ReadableResource startOfPartDelimiterLineBytesAtStart = null;
    private ReadableResource startOfPartDelimiterLineBytesAfterStart = null;
    private ReadableResource endOfPartsDelimiterLineBytes = null;

    /**
     * Construct a new abstract base class for {@code MultiPart} MIME content. 
     * Subclasses must call this constructor, from their own constructors, to 
     * validate and initialise the base class state.
     * <p>
     * If a {@code null} value is passed as the <em>boundary delimiter</em>, 
     * the content is created using a default boundary delimiter.  Each default 
     * boundary delimiter is unique within the scope of the class loader that 
     * loaded this class (using 
     * {@link #allocateDefaultBoundaryDelimiter()} to allocate the strings).
     * <p>
     * MIME parts must be provided since a valid MIME multi-part content must 
     * have at least one part.  The MIME parts cannot contain the boundary 
     * delimiter string used in the final MIME multi-part content bytes, so it 
     * is best to use {@code null} as the boundary delimiter unless you have a 
     * need to use a specific one.
     * <p>
     * The {@code preamble} and {@code epilogue} bytes are <em>not</em> 
     * validated to ensure that they do not contain the boundary delimiter.
     *
     * @param boundaryDelimiter the MIME multi-part boundary to use, or 
     *        {@code null} to use a default
     * 
     * @param preamble the MIME multi-part preamble to use, or {@code null}
     * 
     * @param epilogue the MIME multi-part epilogue to use, or {@code null}
     * 
     * @param parts the MIME content parts to use
     *
     * @throws NullArgumentException if the given parts argument is {@code null} 
     *         or if an element of the given parts argument array is {@code null}
     *
     * @throws IllegalArgumentException if the given part argument array is 
     *         empty, or if the given boundary delimiter string is invalid 
     *         (following {@link #validateBoundaryDelimiterArgument(String)}), 
     *         or if the {@code getBytes()} representation of one of the parts 
     *         contains the boundary delimiter string
     * 
     * @see #validateBoundaryDelimiterArgument(String)
     * @see #DEFAULT_BOUNDARY_DELIMITER_PREFIX
     */
    protected AbstractMultiPartMimeContent(final String boundaryDelimiter,
                                           final byte[] preamble,
                                           final byte[] epilogue,
                                           final MimePart...parts) {

        // The default is resolved before validation, so a generated boundary goes through the same
        // checks as a supplied one.
        String resolvedBoundaryDelimiter;
        if (boundaryDelimiter == null) {
            resolvedBoundaryDelimiter = allocateDefaultBoundaryDelimiter();
        } else {
            resolvedBoundaryDelimiter = boundaryDelimiter;
        }

        // The boundary must be validated and assigned before validatePartsArgument runs, because
        // that method reads this field and throws IllegalStateException while it is null. Both
        // validators are overridable and run here, before any subclass constructor body, so an
        // override cannot rely on subclass fields.
        validateBoundaryDelimiterArgument(resolvedBoundaryDelimiter);
        this.boundaryDelimiter = resolvedBoundaryDelimiter;

        validatePartsArgument(parts);

        // An empty array is treated the same as null, so no preamble bytes are emitted.
        if ((preamble == null) || (preamble.length < 1)) {
            this.preamble = null;
        } else {
            this.preamble = new ByteArrayReadableResource(preamble);
        }

        // As with the preamble, an empty epilogue counts as none. This also means no separating
        // CRLF is added in getStandardContentBytes.
        if ((epilogue == null) || (epilogue.length < 1)) {
            this.epilogue = null;
        } else {
            this.epilogue = new ByteArrayReadableResource(epilogue);
        }

        // The array is copied, so later changes to the caller's array do not change the set of
        // parts. The MimePart elements themselves are not copied.
        this.parts = parts.clone();
    }

    /**
     * Construct a new abstract base class for {@code MultiPart} MIME content, 
     * using a default boundary delimiter ({@code null}), and with no preamble 
     * or epilogue.
     * 
     * @param parts the MIME content parts to use
     */
    protected AbstractMultiPartMimeContent(final MimePart...parts) {
        this(null, null, null, parts);
    }

    /**
     * Allocate a new default boundary delimiter.  This method is used to 
     * allocate default boundary delimiters by 
     * {@link AbstractMultiPartMimeContent#AbstractMultiPartMimeContent(String, byte[], byte[], MimePart...)}.
     * 
     * @return a new boundary delimiter
     * 
     * @see #DEFAULT_BOUNDARY_DELIMITER_PREFIX
     * @see #resetDefaultBoundaryDelimiter()
     */
    protected static String allocateDefaultBoundaryDelimiter() {
        // incrementAndGet makes the first id 1. For example, the third allocation gives
        // "ObMimicMimeMultiPartBoundaryDelimiter-3", which is 39 chars and well under the 70-char
        // limit.
        return DEFAULT_BOUNDARY_DELIMITER_PREFIX + '-' +
               defaultBoundaryDelimiterId.incrementAndGet();
    }

    /**
     * Reset the default boundary delimiter allocation.  This method may be 
     * used to reset the state of the default boundary delimiter allocation 
     * mechanism to initial settings - subsequent allocations may repeat 
     * previously allocated default boundary delimiters.
     * 
     * @see #DEFAULT_BOUNDARY_DELIMITER_PREFIX
     * @see #allocateDefaultBoundaryDelimiter()
     */
    public static final void resetDefaultBoundaryDelimiter() {
        // After a reset the next allocation is "-1" again, which can repeat the boundary of an
        // instance that already exists.
        defaultBoundaryDelimiterId.set(0);
    }

    /**
     * Get the {@code boundary delimiter} used for this MIME multi-part 
     * instance.
     * 
     * @return the boundary delimiter used for this MIME multi-part instance
     */
    public String getBoundaryDelimiter() {
        return this.boundaryDelimiter;
    }

    /**
     * Validate a {@code boundary delimiter} argument.  Subclasses may override 
     * this method as required.
     * <p>
     * The boundary delimiter must not be {@code null}, empty or blank, must 
     * only contain valid MIME boundary delimiter characters, must not end 
     * with a space char and must not be longer than 70 chars.
     * 
     * @param boundaryDelimiterArgument the MIME multi-part boundary delimiter 
     *        string to validate
     * 
     * @throws NullArgumentException if the given boundary delimiter is 
     *         {@code null}
     * 
     * @throws EmptyStringArgumentException if the given boundary delimiter is 
     *         an empty or blank string
     * 
     * @throws IllegalArgumentException if the given boundary delimiter string 
     *         is otherwise invalid
     */
    protected void validateBoundaryDelimiterArgument(
                                        final String boundaryDelimiterArgument) {

        if (boundaryDelimiterArgument == null) {
            NullArgumentException exception =
                new NullArgumentException("boundaryDelimiter");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        if (StringUtilities.isEmptyOrBlank(boundaryDelimiterArgument)) {
            EmptyStringArgumentException exception =
                new EmptyStringArgumentException("boundaryDelimiter");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // Every code point outside the allowed boundary set is collected, so the message lists all
        // the offending chars in hex, not just the first.
        Set<Integer> otherCharacters =
            CharacterGroups.getOtherCharacters(boundaryDelimiterArgument,
                                               MimeUtilities.VALID_MIME_BOUNDARY_DELIMITER_CHARACTERS);
        if (!otherCharacters.isEmpty()) {
            String invalidCharacters =
                TextUtilities.formatIntegersAsListOfHexValues(otherCharacters);
            String message =
                MESSAGES.getMessage("INVALID_MIME_BOUNDARY_DELIMITER_CHARACTERS",
                                    boundaryDelimiterArgument,
                                    invalidCharacters);
            IllegalArgumentException exception =
                new IllegalArgumentException(message);
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // Only a trailing space is rejected here; spaces elsewhere are left to the character-set
        // check above.
        if (boundaryDelimiterArgument.endsWith(TextUtilities.SINGLE_SPACE)) {
            String message =
                MESSAGES.getMessage("INVALID_MIME_BOUNDARY_DELIMITER_TRAILING_SPACE",
                                    boundaryDelimiterArgument);
            IllegalArgumentException exception =
                new IllegalArgumentException(message);
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // Maximum permitted boundary delimiter length is 70 chars
        if (boundaryDelimiterArgument.length() > 70) {
            String message =
                MESSAGES.getMessage("INVALID_MIME_BOUNDARY_DELIMITER_TOO_LONG",
                                    boundaryDelimiterArgument,
                                    boundaryDelimiterArgument.length(),
                                    70);
            IllegalArgumentException exception =
                new IllegalArgumentException(message);
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
    }

    /**
     * Validate the {@code parts} argument.  Subclasses may override this 
     * method as required.
     * 
     * @param partsArgument the MIME parts to validate
     * 
     * @throws NullArgumentException if the given parts argument is {@code null} 
     *         or if an element of the given parts argument array is {@code null}
     * 
     * @throws IllegalArgumentException if the given part argument array is 
     *         empty, or if the getBytes() representation of one of the parts 
     *         contains the boundary delimiter string or can't be read
     * 
     * @throws IllegalStateException if this method is called before the 
     *         boundary delimiter is set
     */
    protected void validatePartsArgument(final MimePart...partsArgument) {
        // This guards against calls made before the constructor has assigned the boundary, since
        // each part is searched for that boundary.
        if (this.boundaryDelimiter == null) {
            String message =
                MESSAGES.getMessage("INVALID_CALL_TO_MIME_VALIDATE_PARTS_ARGUMENT",
                                    this);
            IllegalStateException exception =
                new IllegalStateException(message);
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        if (partsArgument == null) {
            NullArgumentException exception =
                new NullArgumentException("parts");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        if (partsArgument.length < 1) {
            String message =
                MESSAGES.getMessage("INVALID_MIME_PARTS_EMPTY");
            IllegalArgumentException exception =
                new IllegalArgumentException(message);
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // partNumber is zero-based, and that zero-based index is what the exception messages
        // report.
        for (int partNumber = 0; partNumber < partsArgument.length; partNumber++) {
            MimePart part = partsArgument[partNumber];
            if (part == null) {
                NullArgumentElementException exception =
                    new NullArgumentElementException("parts", partNumber);
                LoggingUtilities.logThrow(exception, Level.FINE);
                throw exception;
            } else {
                try {
                    int indexOfBoundaryDelimiter =
                        MimeUtilities.indexOfBoundaryDelimiter(part, 
                                                               getBoundaryDelimiter());
                    // A result of -1 means the boundary was not found. Any other value is the
                    // offset at which it was found, and it is reported.
                    if (indexOfBoundaryDelimiter > -1) {
                        String message =
                            MESSAGES.getMessage("INVALID_MIME_PART_CONTAINS_BOUNDARY_DELIMITER",
                                                partNumber,
                                                this.boundaryDelimiter,
                                                indexOfBoundaryDelimiter);
                        IllegalArgumentException exception =
                            new IllegalArgumentException(message);
                        LoggingUtilities.logThrow(exception, Level.FINE);
                        throw exception;
                    }
                } catch (IOException exception) {
                    LoggingUtilities.logCatch(exception, Level.FINE);
                    String message =
                        MESSAGES.getMessage("INVALID_MIME_PART_BYTES_UNREADABLE",
                                            partNumber);
                    IllegalArgumentException illegalArgumentException =
                        new IllegalArgumentException(message, exception);
                    LoggingUtilities.logThrow(illegalArgumentException, Level.FINE);
                    throw illegalArgumentException;
                }
            }
        }
    }

    /**
     * Get the (encoded) {@code raw byte} content for this MIME content.
     *
     * @return the raw byte content
     */
    public abstract ReadableResource getBytes();

    /**
     * Get the standard (encoded) {@code raw byte} content for this MIME 
     * content.  See section 5.1.1 of 
     * <a href="http://www.ietf.org/rfc/rfc2046.txt">RFC 2046</a> for a 
     * detailed definition of the standard content format for a 
     * {@code multipart} media type.
     *
     * @param isStartOfMessageBody indicates if this is the start of the 
     *        message body, for which no line break is needed before the 
     *        boundary delimiter line
     * 
     * @return the raw byte content
     */
    protected final ReadableResource getStandardContentBytes(final boolean isStartOfMessageBody) {
        List<ReadableResource> allParts = new ArrayList<ReadableResource>();
        // isStart is true only while nothing has been emitted yet; only then is the first
        // delimiter written without a leading CRLF. A preamble clears it. For example, with no
        // preamble, isStart true, boundary B and two parts, the output is "--B\r\n" part1
        // "\r\n--B\r\n" part2 "\r\n--B--".
        boolean isStart = isStartOfMessageBody;

        if (this.preamble != null) {
            allParts.add(this.preamble);
            isStart = false;
        }

        for (MimePart part : this.parts) {
            allParts.add(getStartOfPartDelimiterLineBytes(isStart));
            allParts.add(part.getBytes());
            isStart = false;
        }

        // The closing delimiter carries its own leading CRLF, so no separator is added after the
        // last part.
        allParts.add(getEndOfPartsDelimiterLineBytes());

        if (this.epilogue != null) {
            /*
             * Separate the epilogue from the closing delimiter line with a 
             * CRLF.
             */
            allParts.add(new ByteArrayReadableResource(StringUtilities.getBytesAsUsAscii("\r\n")));
            allParts.add(this.epilogue);
        }

        // Only the list of pieces is built here; the bytes themselves are joined by the
        // concatenated resource.
        ConcatenatedReadableResources readableResources =
            new ConcatenatedReadableResources(allParts.toArray(new ReadableResource[allParts.size()]));
        return readableResources;
    }

    /**
     * Get the standard (encoded) {@code raw byte} content for the line that 
     * delimits the start of a MIME part (for this MIME content).  See section 
     * 5.1.1 of <a href="http://www.ietf.org/rfc/rfc2046.txt">RFC 2046</a> for 
     * a detailed definition of the standard content format for a 
     * {@code multipart} media type.
     * 
     * @param isStartOfMessageBody indicates if this is the start of the 
     *        message body, for which no line break is needed before the 
     *        boundary delimiter line
     * 
     * @return the raw byte content for the standard format MIME part start 
     *         delimiter
     */
    protected final ReadableResource getStartOfPartDelimiterLineBytes(final boolean isStartOfMessageBody) {
        /*
         * Ensure the byte arrays for the start-of-part delimiter are 
         * initialised.  There are two cases, one for the delimiter line at the 
         * beginning of the message body, and one for delimiter lines after the 
         * first part of a multi-part message body.  The two cases differ as 
         * the delimiter lines after the first part require a preceding CRLF 
         * line terminator (RFC 2046).
         */
        if (this.startOfPartDelimiterLineBytesAtStart == null) {
            // Both variants are built in the same block, so testing one field is enough to know
            // both are set. The results are cached because the boundary is final.
            String atStartText =
                "--" + getBoundaryDelimiter() + "\r\n";
            this.startOfPartDelimiterLineBytesAtStart =
                new ByteArrayReadableResource(StringUtilities.getBytesAsUsAscii(atStartText));

            // The CRLF in front belongs to the delimiter line: it ends the preceding part's data.
            String afterStartText =
                "\r\n" + atStartText;
            this.startOfPartDelimiterLineBytesAfterStart =
                new ByteArrayReadableResource(StringUtilities.getBytesAsUsAscii(afterStartText));
        }

        if (isStartOfMessageBody) {
            return this.startOfPartDelimiterLineBytesAtStart;
        }
        return this.startOfPartDelimiterLineBytesAfterStart;
    }

    /**
     * Get the (encoded) {@code raw byte} content for the line that delimits 
     * the end of the MIME parts (for this MIME content).  See section 5.1.1 
     * of <a href="http://www.ietf.org/rfc/rfc2046.txt">RFC 2046</a> for a 
     * detailed definition of the standard content format for a 
     * {@code multipart} media type.
     * 
     * @return the raw byte content for the standard format MIME part end 
     *         delimiter
     */
    protected final ReadableResource getEndOfPartsDelimiterLineBytes() {
        // This is built lazily and cached. It has no trailing CRLF; one is added only when an
        // epilogue follows.
        if (this.endOfPartsDelimiterLineBytes == null) {
            this.endOfPartsDelimiterLineBytes =
                new ByteArrayReadableResource(StringUtilities.getBytesAsUsAscii("\r\n--" +
                                                                           getBoundaryDelimiter() +
                                                                           "--"));
        }
        return this.endOfPartsDelimiterLineBytes;
    }
}
