package com.solvadex.obmimic.support.servlet.http;

import com.solvadex.obcommon.text.SimpleDateParser;

import java.util.TimeZone;

/**
 * The date formats used in HTTP headers and cookies. All of them use GMT.
 *
 * @see <a href="https://www.ietf.org/rfc/rfc2616.txt">RFC 2616 - Hypertext Transfer Protocol -- HTTP/1.1, 3.3.1</a>
 */
public final class HttpDateFormats {

    /**
     * The GMT time zone, in which all HTTP dates are given.
     */
    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    /**
     * The RFC 822 date format as updated by RFC 1123, the preferred HTTP date
     * format (e.g. "Sun, 06 Nov 1994 08:49:37 GMT").
     */
    public static final SimpleDateParser RFC822_DATE_FORMAT =
            new SimpleDateParser("EEE, dd MMM yyyy HH:mm:ss zzz", GMT);

    /**
     * The RFC 850 date format as obsoleted by RFC 1036 (e.g.
     * "Sunday, 06-Nov-94 08:49:37 GMT").
     */
    public static final SimpleDateParser RFC850_DATE_FORMAT =
            new SimpleDateParser("EEEE, dd-MMM-yy HH:mm:ss zzz", GMT);

    /**
     * The ANSI C asctime() date format (e.g. "Sun Nov  6 08:49:37 1994").
     */
    public static final SimpleDateParser ASCTIME_DATE_FORMAT =
            new SimpleDateParser("EEE MMM d HH:mm:ss yyyy", GMT);

    /**
     * The date format of the "expires" attribute of a Netscape-style cookie
     * (e.g. "Sun, 06-Nov-1994 08:49:37 GMT").
     */
    public static final SimpleDateParser COOKIE_EXPIRES_DATE_FORMAT =
            new SimpleDateParser("EEE, dd-MMM-yyyy HH:mm:ss zzz", GMT);

    /**
     * Not instantiable.
     */
    private HttpDateFormats() {
    }
}
