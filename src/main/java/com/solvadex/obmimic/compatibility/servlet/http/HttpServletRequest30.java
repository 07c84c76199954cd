package com.solvadex.obmimic.compatibility.servlet.http;

import com.solvadex.obmimic.compatibility.servlet.ServletRequest30;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * An HttpServletRequest30 interface which extends the
 * {@link HttpServletRequestPre30} interface with methods added in Java EE
 * Servlet 3.0.
 * <p>
 * An HttpServletRequest30 interface is provided for each ObMimic <a
 * href="{@docRoot}/com/solvadex/obmimic/api/package-summary.html#package.description">API
 * version</a>.
 * </p>
 * <p>
 * Thread-safety: There are no thread-safety issues.
 * </p>
 *
 * @see HttpServletRequestPre30
 * @see com.solvadex.obmimic.compatibility.servlet.ServletRequest30
 */
public interface HttpServletRequest30 extends HttpServletRequestPre30, ServletRequest30 {

    /**
     * Uses the container's login mechanism to authenticate the user making
     * this request.
     *
     * @param response the response associated with this request.
     * @return whether the user is authenticated.
     * @throws IOException if an I/O error occurs.
     * @throws ServletException if the authentication failed.
     */
    public boolean authenticate(HttpServletResponse response) throws IOException, ServletException;

    /**
     * Validates the supplied user name and password.
     *
     * @param username the user name.
     * @param password the password.
     * @throws ServletException if the login failed.
     */
    public void login(String username, String password) throws ServletException;

    /**
     * Clears the identity of the caller of this request.
     *
     * @throws ServletException if the logout failed.
     */
    public void logout() throws ServletException;

    /**
     * Returns all the parts of a multipart/form-data request.
     *
     * @return the parts of this request.
     * @throws IOException if an I/O error occurs.
     * @throws ServletException if this request is not multipart/form-data.
     */
    public Collection<Part> getParts() throws IOException, ServletException;

    /**
     * Returns the part with the specified name, or null.
     *
     * @param name the part name.
     * @return the part, or null.
     * @throws IOException if an I/O error occurs.
     * @throws ServletException if this request is not multipart/form-data.
     */
    public Part getPart(String name) throws IOException, ServletException;
}
