package com.solvadex.obcommon.test;

import java.util.EventListener;

/**
 * This is an extremely simple example implementation of the
 * {@link EventListener} listener interface.
 */
public class ExampleEventListener implements EventListener {

    /**
     * Private constant needed to prevent compiler warning.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This is a dummy method which does nothing.
     */
    public void dummy() {
        /* Nothing needs to be done here. */
    }

}
