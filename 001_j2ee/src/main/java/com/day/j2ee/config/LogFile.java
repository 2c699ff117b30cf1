/*
 * Carries the settings of one log file: a layout pattern, a file name, a size limit and a backup
 * count, each read from and written to the child element of that name. The setters let a caller
 * fill or override single fields, and write emits whatever the fields hold at that moment.
 */
package com.day.j2ee.config;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A &lt;log-file&gt; element. Every field is optional: <code>null</code>
 * means the value is inherited (see <code>server.LogFile</code>).
 */
public class LogFile extends DefaultSerializable {

    private static final String ELEMENT_PATTERN = "pattern";
    private static final String ELEMENT_FILENAME = "filename";
    private static final String ELEMENT_MAX_FILE_SIZE = "max-file-size";
    private static final String ELEMENT_MAX_BACKUP_INDEX = "max-backup-index";

    /** log4j PatternLayout pattern */
    private String pattern;
    /** file name, relative to the server home */
    private String filename;
    /** log4j size string, e.g. "10MB" */
    private String maxFileSize;
    /**
     * Kept as an Integer rather than an int, so an unset count stays null instead of reading as
     * zero.
     */
    private Integer maxBackupIndex;

    public void read(Element element) throws JDOMException {
        pattern = getStringValue(element, ELEMENT_PATTERN);
        filename = getStringValue(element, ELEMENT_FILENAME);
        maxFileSize = getStringValue(element, ELEMENT_MAX_FILE_SIZE);
        // Only the backup index is read as a number; the size is kept as written, e.g. "10MB".
        maxBackupIndex = getIntegerValue(element, ELEMENT_MAX_BACKUP_INDEX);
    }

    /**
     * Writes in the same order as read: pattern, filename, size, then backup index.
     */
    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_PATTERN, pattern);
        setValue(element, ELEMENT_FILENAME, filename);
        setValue(element, ELEMENT_MAX_FILE_SIZE, maxFileSize);
        setValue(element, ELEMENT_MAX_BACKUP_INDEX, maxBackupIndex);
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(String maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public Integer getMaxBackupIndex() {
        return maxBackupIndex;
    }

    public void setMaxBackupIndex(Integer maxBackupIndex) {
        this.maxBackupIndex = maxBackupIndex;
    }
}
