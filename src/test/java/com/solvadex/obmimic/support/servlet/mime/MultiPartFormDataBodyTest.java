package com.solvadex.obmimic.support.servlet.mime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.NullArgumentElementException;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.io.IOUtilities;
import com.solvadex.obmimic.config.ConfigTestHelper;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletRequestMimic;
import com.solvadex.obmimic.substate.servlet.MimeHeaders;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

/**
 * Building {@code multipart/form-data} request bodies with {@link MultiPartFormData}, and giving
 * one to a request mimic.
 */
public class MultiPartFormDataBodyTest {

    /**
     * Default boundaries are this prefix followed by "-" and a counter, as the expected "-1" and
     * "-2" show.
     */
    private static final String B = AbstractMultiPartMimeContent.DEFAULT_BOUNDARY_DELIMITER_PREFIX;

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
        // The counter is reset so each test starts at "-1". Without this, the expected boundaries
        // would depend on which tests ran earlier.
        AbstractMultiPartMimeContent.resetDefaultBoundaryDelimiter();
    }

    private static MultiPartFormDataFileValue file(final String name, final String type,
                                                   final String content) {
        return new MultiPartFormDataFileValue(name, type, null,
                                              content.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void formDataBodyIsReadBackThroughRequestInputStream() throws Exception {
        final MultiPartFormData data = new MultiPartFormData();
        data.addFieldValue("title", new MultiPartFormDataFieldValue("Hello", "UTF-8"));
        data.addFieldValue("price", new MultiPartFormDataFieldValue("caf\u00e9 \u20ac", "UTF-8"));
        data.addFieldValue("cv", file("r\u00e9sum\u00e9.txt", "text/plain", "CV"));
        // Two files under one field become one nested multipart/mixed part with its own boundary.
        data.addFieldValue("pics", file("a.png", "image/png", "PNG-A"), file("b.gif", null, "GIF-B"));

        final MultiPartMimeBody body = data.getMultiPartMimeBody();
        // The nested multipart/mixed part took the first default boundary, the body the second.
        assertEquals(B + "-2", body.getBoundaryDelimiter());
        final byte[] bytes = IOUtilities.getReadableResourceBytes(body.getBytes());
        // The UTF-8 bytes are read as ISO-8859-1, one character per byte, so that they compare
        // with the body bytes decoded the same way.
        final String price = new String("caf\u00e9 \u20ac".getBytes(StandardCharsets.UTF_8),
                                        StandardCharsets.ISO_8859_1);
        // A non-ASCII filename is sent twice: once with numeric character references and once as
        // percent-encoded UTF-8 in filename*. Nested files use "file" disposition. A null type
        // gives no Content-Type header. No CRLF follows the closing delimiter.
        assertEquals("--" + B + "-2\r\n"
            + "Content-Disposition: form-data; name=\"title\"\r\n\r\nHello\r\n--" + B + "-2\r\n"
            + "Content-Disposition: form-data; name=\"price\"\r\n\r\n" + price + "\r\n--" + B + "-2\r\n"
            + "Content-Disposition: form-data; name=\"cv\"; filename=\"r&#233;sum&#233;.txt\"; "
            + "filename*=UTF-8''r%C3%A9sum%C3%A9.txt\r\nContent-Type: text/plain\r\n\r\nCV\r\n--" + B + "-2\r\n"
            + "Content-Disposition: form-data; name=\"pics\"\r\n"
            + "Content-Type: multipart/mixed; boundary=\"" + B + "-1\"\r\n\r\n--" + B + "-1\r\n"
            + "Content-Disposition: file; filename=\"a.png\"\r\nContent-Type: image/png\r\n\r\n"
            + "PNG-A\r\n--" + B + "-1\r\n"
            + "Content-Disposition: file; filename=\"b.gif\"\r\n\r\nGIF-B\r\n--" + B + "-1--"
            + "\r\n--" + B + "-2--",
            new String(bytes, StandardCharsets.ISO_8859_1));

        final HttpServletRequestMimic request = new HttpServletRequestMimic();
        final String contentType = "multipart/form-data; boundary=" + body.getBoundaryDelimiter();
        request.getMimicState().setHttpMethodName("POST");
        request.getMimicState().setContentTypeMimeType(contentType);
        request.getMimicState().getInputStream().getMimicState().populateBodyContent(body.getBytes());

        assertEquals(contentType, request.getContentType());
        // Read through the request mimic, the input stream gives exactly the body bytes.
        assertArrayEquals(bytes, IOUtilities.getInputStreamBytes(request.getInputStream()));
    }

    @Test
    public void boundaryOccurringInPartContentIsRefused() throws Exception {
        // The next default boundary, "...-1", occurs in the field's content.
        final MultiPartFormData data = new MultiPartFormData();
        // The content holds "-1", the boundary the next body would take.
        data.addFieldValue("text", new MultiPartFormDataFieldValue("see " + B + "-1 here", "UTF-8"));
        try {
            data.getMultiPartMimeBody();
            fail("boundary in content accepted");
        } catch (final IllegalArgumentException expected) {
            // refused
        }
        // The next one, "...-2", does not occur: used.
        assertEquals(B + "-2", data.getMultiPartMimeBody().getBoundaryDelimiter());

        // A boundary given for a nested part is searched in its parts' headers and content.
        final MimeHeaders headers = new MimeHeaders();
        headers.add("Content-Type", "multipart/mixed");
        // This part has "x.txt" in its headers and "aXYZb" as its content.
        final MimePart part = data.constructMimePartForSingleFile("file", null,
                                                                  file("x.txt", null, "aXYZb"));
        // "XYZ" occurs in the content and "x.txt" in a header, and both are refused.
        for (final String boundary : new String[] {"XYZ", "x.txt"}) {
            try {
                new NestedMultiPartMimePart(headers, boundary, null, null, part);
                fail("boundary " + boundary + " accepted");
            } catch (final IllegalArgumentException expected) {
                // refused
            }
        }
        // "XYZW" occurs nowhere in the part, so it is accepted.
        new NestedMultiPartMimePart(headers, "XYZW", null, null, part);
    }

    @Test
    public void badFieldNameOrNullValueIsRefused() throws Exception {
        final MultiPartFormData data = new MultiPartFormData();
        final MultiPartFormDataFieldValue value = new MultiPartFormDataFieldValue("v", "UTF-8");
        final MultiPartFormDataFileValue fileValue = file("f.txt", null, "F");
        // In order: a null name, a blank name treated as empty, an empty name, a null value, a
        // null array element, and an empty array. Each exception is caught as an
        // IllegalArgumentException and then checked for its exact class.
        final Object[][] calls = {
            {null, value, NullArgumentException.class},
            {" ", value, EmptyStringArgumentException.class},
            {"", new MultiPartFormDataFileValue[] {fileValue}, EmptyStringArgumentException.class},
            {"f", null, NullArgumentException.class},
            {"f", new MultiPartFormDataFileValue[] {fileValue, null}, NullArgumentElementException.class},
            {"f", new MultiPartFormDataFileValue[0], IllegalArgumentException.class},
        };
        for (final Object[] call : calls) {
            try {
                if (call[1] instanceof MultiPartFormDataFieldValue) {
                    data.addFieldValue((String) call[0], (MultiPartFormDataFieldValue) call[1]);
                } else if (call[1] == null) {
                    // The cast picks the field-value overload for the null value.
                    data.addFieldValue((String) call[0], (MultiPartFormDataFieldValue) null);
                } else {
                    data.addFieldValue((String) call[0], (MultiPartFormDataFileValue[]) call[1]);
                }
                fail("accepted " + call[0] + " / " + call[1]);
            } catch (final IllegalArgumentException expected) {
                assertEquals(call[2], expected.getClass());
            }
        }
        try {
            new MultiPartFormDataFieldValue(null, "UTF-8");
            fail("null text value accepted");
        } catch (final NullArgumentException expected) {
            // refused
        }
        // Nothing refused was added.
        try {
            // Every add above was refused, so the form has no parts and building a body is
            // refused.
            data.getMultiPartMimeBody();
            fail("body without parts");
        } catch (final IllegalStateException expected) {
            // refused
        }
    }
}
