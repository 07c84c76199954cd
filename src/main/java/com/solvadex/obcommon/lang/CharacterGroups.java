package com.solvadex.obcommon.lang;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentElementException;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 * Character group {@link CharacterGroup} convenience factory.
 *
 * @see CharacterGroup
 */
public final class CharacterGroups {
    /**
     * Holds only static constants and factory methods, so no instances are ever created.
     */
    private CharacterGroups() {
        // Not instantiated.
    }

    /**
     * A group of all characters.
     */
    public static final CharacterGroup ALL = new CharacterGroup() {
        /** {@inheritDoc} */
        @Override
        public boolean contains(final int codePoint) {
            // Every group validates the code point before answering, so even ALL and NONE reject
            // out-of-range values such as -1 or 0x110000 instead of returning a constant.
            if (!Character.isValidCodePoint(codePoint)) {
                final IllegalArgumentException e
                        = new IllegalArgumentException(MESSAGES.getMessage(
                        "INVALID_CODE_POINT", Integer.toHexString(codePoint)));
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }

            // Any valid code point is a member, including unassigned and surrogate code points.
            return true;
        }
    };

    /**
     * A group with no characters.
     */
    public static final CharacterGroup NONE = new CharacterGroup() {
        /** {@inheritDoc} */
        @Override
        public boolean contains(final int codePoint) {
            if (!Character.isValidCodePoint(codePoint)) {
                final IllegalArgumentException e
                        = new IllegalArgumentException(MESSAGES.getMessage(
                        "INVALID_CODE_POINT", Integer.toHexString(codePoint)));
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }

            // Only reached for valid code points; invalid ones still throw rather than returning
            // false.
            return false;
        }
    };

    /**
     * Unicode white space characters.
     * <p>
     * As in {@link Character#isSpaceChar(int)}.
     */
    public static final CharacterGroup UNICODE_WHITESPACE
            = new CharacterGroup() {
        /** {@inheritDoc} */
        @Override
        public boolean contains(final int codePoint) {
            if (!Character.isValidCodePoint(codePoint)) {
                final IllegalArgumentException e
                        = new IllegalArgumentException(MESSAGES.getMessage(
                        "INVALID_CODE_POINT", Integer.toHexString(codePoint)));
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }

            // isSpaceChar covers only the Unicode space, line and paragraph separator categories,
            // so tab and line feed are not members here.
            return Character.isSpaceChar(codePoint);
        }
    };

    /**
     * Java white space characters.
     * <p>
     * As in {@link Character#isWhitespace(int)}.
     * <p>
     * (Compare {@link #UNICODE_WHITESPACE}.)
     */
    public static final CharacterGroup JAVA_WHITESPACE
            = new CharacterGroup() {
        /** {@inheritDoc} */
        @Override
        public boolean contains(final int codePoint) {
            if (!Character.isValidCodePoint(codePoint)) {
                final IllegalArgumentException e
                        = new IllegalArgumentException(MESSAGES.getMessage(
                        "INVALID_CODE_POINT", Integer.toHexString(codePoint)));
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }

            // Unlike UNICODE_WHITESPACE, this includes controls such as tab and line feed but
            // excludes non-breaking spaces such as U+00A0.
            return Character.isWhitespace(codePoint);
        }
    };

    /**
     * US-ASCII characters (the Unicode Basic Latin block).
     */
    public static final CharacterGroup US_ASCII = new CharacterGroup() {
        /** {@inheritDoc} */
        @Override
        public boolean contains(final int codePoint) {
            if (!Character.isValidCodePoint(codePoint)) {
                final IllegalArgumentException e
                        = new IllegalArgumentException(MESSAGES.getMessage(
                        "INVALID_CODE_POINT", Integer.toHexString(codePoint)));
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }

            // Basic Latin is U+0000 to U+007F, so for example U+00E9 is not a member.
            return (Character.UnicodeBlock.of(codePoint)
                    == Character.UnicodeBlock.BASIC_LATIN);
        }
    };

    /**
     * ISO-8859-1 characters (the Unicode Basic Latin and Latin-1 Supplement
     * blocks).
     */
    public static final CharacterGroup ISO_8859_1 = new CharacterGroup() {
        /** {@inheritDoc} */
        @Override
        public boolean contains(final int codePoint) {
            if (!Character.isValidCodePoint(codePoint)) {
                final IllegalArgumentException e
                        = new IllegalArgumentException(MESSAGES.getMessage(
                        "INVALID_CODE_POINT", Integer.toHexString(codePoint)));
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }

            final Character.UnicodeBlock unicodeBlock
                    = Character.UnicodeBlock.of(codePoint);
            // Together the two blocks span U+0000 to U+00FF, the range of one byte.
            return ((unicodeBlock == Character.UnicodeBlock.BASIC_LATIN)
                    || (unicodeBlock
                    == Character.UnicodeBlock.LATIN_1_SUPPLEMENT));
        }
    };

