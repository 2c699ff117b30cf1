package com.day.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the regular files whose names match a glob pattern, e.g.
 * <code>*.jar</code>.
 */
public class PatternFileFilter implements FileFilter {

    private final GlobPattern pattern;

    /**
     * Creates a filter for the given glob pattern.
     * @param glob the pattern the file names must match
     */
    public PatternFileFilter(String glob) {
        pattern = new GlobPattern(glob);
    }

    /**
     * {@inheritDoc}
     */
    public boolean accept(File file) {
        // Only the file name is matched, not its path. A directory named "x.jar" is rejected by
        // isFile.
        return file.isFile() && pattern.matches(file.getName());
    }
}
