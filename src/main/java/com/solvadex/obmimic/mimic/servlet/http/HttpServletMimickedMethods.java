package com.solvadex.obmimic.mimic.servlet.http;

import javax.servlet.http.HttpServletRequest;

/**
 * The methods implemented by an object that mimics
 * {@link HttpServletMimic}, excluding the standard method names defined in
 * {@link Object}.
 */
public interface HttpServletMimickedMethods {

    /**
     * The *mimic* {@code getServletInfo()} method.
     *
     * @return the servlet info.
     */
    String getServletInfo();

    /**
     * The *mimic* {@code getLastModified(HttpServletRequest)} method.
     *
     * @param req the {@link HttpServletRequest} to be inspected.
     * @return the last-modified time for the request.
     */
    long getLastModified(HttpServletRequest req);
}
