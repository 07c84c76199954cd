package com.solvadex.obmimic.support.servlet;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

/**
 * The built-in default error page: the servlet that the ObMimic servlet
 * container uses for an error dispatch when no error page mapping of the web
 * application matches the error.
 *
 * <p>
 * It writes a short HTML page that shows the error's details as found in the
 * "javax.servlet.error." request attributes (status code, message, exception
 * type, request URI and servlet name). Any kind of request is accepted, HTTP or
 * not, and whatever its method; the response's status is left as it is.
 * </p>
 */
public class DefaultErrorPageServlet extends HttpServlet {

    /**
     * The version ID for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The prefix of every error attribute's name.
     */
    private static final String ERROR_ATTRIBUTES_PREFIX = "javax.servlet.error.";

    /**
     * The error attributes shown on the page, in display order.
     */
    private static final String[] SHOWN_ATTRIBUTES = {
        "status_code", "message", "exception_type", "request_uri", "servlet_name"
    };

    /**
     * The character set used when the page has to be written as bytes.
     */
    private static final Charset PAGE_CHARSET = Charset.forName("ISO-8859-1");

    /**
     * Constructs the default error page servlet.
     */
    public DefaultErrorPageServlet() {
        super();
    }

    /**
     * Writes the error page for any request, HTTP or not, whatever its method.
     *
     * @param request the request being dispatched to the error page.
     * @param response the response to write the error page to.
     *
     * @throws IOException if the page cannot be written.
     * @throws ServletException never; declared as by {@link GenericServlet}.
     */
    @Override
    public void service(final ServletRequest request,
            final ServletResponse response)
            throws IOException, ServletException {
        // The page is built in full before the response is touched.
        final String page = buildPage(request);

        // A page is only written where the response still allows it; the content type is a hint
        // that a committed or including response may ignore.
        response.setContentType("text/html");
        try {
            final PrintWriter writer = response.getWriter();
            writer.print(page);
            writer.flush();
        } catch (final IllegalStateException e) {
            // The output stream is already in use, so the page goes out through it as bytes.
            final OutputStream stream = response.getOutputStream();
            // ISO-8859-1 cannot hold every character, and getBytes replaces any it cannot encode
            // with '?'.
            stream.write(page.getBytes(PAGE_CHARSET));
            stream.flush();
        }
    }

    /**
     * Builds the HTML text of the error page.
     *
     * @param request the request holding the error attributes.
     *
     * @return the page's text.
     */
    private static String buildPage(final ServletRequest request) {
        final StringBuilder page = new StringBuilder();
        page.append("<html>\n<head><title>Error</title></head>\n<body>\n");
        page.append("<h1>Error</h1>\n<table>\n");
        for (final String name : SHOWN_ATTRIBUTES) {
            Object value = request.getAttribute(
                    ERROR_ATTRIBUTES_PREFIX + name);
            // The exception type attribute holds a Class, which is shown by its name rather than
            // as String.valueOf's "class ..." form.
            if (value instanceof Class<?>) {
                value = ((Class<?>) value).getName();
            }
            // Absent attributes are left out, so with none set the page has an empty table.
            if (value != null) {
                page.append("<tr><th>").append(escape(name)).append("</th><td>")
                        .append(escape(String.valueOf(value)))
                        .append("</td></tr>\n");
            }
        }
        page.append("</table>\n</body>\n</html>\n");
        return page.toString();
    }

    /**
     * Escapes the characters that are special in HTML text.
     *
     * @param text the text to escape.
     *
     * @return the escaped text.
     */
    private static String escape(final String text) {
        // Only <, >, & and " are escaped; the text only ever goes into element content. For
        // example, "a<b" becomes "a&lt;b".
        final StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            switch (c) {
            case '<':
                escaped.append("&lt;");
                break;
            case '>':
                escaped.append("&gt;");
                break;
            case '&':
                escaped.append("&amp;");
                break;
            case '"':
                escaped.append("&quot;");
                break;
            default:
                escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
