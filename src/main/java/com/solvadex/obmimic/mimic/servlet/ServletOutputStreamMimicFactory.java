package com.solvadex.obmimic.mimic.servlet;

/**
 * A factory for creating {@link ServletOutputStreamMimic
 * ServletOutputStreamMimic} objects. */
public final class ServletOutputStreamMimicFactory {

    /** Private constructor to prevent instantiation of this class. */
    private ServletOutputStreamMimicFactory() {
    }

    /** Create a new {@code ServletOutputStreamMimic}.
     * 
     * <p>This method simply calls the zero-argument
     * {@code ServletOutputStreamMimic} constructor.</p>
     * 
     * @return The new Mimic. */
    public static ServletOutputStreamMimic createServletOutputStreamMimic() {
        return new ServletOutputStreamMimic();
    }

    /** Create a {@code ServletOutputStreamMimic} with a specified buffer size.
     * 
     * <p>This method creates a new Mimic and then sets its
     * {@code bufferSize}.</p>
     * 
     * @param bufferSize The buffer size in bytes.
     * @return The new Mimic. */
    public static ServletOutputStreamMimic createServletOutputStreamMimic(
        int bufferSize) {

        // The local name is spelled as it stands.
        ServletOutputStreamMimic servleOutputStreamMimic =
            new ServletOutputStreamMimic();

        // bufferSize is stored on the state unchecked, so zero or negative values are passed on as
        // given.
        servleOutputStreamMimic.getMimicState().setBufferSize(bufferSize);

        return servleOutputStreamMimic;
    }
}
