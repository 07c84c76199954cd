package com.solvadex.obmimic.support.servlet;

/**************************************************************************
 * <p>
 * This enum represents the types of dispatch for which a filter can be mapped and a filter chain built.
 * </p>
 *
 **************************************************************************/
public enum DispatcherTypeEnum
{

    /**************************************************************************
     * A request coming directly from the client.
     *
     **************************************************************************/
    REQUEST,

    /**************************************************************************
     * A request being forwarded by a RequestDispatcher.
     *
     **************************************************************************/
    FORWARD,

    /**************************************************************************
     * A request being processed by a RequestDispatcher include.
     *
     **************************************************************************/
    INCLUDE,

    /**************************************************************************
     * A request being processed by the error page mechanism.
     *
     **************************************************************************/
    ERROR;

}
