package com.solvadex.obmimic.support.servlet.http;

/**************************************************************************
 * <p>
 * This enum represents the mechanisms by which a session ID can be supplied with a request.
 * </p>
 *
 **************************************************************************/
public enum SessionTrackingMechanismEnum
{

    /**************************************************************************
     * A session tracking cookie.
     *
     **************************************************************************/
    COOKIE,

    /**************************************************************************
     * A session ID encoded into the request URL (URL rewriting).
     *
     **************************************************************************/
    URL_REWRITING;

}
