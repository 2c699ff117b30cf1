package com.day.util;

/**
 * A glob pattern: <code>*</code> matches any run of characters (including
 * <code>/</code> and <code>.</code>), <code>?</code> matches one character,
 * every other character matches itself.
 */
public final class GlobPattern {

    private final String pattern;

    /**
     * Creates a glob pattern.
     * @param pattern the pattern text
     */
    public GlobPattern(String pattern) {
        this.pattern = pattern;
    }

    /**
     * Tells whether the whole string matches the pattern.
     * @param s the string to test, <code>false</code> if <code>null</code>
     */
    public boolean matches(String s) {
        // With an empty s, only an empty pattern or one made only of '*' matches.
        if (s == null) {
            return false;
        }
        // iterative matching with backtracking to the last '*'
        int p = 0;
        int i = 0;
        // star is the index of the last '*' seen in the pattern (-1 if none yet); mark is where in
        // s that '*' began matching.
        int star = -1;
        int mark = 0;
        while (i < s.length()) {
            if (p < pattern.length()
                    && (pattern.charAt(p) == '?' || pattern.charAt(p) == s.charAt(i))) {
                p++;
                i++;
            } else if (p < pattern.length() && pattern.charAt(p) == '*') {
                star = p++;
                mark = i;
            } else if (star >= 0) {
                // On a mismatch, the last '*' takes one more character and matching resumes right
                // after it. For example, "*b" against "ab": '*' first takes nothing, 'b' fails on
                // 'a', then '*' takes "a" and 'b' matches.
                p = star + 1;
                i = ++mark;
            } else {
                return false;
            }
        }
        // Trailing stars match the empty rest, so "a*" matches "a".
        while (p < pattern.length() && pattern.charAt(p) == '*') {
            p++;
        }
        return p == pattern.length();
    }

    public String toString() {
        return pattern;
    }
}
