package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.support.servlet.ServletLogEntry;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * <p>
 * Mimic substate class that represents a servlet log.
 * </p>
 *
 */
public class ServletLog extends AbstractMimicState implements Iterable<ServletLogEntry> {

  private static final ResourceBundleMessagesWrapper MESSAGES = ResourceBundleMessagesWrapper.getDefaultInstanceForClass(ServletLog.class);

  /**
   * Entries are kept in the order they were logged; equality and the hash depend on that order.
   */
  private final List<ServletLogEntry> entries;

  public ServletLog() {
    super();
    this.entries = new ArrayList<ServletLogEntry>();
  }

  /**
   * <p>
   * This method returns true if no log entries have been added to the log.
   * </p>
   */
  public boolean isEmpty() {
    return this.entries.isEmpty();
  }

  public void clear() {
    this.copyFrom(new ServletLog());
  }

  @Override
  public void copyFrom(final MimicState other) {
    validateCopyFromArgument(other);
    if (other != this) {
      super.copyFrom(other);
      final ServletLog otherCast = ClassUtilities.castKnownInstance(
          ServletLog.class, other);
      this.entries.clear();
      for (final ServletLogEntry otherEntry : otherCast.entries) {
        // Each message and throwable is logged again, so this log gets its own new ServletLogEntry
        // objects rather than the other log's.
        this.log(otherEntry.getMessage(), otherEntry.getThrowable());
      }
    }
  }

  @Override
  protected boolean internalEquals(final Object other) {
    if (! super.internalEquals(other)) {
      return false;
    }
    final ServletLog otherCast = (ServletLog) other;
    if (! this.entries.equals(otherCast.entries)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return ObjectUtilities.calculateStandardHashCode(super.hashCode(),
        this.entries);
  }

  @Override
  public String toString() {
    return super.toString();
  }

  /**
   * <p>
   * This method returns the number of log entries that have been added to the
   * log.
   * </p>
   */
  public int size() {
    return this.entries.size();
  }

  /**
   * <p>
   * This method logs a message.
   * </p>
   *
   * @param message
   */
  public void log(final String message) {
    this.entries.add(new ServletLogEntry(message));
  }

  /**
   * <p>
   * This method logs a message and an exception's stack trace.
   * </p>
   *
   * @param message
   * @param throwable
   */
  public void log(final String message, final Throwable throwable) {
    this.entries.add(new ServletLogEntry(message, throwable));
  }

  /**
   * <p>
   * This method returns all log entries.
   * </p>
   */
  public List<ServletLogEntry> getLogEntries() {
    final List<ServletLogEntry> copy = new ArrayList<ServletLogEntry>(
        this.entries);
    // A snapshot, so entries logged after this call don't appear in it.
    return Collections.unmodifiableList(copy);
  }

  public Iterator<ServletLogEntry> iterator() {
    return getLogEntries().iterator();
  }

  /**
   * <p>
   * This method writes all log entries as plain text to the specified
   * writer, each entry starting on a new line with the text of the optional
   * message prefix, followed by the log entry's message, followed by the full
   * stack trace of the log entry's throwable (if the log entry has one).
   * </p>
   *
   * @param writer PrintWriter where the output will be written, with only one
   * PrintWriter used for all output. An IOException will be thrown if any
   * output can't be written.
   * @param messagePrefix String prefix to use at the start of every entry. Can
   * usefully be used to add the servlet name when more than one servlet's
   * servlet log will be published in the same place.
   * @throws IOException if the output can't be completely written as text to
   * the specified writer.
   */
  public void print(
      final PrintWriter writer,
      final String messagePrefix) throws IOException {

    if (writer == null) {
      final NullArgumentException nullArgException = new NullArgumentException(
          "writer"); //$NON-NLS-1$
      LoggingUtilities.logThrow(nullArgException, Level.FINE);
      throw nullArgException;
    }

    final String msgPrefix;
    // A null prefix becomes "", so lines don't start with the text "null".
    if (messagePrefix == null) {
      msgPrefix = ""; //$NON-NLS-1$
    } else {
      msgPrefix = messagePrefix;
    }

    for (final ServletLogEntry entry : this.entries) {
      writer.println(msgPrefix + entry.getMessage());
      final Throwable throwable = entry.getThrowable();
      if (throwable != null) {
        throwable.printStackTrace(writer);
      }
      // Checked after each entry. checkError also flushes, so entries before a failure are already
      // written when the IOException is thrown, and later entries are not attempted.
      if (writer.checkError()) {
        final String message = MESSAGES.getMessage("PRINT_SERVLET_LOG_FAILED", //$NON-NLS-1$
            this.toString(), writer);
        final IOException ioException = new IOException(message);
        LoggingUtilities.logThrow(ioException, Level.FINE);
        throw ioException;
      }
    }

    // Reached only when every entry was written. An empty log still flushes the writer.
    writer.flush();
  }

}
