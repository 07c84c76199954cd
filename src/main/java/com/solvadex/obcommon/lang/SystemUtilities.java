package com.solvadex.obcommon.lang;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.text.TextUtilities;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Java System Utilities.
 *
 * <p>
 * Contains methods that apply to Java or the Java virtual machine, such as
 * an overridable current time and overridable environment variables.
 */
public final class SystemUtilities {

    /**
     * The derived values are one minute = 60000, one hour = 3600000 and one day = 86400000
     * milliseconds.
     */
    public static final long MILLIS_IN_SECOND     = 1000L;
    public static final long SECONDS_IN_MINUTE    = 60L;
    public static final long MINUTES_IN_HOUR      = 60L;
    public static final long HOURS_IN_DAY         = 24L;
    public static final long MILLIS_IN_MINUTE     = (MILLIS_IN_SECOND * SECONDS_IN_MINUTE);
    public static final long MILLIS_IN_HOUR       = (MILLIS_IN_MINUTE * MINUTES_IN_HOUR);
    public static final long MILLIS_IN_DAY        = (MILLIS_IN_HOUR * HOURS_IN_DAY);

    private static final Logger LOGGER
            = LoggingUtilities.getDefaultLoggerForClass(SystemUtilities.class);

    /** Current datetime setting, or 0 for system time.  (In java.util.Date millisecond format.) */
    private static long currentTimeSetting = 0L;

    /** System time at the point the datetime was set; set to 0 on reset.  (In java.util.Date millisecond format.) */
    private static long currentTimeSystemTime = System.currentTimeMillis();

    /** Whether the current time ticks onwards from the point of setting, i.e. whether it makes use of the currentTimeSystemTime value. */
    private static boolean currentTimeContinue = true;

    private static final Map<String, String> ENVIRONMENT_VARIABLES
            = new HashMap<String, String>();

    private SystemUtilities() {
    }

    /**
     * Set the current date and time.
     *
     * Sets a global date and time to be returned by {@link #getCurrentTime} and
     * {@link #getCurrentDate}.  This has no impact on {@link Date#Date()} or
     * {@link System#currentTimeMillis()}.  A value of 0 resets to system time,
     * as {@link #resetCurrentTime()} does.
     *
     * @param newCurrentTime The desired new value of the global current datetime, or 0 for system time.  (In java.util.Date millisecond format.)
     * @param continueTime if true the datetime will advance in accordance with the system clock; otherwise it stays fixed.
     */
    public static synchronized void setCurrentTime(long newCurrentTime, boolean continueTime) {
        // Zero is reserved to mean system time, so the epoch instant itself cannot be set.
        if (newCurrentTime == 0L) {
            resetCurrentTime();
        } else {
            currentTimeSetting = newCurrentTime;
            // Records the system time at the moment of setting, so a continuing clock advances
            // from the set value.
            currentTimeSystemTime = System.currentTimeMillis();
            currentTimeContinue = continueTime;
            LOGGER.log(Level.CONFIG, "CURRENT_DATETIME_SET",
                       new Object[] {TextUtilities.formatDateAsLongUTC(new Date(newCurrentTime)),
                                     continueTime});
        }
    }

    /**
     * Reset the current date and time to system time.
     */
    public static synchronized void resetCurrentTime() {
        currentTimeSetting = 0L;
        currentTimeSystemTime = 0L;
        currentTimeContinue = true;

        LOGGER.log(Level.CONFIG, "CURRENT_DATETIME_CLEARED");
    }

    /**
     * Gets the current date and time in <i>Java long date/time format</i>.
     *
     * Unless the datetime has been set using {@link #setCurrentTime(long,boolean)}, the value returned is equivalent to calling {@link System#currentTimeMillis()}.
     *
     * Where the datetime has been set to a non-zero value, the set value is returned, plus the milliseconds elapsed since setting if time continue was enabled.
     *
     * @return The current datetime in <i>Java long date/time format</i> — the number of milliseconds since January 1, 1970, 00:00:00 GMT.
     */
    public static synchronized long getCurrentTime() {
        if (currentTimeSetting == 0L) {
            return System.currentTimeMillis();
        } else {
            long timeSinceSetTimeIfSetTimeInProgress = 0L;
            if (currentTimeContinue) {
                // Elapsed time moves with the system clock; if the system clock is stepped back,
                // the result can go backwards too.
                timeSinceSetTimeIfSetTimeInProgress = System.currentTimeMillis() - currentTimeSystemTime;
            }
            return currentTimeSetting + timeSinceSetTimeIfSetTimeInProgress;
        }
    }

    /**
     * Gets the current date and time.
     *
     * Unless the datetime has been set using {@link #setCurrentTime(long,boolean)}, the date returned is equivalent to calling {@link java.util.Date#Date()}.
     *
     * @return The current date and time, as given by {@link #getCurrentTime()}.
     */
    public static Date getCurrentDate() {
        return new Date(getCurrentTime());
    }

    public static synchronized void setEnvironmentVariables(
            Map<String, String> newEnvironmentVariables) {
        // The overrides are cleared first, so passing null removes all of them.
        ENVIRONMENT_VARIABLES.clear();
        if (newEnvironmentVariables != null) {
            // "synchronized" so newEnvironmentVariables can't be changed while copying.
            synchronized (newEnvironmentVariables) {
                ENVIRONMENT_VARIABLES.putAll(newEnvironmentVariables);

                TestUtilities.allowTestingOfExitDueToRuntimeException(0);
            }
        }
    }

    public static synchronized String getenv(String name) {
        if (name == null) {
            NullArgumentException exception
                    = new NullArgumentException("name");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (StringUtilities.isEmptyOrBlank(name)) {
            EmptyStringArgumentException exception
                    = new EmptyStringArgumentException("name");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // containsKey is used so that an override with a null value hides the process variable
        // rather than falling back to it.
        if (ENVIRONMENT_VARIABLES.containsKey(name)) {
            return ENVIRONMENT_VARIABLES.get(name);
        } else {
            return System.getenv(name);
        }
    }

    /**
     * Merges the process environment with the overrides; overrides win, variables whose value is
     * null are left out, and the result is read-only.
     */
    public static synchronized Map<String, String> getenv() {
        // Merge the process environment with the overrides; overrides win, null values are left out.
        Set<String> allVariableNames = new HashSet<String>();
        allVariableNames.addAll(System.getenv().keySet());
        allVariableNames.addAll(ENVIRONMENT_VARIABLES.keySet());

        Map<String, String> allVariables = new HashMap<String, String>();
        for (String name : allVariableNames) {
            if (name != null) {
                String value = getenv(name);
                if (value != null) {
                    allVariables.put(name, value);
                }
            }
        }

        return Collections.unmodifiableMap(allVariables);
    }

    /**
     * Does nothing except log for one special test value; it exists so an argument counts as used.
     */
    public static void ignoreArgumentValue(Object argumentValue) {
        // Special test value support requires an argument and that the argument value has been supplied.
        if ((argumentValue != null) &&
            (argumentValue.equals("ignoreArgumentValueSpecialTestValue"))) {
            LOGGER.log(Level.FINEST, "IGNORE_ARGUMENT_VALUE_TEST_VALUE");
        }
    }

    public static void ignoreReturnValue(Object returnValue) {
        ignoreArgumentValue(returnValue);
    }

    public static void ignoreException(Throwable thrownException) {
        ignoreArgumentValue(thrownException);
    }

}