    /**
     * ISO control code characters.
     * <p>
     * As in {@link Character#isISOControl(int)} (i.e. U+0000 (NUL) to U+001F
     * (US) and U+007F (DEL) to U+009F (APC)).
     */
    public static final CharacterGroup ISO_CONTROL_CODES
            = new CharacterGroup() {
        /** {@inheritDoc} */
        @Override
        public boolean contains(final int codePoint) {
            if (!Character.isValidCodePoint(codePoint)) {
                final IllegalArgumentException e
                        = new IllegalArgumentException(MESSAGES.getMessage(
                        "INVALID_CODE_POINT", Integer.toHexString(codePoint)));
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }

            // Both control ranges lie inside ISO_8859_1, so this group is a subset of that one.
            return Character.isISOControl(codePoint);
        }
    };

    /**
     * {@link CharacterGroups} resources.
     */
    static final ResourceBundleMessagesWrapper MESSAGES
            = ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(CharacterGroups.class);

    /**
     * Determines whether all of the characters in a string are in a group.
     *
     * @param s string.
     * @param group group.
     *
     * @return true if all characters of the string are in the group, false
     * otherwise.
     *
     * @throws NullArgumentException if an argument is null.
     * @throws IllegalArgumentException if {@link Character#isValidCodePoint}
     * returns false for any code point in the specified string.
     */
    public static boolean isAll(final String s, final CharacterGroup group) {
        // Both arguments are checked before iterating, so a null group throws even when the string
        // is empty.
        if (s == null) {
            final NullArgumentException e = new NullArgumentException("s");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (group == null) {
            final NullArgumentException e
                    = new NullArgumentException("group");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // The index advances by whole code points, so a surrogate pair is tested once as a
        // supplementary code point. An empty string returns true.
        for (int i = 0; i < s.length();) {
            // An unpaired surrogate is returned as its own code value, which is a valid code
            // point, so it is passed to the group rather than rejected.
            final int codePoint = s.codePointAt(i);
            if (!group.contains(codePoint)) {
                return false;
            }
            i += Character.charCount(codePoint);
        }

        return true;
    }

    /**
     * Determines which characters in a string are not in a group.
     *
     * @param s string.
     * @param group group.
     *
     * @return set of characters (code point {@code Integer} values) that aren't
     * in the group, sorted from lowest to highest. The order is defined by
     * {@link Integer#compareTo(Integer)}, not {@link String#compareTo}.
     *
     * @throws NullArgumentException if {@code s} is null.
     * @throws NullArgumentException if {@code group} is null.
     * @throws IllegalArgumentException if {@code Character.isValidCodePoint}
     * returns false for any code point in the specified string.
     */
    public static Set<Integer> getOtherCharacters(final String s,
            final CharacterGroup group) {
        // A TreeSet removes duplicates and keeps code points in ascending numeric order; for "bab"
        // not in define('a') the result is {98}.
        final Set<Integer> otherCharacters = new TreeSet<>();

        if (s == null) {
            final NullArgumentException e = new NullArgumentException("s");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (group == null) {
            final NullArgumentException e
                    = new NullArgumentException("group");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        for (int i = 0; i < s.length();) {
            final int codePoint = s.codePointAt(i);

            if (!group.contains(codePoint)) {
                otherCharacters.add(codePoint);
            }

            i += Character.charCount(codePoint);
        }

        // The caller gets a read-only view; an empty string or a string fully in the group yields
        // an empty set.
        return Collections.unmodifiableSet(otherCharacters);
    }

    /**
     * Defines a group containing specified characters.
     *
     * @param codePoints character code points.
     *
     * @return a group containing the specified characters.
     *
     * @throws NullArgumentException if {@code codePoints} is null.
     * @throws IllegalArgumentException if {@code Character.isValidCodePoint}
     * returns false for any code point.
     */
    public static CharacterGroup define(final int... codePoints) {
        // All code points are validated up front, so an invalid one fails when the group is
        // defined rather than later in contains.
        if (codePoints == null) {
            final NullArgumentException e
                    = new NullArgumentException("codePoints");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        for (final int codePoint : codePoints) {
            if (!Character.isValidCodePoint(codePoint)) {
                final IllegalArgumentException e
                        = new IllegalArgumentException(MESSAGES.getMessage(
                        "INVALID_CODE_POINT", Integer.toHexString(codePoint)));
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
        }

        // The group keeps a reference to the varargs array, and each contains call scans it
        // linearly, so a call with a large array costs one pass per query. Duplicates and an empty
        // array are allowed; an empty array gives a group with no members.
        return new CharacterGroup() {
            /** {@inheritDoc} */
            @Override
            public boolean contains(final int codePoint) {
                if (!Character.isValidCodePoint(codePoint)) {
                    final IllegalArgumentException e
                            = new IllegalArgumentException(
                            MESSAGES.getMessage("INVALID_CODE_POINT",
                            Integer.toHexString(codePoint)));
                    LoggingUtilities.logThrow(e, Level.FINE);
                    throw e;
                }

                for (final int validCodePoint : codePoints) {
                    if (codePoint == validCodePoint) {
                        return true;
                    }
                }

                return false;
            }
        };
    }

    /**
     * Defines a group that's the inverse of a specified group.
     *
     * @param group a group.
     *
     * @return inverse group.
     *
     * @throws NullArgumentException if {@code group} is null.
     */
    public static CharacterGroup not(final CharacterGroup group) {
        // The wrapped group is checked once here, so contains can call it without a null test.
        if (group == null) {
            final NullArgumentException e
                    = new NullArgumentException("group");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        return new CharacterGroup() {
            /** {@inheritDoc} */
            @Override
            public boolean contains(final int codePoint) {
                // Validation happens here too, so an invalid code point throws instead of being
                // negated into true.
                if (!Character.isValidCodePoint(codePoint)) {
                    final IllegalArgumentException e
                            = new IllegalArgumentException(
                            MESSAGES.getMessage("INVALID_CODE_POINT",
                            Integer.toHexString(codePoint)));
                    LoggingUtilities.logThrow(e, Level.FINE);
                    throw e;
                }

                return !group.contains(codePoint);
            }
        };
    }

    /**
     * Defines a group that includes only the characters in any of the
     * specified groups.
     *
     * @param groups groups.
     *
     * @return defined union group.
     *
     * @throws NullArgumentException if {@code groups} is null.
     * @throws NullArgumentElementException if any element of {@code groups} is
     * null.
     */
    public static CharacterGroup union(final CharacterGroup... groups) {
        if (groups == null) {
            final NullArgumentException e
                    = new NullArgumentException("groups");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // With no groups the union is empty, so the shared NONE constant is returned.
        if (groups.length < 1) {
            return NONE;
        }
        // Elements are checked once here so contains can iterate without null tests; the index is
        // reported so the caller can find the null element.
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] == null) {
                final NullArgumentElementException e
                        = new NullArgumentElementException("groups", i);
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
        }

        return new CharacterGroup() {
            /** {@inheritDoc} */
            @Override
            public boolean contains(final int codePoint) {
                if (!Character.isValidCodePoint(codePoint)) {
                    final IllegalArgumentException e
                            = new IllegalArgumentException(
                            MESSAGES.getMessage("INVALID_CODE_POINT",
                            Integer.toHexString(codePoint)));
                    LoggingUtilities.logThrow(e, Level.FINE);
                    throw e;
                }

                // Stops at the first group that contains the code point; later groups are not
                // consulted.
                for (final CharacterGroup group : groups) {
                    if (group.contains(codePoint)) {
                        return true;
                    }
                }

                return false;
            }
        };
    }

    /**
     * Defines a group that includes only the characters in all of the
     * specified groups.
     *
     * @param groups groups.
     *
     * @return defined intersection group.
     *
     * @throws NullArgumentException if {@code groups} is null.
     * @throws NullArgumentElementException if any element of {@code groups} is
     * null.
     */
    public static CharacterGroup intersection(final CharacterGroup... groups) {
        if (groups == null) {
            final NullArgumentException e
                    = new NullArgumentException("groups");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // An empty intersection is returned as NONE, not ALL, which an empty "for all" would
        // otherwise suggest.
        if (groups.length < 1) {
            return NONE;
        }
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] == null) {
                final NullArgumentElementException e
                        = new NullArgumentElementException("groups", i);
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
        }

        return new CharacterGroup() {
            /** {@inheritDoc} */
            @Override
            public boolean contains(final int codePoint) {
                if (!Character.isValidCodePoint(codePoint)) {
                    final IllegalArgumentException e
                            = new IllegalArgumentException(
                            MESSAGES.getMessage("INVALID_CODE_POINT",
                            Integer.toHexString(codePoint)));
                    LoggingUtilities.logThrow(e, Level.FINE);
                    throw e;
                }

                // Stops at the first group that lacks the code point.
                for (final CharacterGroup group : groups) {
                    if (!group.contains(codePoint)) {
                        return false;
                    }
                }

                return true;
            }
        };
    }
}
