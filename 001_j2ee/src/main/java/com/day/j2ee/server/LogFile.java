package com.day.j2ee.server;

import org.apache.log4j.Layout;
import org.apache.log4j.PatternLayout;

/**
 * The <code>LogFile</code> class holds the configuration of an
 * individual log file.
 */
public class LogFile {

    private final com.day.j2ee.config.LogFile config;

    /**
     * default log configuration
     */
    private LogFile defaultLogFile;


    /**
     * Creates a default log file configuration object
     * @param config log file or <code>null</code>
     */
    public LogFile(com.day.j2ee.config.LogFile config) {
        // Without a default log file, each getter returns only what the given config holds.
        this(config, null);
    }

    /**
     * Creates a log file configuration object
     * @param config log file or <code>null</code>
     * @param defaultLog log file or <code>null</code>
     */
    public LogFile(com.day.j2ee.config.LogFile config, LogFile defaultLog) {
        // No config counts as an empty one, so every value comes from the default log file.
        this.config = config != null ? config : new com.day.j2ee.config.LogFile();
        this.defaultLogFile = defaultLog;
    }

    /**
     * Builds a standalone configuration from explicit values; no default log file is set, so every
     * getter returns these values as given, including a null filename.
     */
    public LogFile(String pattern, String filename,
                   int maxBackupIndex, String maxFileSize) {
        config = new com.day.j2ee.config.LogFile();
        config.setPattern(pattern);
        config.setFilename(filename);
        config.setMaxBackupIndex(new Integer(maxBackupIndex));
        config.setMaxFileSize(maxFileSize);
    }

    /**
     * Returns the <i>PatternLayout</i> string of the logger for this category.
     * @return the <i>PatternLayout</i> string
     */
    public final String getPattern() {
        // Lookup falls back one level at a time: a value missing here is taken from the default
        // log file, which may itself fall back further.
        String pattern = config.getPattern();
        if (pattern == null && defaultLogFile != null) {
            pattern = defaultLogFile.getPattern();
        }
        return pattern;
    }

    /**
     * Returns a <i>PatternLayout</i> object configured with the informations
     * found in the configuration file for this logger's category.
     * @return a <i>PatternLayout</i> object
     */
    public final Layout getLayout() {
        // A new layout is built on every call from the resolved pattern.
        return new PatternLayout(getPattern());
    }


    /**
     * Returns the filename of the logging facility for this category.
     * @return the log filename
     */
    public final String getFilename() {
        String filename = config.getFilename();
        if (filename == null && defaultLogFile != null) {
            filename = defaultLogFile.getFilename();
        }
        return filename;
    }

    /**
     * Returns the maximum size of a log file for this category.
     * @return the maximum log file size.
     */
    public final String getMaxFileSize() {
        String maxFileSize = config.getMaxFileSize();
        if (maxFileSize == null && defaultLogFile != null) {
            maxFileSize = defaultLogFile.getMaxFileSize();
        }
        return maxFileSize;
    }

    /**
     * Returns the maximum number of log file backups for this category.
     * @return the maximum number of log file backups (rolling index)
     */
    public final int getMaxBackupIndex() {
        // Unlike the string getters this one unboxes, so it throws a NullPointerException when
        // neither this config nor any default supplies a backup index.
        Integer maxBackupIndex = config.getMaxBackupIndex();
        if (maxBackupIndex == null && defaultLogFile != null) {
            maxBackupIndex = new Integer(defaultLogFile.getMaxBackupIndex());
        }
        return maxBackupIndex.intValue();
    }

    /**
     * Sets the default log file.
     * @param defaultLogFile default log file
     */
    public void setDefaultLogFile(LogFile defaultLogFile) {
        this.defaultLogFile = defaultLogFile;
    }
}
