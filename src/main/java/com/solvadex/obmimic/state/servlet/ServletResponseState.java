/*
 * Holds the state of an emulated servlet response: its context, status, output stream, writer and
 * the character encoding taken from three sources. An explicit encoding wins over a Content-Type
 * charset, which wins over a locale-derived one. DEFAULT_CHARACTER_ENCODING fills in where a
 * writer, content type or body string needs an encoding and none is configured. Whether the
 * response is committed comes from the output stream's own mimic state. Once committed, the
 * encoding, content type and locale setters silently do nothing, and the reset methods throw
 * IllegalStateException.
 */
package com.solvadex.obmimic.state.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.io.UnbufferedOutputStreamWriter;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.base.InternalUnsupportedEncodingException;
import com.solvadex.obmimic.base.UncheckedUnsupportedEncodingException;
import com.solvadex.obmimic.config.ObMimic;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimicFactory;
import com.solvadex.obmimic.mimic.servlet.ServletOutputStreamMimic;
import com.solvadex.obmimic.support.servlet.ServletContextUtilities;
import com.solvadex.obmimic.support.servlet.ServletResponseStatusEnum;
import com.solvadex.obmimic.support.servlet.mime.MimeUtilities;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.logging.Level;

import javax.servlet.ServletContext;

public class ServletResponseState
  extends AbstractServletMimicState {

  /**
   * Fallback used by createWriter, by getContentType while writing characters and by
   * getBodyContentAsString. deriveCharacterEncodingForLocale also returns it when there is no
   * context state, the API is older than 2.4, or the locale has no mapping.
   */
  public static final String DEFAULT_CHARACTER_ENCODING = "ISO-8859-1";

  /**
   * The messages wrapper used by this class.
   */
  private static final ResourceBundleMessagesWrapper MESSAGES
      = ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
      ServletResponseState.class);

  /**
   * Used by deriveCharacterEncodingForLocale to find the web app's locale-to-encoding mapping;
   * setServletContext rejects null.
   */
  private ServletContext servletContext
      = ServletContextMimicFactory.getDefaultServletContext();

  private ServletResponseStatusEnum status
      = ServletResponseStatusEnum.NOT_YET_INITIALIZED;

  private boolean exceptionRequired = false;

  /**
   * Explicitly set encoding, the first choice in getConfiguredCharacterEncoding; cleared when
   * setContentType supplies a charset.
   */
  private String characterEncoding = null;

  /**
   * The MIME type name and the charset extracted from the last accepted content type string.
   */
  private String contentTypeMimeType = null;
  private String contentTypeCharacterEncoding = null;

  /**
   * The locale, and the encoding derived from it when it was set; the locale encoding is the last
   * choice in getConfiguredCharacterEncoding.
   */
  private Locale locale = null;
  private String localeCharacterEncoding = null;

  /**
   * Final and owned by this state: copyFrom copies the other stream's state into it rather than
   * replacing it, so a writer built over it keeps writing into this state's body content.
   */
  private final ServletOutputStreamMimic outputStream
      = new ServletOutputStreamMimic();

  /**
   * Record which kind of output has been started; the writer's encoding is fixed when the writer
   * is created.
   */
  private boolean writingBinaryContent = false;
  private boolean writingCharacterContent = false;
  private PrintWriter writer = null;
  private String writerCharacterEncoding = null;

  /**
   * The name of the {@code charset} parameter used for the value of the
   * Content-Type header.
   */
  private static final String CONTENT_TYPE_CHARSET_PARAMETER_NAME = "charset";

  public void clear() {

    // Simply copy over self with a new, clean instance...
    copyFrom(new ServletResponseState());
  }

  /**
   * Argument checks run before the self test, so even a self-copy is validated.
   */
  @Override
  public void copyFrom(MimicState other) {

    validateCopyFromArgument(other);

    if (other != this) {

      // Copy state from the superclass first.
      super.copyFrom(other);

      // Cast to a more specific type.
      ServletResponseState
          state = ClassUtilities.castKnownInstance(
          ServletResponseState.class, other);

      servletContext = state.getServletContext();
      status = state.getStatus();
      exceptionRequired = state.isExceptionRequired();
      characterEncoding = state.getCharacterEncoding();
      contentTypeMimeType = state.getContentTypeMimeType();
      contentTypeCharacterEncoding = state.getContentTypeCharacterEncoding();
      locale = state.getLocale();
      localeCharacterEncoding = state.getLocaleCharacterEncoding();
      // Copies state into the existing stream, because the field is final and any writer points at
      // it.
      outputStream.getMimicState().copyFrom(
          state.getOutputStream().getMimicState());
      writingBinaryContent = state.isWritingBinaryContent();
      writingCharacterContent = state.isWritingCharacterContent();
      // The other state's writer is not shared; a new PrintWriter is built over this state's own
      // stream with the same encoding. An encoding that cannot be used is rethrown as an
      // InternalUnsupportedEncodingException, which must be unchecked because copyFrom declares no
      // checked exceptions.
      if (state.getWriter() == null) {

        writer = null;
      } else {

        try {
          writer = new PrintWriter(new UnbufferedOutputStreamWriter(
              outputStream, state.getWriterCharacterEncoding()));
        } catch (UnsupportedEncodingException e) {

          LoggingUtilities.logCatch(e, Level.FINE);
          InternalUnsupportedEncodingException wrapped
              = new InternalUnsupportedEncodingException(
              MESSAGES.getMessage("SERVLET_RESPONSE_STATE_COPYFROM_ENCODING_"
                  + "ERROR", state.getWriterCharacterEncoding()), e);
          LoggingUtilities.logThrow(wrapped, Level.FINE);
          throw wrapped;
        }
      }
      writerCharacterEncoding = state.getWriterCharacterEncoding();
    }

    return;
  }

  /**
   * The superclass check runs before the cast. Encodings and the MIME type compare ignoring case,
   * so "UTF-8" matches "utf-8".
   */
  @Override
  protected boolean internalEquals(Object other) {

    if (!super.internalEquals(other)) {

      return false;
    }

    ServletResponseState
        state = (ServletResponseState)other;

    if (servletContext != state.servletContext) {
      return false;
    }

    if (status != state.status) {
      return false;
    }

    if (!StringUtilities.equalsIgnoreCase(
        characterEncoding, state.characterEncoding)) {

      return false;
    }

    if (!StringUtilities.equalsIgnoreCase(
        contentTypeMimeType, state.contentTypeMimeType)) {

      return false;
    }

    if (!StringUtilities.equalsIgnoreCase(
        contentTypeCharacterEncoding, state.contentTypeCharacterEncoding)) {

      return false;
    }

    if (!ObjectUtilities.equals(locale, state.locale)) {

      return false;
    }

    if (!StringUtilities.equalsIgnoreCase(
        localeCharacterEncoding, state.localeCharacterEncoding)) {

      return false;
    }

    if (!outputStream.getMimicState().equals(
        state.outputStream.getMimicState())) {

      return false;
    }

    if (writingBinaryContent != state.writingBinaryContent) {
      return false;
    }

    if (writingCharacterContent != state.writingCharacterContent) {
      return false;
    }

    if (!StringUtilities.equalsIgnoreCase(
        writerCharacterEncoding, state.writerCharacterEncoding)) {

      return false;
    }

    // The writer itself is not compared.

    return true;
  }

  /**
   * Uses case-insensitive hashes for the same strings that equality compares ignoring case, so
   * states that are equal also hash equally.
   */
  @Override
  public int hashCode() {

    // Ignore writer variable, consistent with equals method.

    return ObjectUtilities.calculateStandardHashCode(
        super.hashCode(),
        servletContext,
        status,
        StringUtilities.hashCodeIgnoreCase(characterEncoding),
        StringUtilities.hashCodeIgnoreCase(contentTypeMimeType),
        StringUtilities.hashCodeIgnoreCase(contentTypeCharacterEncoding),
        locale,
        StringUtilities.hashCodeIgnoreCase(localeCharacterEncoding),
        outputStream.getMimicState(),
        writingBinaryContent,
        writingCharacterContent,
        StringUtilities.hashCodeIgnoreCase(writerCharacterEncoding));
  }

  @Override
  public String toString() {

    return super.toString();
  }

  /**
   * Null is rejected with a NullArgumentException that is logged before it is thrown.
   */
  public void setServletContext(ServletContext newServletContext) {

    if (newServletContext == null) {
      NullArgumentException e = new NullArgumentException("newServletContext");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }

    servletContext = newServletContext;
  }

  public ServletContext getServletContext() {

    return servletContext;
  }

  public void setStatus(ServletResponseStatusEnum newStatus) {

    if (newStatus == null) {
      NullArgumentException e = new NullArgumentException("newStatus");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }

    status = newStatus;
  }

  public ServletResponseStatusEnum getStatus() {

    return status;
  }

  public void setExceptionRequired(boolean newExceptionRequired) {

    exceptionRequired = newExceptionRequired;
  }

  public boolean isExceptionRequired() {

    return exceptionRequired;
  }

  /**
   * Ignored once character output has started or the response is committed. Clearing the
   * content-type charset keeps the explicit value in force: after setContentType("text/html;
   * charset=UTF-8") then setCharacterEncoding("UTF-16"), the configured encoding is UTF-16. A null
   * argument also clears the charset, leaving the locale encoding.
   */
  public void setCharacterEncoding(String newCharacterEncoding) {

    if (!isWritingCharacterContent() && !isCommitted()) {

      characterEncoding = newCharacterEncoding;
      contentTypeCharacterEncoding = null;
    }
  }

  public String getCharacterEncoding() {

    return characterEncoding;
  }

  /**
   * The MIME type is updated whenever the response is uncommitted, even while writing characters.
   * The charset is only taken before character output starts. Whatever extractCharsetName returns
   * replaces the previous charset, and only a non-null result clears the explicit encoding.
   */
  public void setContentType(String newContentType) {

    if (!isCommitted()) {

      contentTypeMimeType = MimeUtilities.extractMimeTypeName(newContentType);

      if (!isWritingCharacterContent()) {

        contentTypeCharacterEncoding = MimeUtilities.extractCharsetName(
            newContentType);
        if (contentTypeCharacterEncoding != null) {

          characterEncoding = null;
        }
      }
    }
  }

  public String getContentTypeMimeType() {

    return contentTypeMimeType;
  }

  public String getContentTypeCharacterEncoding() {

    return contentTypeCharacterEncoding;
  }

  /**
   * While character output is in progress the locale still changes, but its derived encoding keeps
   * its earlier value.
   */
  public void setLocale(Locale newLocale) {

    if (!isCommitted()) {

      locale = newLocale;

      if (!isWritingCharacterContent()) {

        localeCharacterEncoding = deriveCharacterEncodingForLocale(newLocale);
      }
    }
  }

  /**
   * Tries each source in turn: a null locale gives null, and otherwise a non-null name always
   * results. So any locale set before character output gives getConfiguredCharacterEncoding a
   * non-null last choice.
   */
  protected String deriveCharacterEncodingForLocale(Locale theLocale) {

    if (theLocale == null) {
      return null;
    }

    ServletContextState mimicState
        = ServletContextUtilities.getMimicState(getServletContext());

    if (mimicState == null) {

      return ServletResponseState.DEFAULT_CHARACTER_ENCODING;
    }

    if (!ObMimic.isServletApiVersionAtLeast(
        ServletApiVersionEnum.SERVLET_2_4)) {

      return ServletResponseState.DEFAULT_CHARACTER_ENCODING;
    }

    String charEncodingName = mimicState.getWebAppConfig().getLocaleEncodings(
        ).getCharEncodingNameForLocale(theLocale);

    if (charEncodingName == null) {

      return ServletResponseState.DEFAULT_CHARACTER_ENCODING;
    }

    return charEncodingName;
  }

  public Locale getLocale() {

    return locale;
  }

  public String getLocaleCharacterEncoding() {

    return localeCharacterEncoding;
  }

  /**
   * Only the buffered body is cleared through resetBuffer. Status, content type, locale and
   * encodings are left unchanged.
   */
  public void reset() {

    if (isCommitted()) {

      IllegalStateException e = new IllegalStateException(
          MESSAGES.getMessage("SERVLET_RESPONSE_RESET_WHEN_COMMITTED",
          toString()));
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }

    resetBuffer();
  }

  public void resetBuffer() {

    if (isCommitted()) {

      IllegalStateException e = new IllegalStateException(
          MESSAGES.getMessage("SERVLET_RESPONSE_RESET_BUFFER_WHEN_COMMITTED",
          toString()));
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }

    getOutputStream().getMimicState().clearBuffer();
  }

  /**
   * Requires an uncommitted response and an empty stream. It drops the writer and both flags so
   * that a later createWriter can pick a new encoding.
   */
  public void resetWritingStatus() {

    if (isCommitted()) {

      IllegalStateException e = new IllegalStateException(
          MESSAGES.getMessage(
          "SERVLET_RESPONSE_RESET_WRITING_STATUS_WHEN_COMMITTED",
          toString()));
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }

    if (!getOutputStream().getMimicState().isEmpty()) {

      IllegalStateException e = new IllegalStateException(
          MESSAGES.getMessage(
          "SERVLET_RESPONSE_RESET_WRITING_STATUS_BUT_NONEMPTY", toString()));
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }

    writer = null;
    writerCharacterEncoding = null;
    setWritingBinaryContent(false);
    setWritingCharacterContent(false);
  }

  public ServletOutputStreamMimic getOutputStream() {

    return outputStream;
  }

  public void setWritingBinaryContent(boolean newWritingBinaryContent) {

    writingBinaryContent = newWritingBinaryContent;
  }

  public boolean isWritingBinaryContent() {

    return writingBinaryContent;
  }

  public void setWritingCharacterContent(boolean newWritingCharacterContent) {

    writingCharacterContent = newWritingCharacterContent;
  }

  public boolean isWritingCharacterContent() {

    return writingCharacterContent;
  }

  /**
   * Uses the configured encoding or the default. On an unsupported encoding both writer fields are
   * nulled before rethrowing, so no earlier writer remains. The writing flags are not changed
   * here.
   */
  public void createWriter()
      throws UnsupportedEncodingException {

    String charEncoding = getConfiguredCharacterEncoding();
    if (charEncoding == null) {

      charEncoding = ServletResponseState.DEFAULT_CHARACTER_ENCODING;
    }

    try {
      writer = new PrintWriter(
          new UnbufferedOutputStreamWriter(outputStream, charEncoding));
      writerCharacterEncoding = charEncoding;
    } catch (UnsupportedEncodingException e) {

      LoggingUtilities.logCatch(e, Level.FINE);
      writer = null;
      writerCharacterEncoding = null;
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
  }

  public PrintWriter getWriter() {

    return writer;
  }

  public String getWriterCharacterEncoding() {

    return writerCharacterEncoding;
  }

  /**
   * Returns null when no MIME type is set. With MIME type "text/html" and no encodings, it returns
   * "text/html; charset=ISO-8859-1" while writing characters and plain "text/html" otherwise.
   */
  public String getContentType() {

    if (getContentTypeMimeType() == null) {

      return null;
    }
    StringBuilder builder = new StringBuilder();
    builder.append(getContentTypeMimeType());
    String charEncoding = getConfiguredCharacterEncoding();
    if ((charEncoding == null) && isWritingCharacterContent()) {

      charEncoding = ServletResponseState.DEFAULT_CHARACTER_ENCODING;
    }
    if (charEncoding != null) {

      builder.append(';');
      builder.append(' ');
      builder.append(CONTENT_TYPE_CHARSET_PARAMETER_NAME);
      builder.append('=');
      builder.append(charEncoding);
    }
    return builder.toString();
  }

  /**
   * The stream's mimic state decides commitment, so every setter and reset guard here depends on
   * it.
   */
  public boolean isCommitted() {

    return getOutputStream().getMimicState().isCommitted();
  }

  public byte[] getBodyContentAsByteArray() {

    return getOutputStream().getMimicState().getAllBodyContent();
  }

  /**
   * Decodes with the writer's encoding first, since that is how the characters were written, then
   * the configured encoding, then the default. An unsupported name is wrapped in an unchecked
   * exception.
   */
  public String getBodyContentAsString() {

    byte[] bytes = getBodyContentAsByteArray();
    String charEncodingName = getWriterCharacterEncoding();
    if (charEncodingName == null) {
      charEncodingName = getConfiguredCharacterEncoding();
    }
    if (charEncodingName == null) {
      charEncodingName = ServletResponseState.DEFAULT_CHARACTER_ENCODING;
    }
    try {
      return new String(bytes, charEncodingName);
    } catch (UnsupportedEncodingException e) {

      LoggingUtilities.logCatch(e, Level.FINE);
      UncheckedUnsupportedEncodingException wrapped
          = new UncheckedUnsupportedEncodingException(e);
      LoggingUtilities.logThrow(wrapped, Level.FINE);
      throw wrapped;
    }
  }

  /**
   * Takes the first non-null of explicit, content-type and locale encodings. For example, with no
   * explicit value, content-type charset "UTF-8" and locale encoding "ISO-8859-1", it returns
   * "UTF-8".
   */
  public String getConfiguredCharacterEncoding() {

    if (getCharacterEncoding() != null) {

      return getCharacterEncoding();
    }

    if (getContentTypeCharacterEncoding() != null) {

      return getContentTypeCharacterEncoding();
    }

    if (getLocaleCharacterEncoding() != null) {

      return getLocaleCharacterEncoding();
    }

    return null;
  }

}
