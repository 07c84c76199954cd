package com.solvadex.obmimic.support.servlet;

/**
 * Enum of possible statuses of a servlet context.
 */
public enum ServletContextStatusEnum {

    /**
     * Indicates that the servlet context has not yet been initialized.
     */
    NOT_YET_INITIALIZED,

    /**
     * Indicates that the servlet context is initialized and not yet
     * destroyed.
     */
    NORMAL,

    /**
     * Indicates that the servlet context has been destroyed.
     */
    DESTROYED

}
