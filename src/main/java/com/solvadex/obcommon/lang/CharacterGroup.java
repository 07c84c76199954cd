package com.solvadex.obcommon.lang;

/**
 * Represents a group of characters.
 *
 * @see CharacterGroups
 */
public interface CharacterGroup {
    /**
     * Determines whether the specified character is in this group.
     *
     * @param codePoint character code point.
     *
     * @return true if this group contains the specified character, false
     * otherwise.
     *
     * @throws IllegalArgumentException if
     * {@link Character#isValidCodePoint(int)} returns false for the specified
     * code point.
     */
    boolean contains(int codePoint);
}
