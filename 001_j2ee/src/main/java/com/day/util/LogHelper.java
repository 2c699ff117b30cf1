package com.day.util;

import java.text.MessageFormat;

import org.apache.log4j.Category;
import org.apache.log4j.Level;

/**
 * Static helpers to log through a log4j <code>Category</code>. A message is
 * formatted with <code>MessageFormat</code> only when arguments are given, and
 * only when the level is enabled; a message without arguments is logged as it
 * is (so its quotes are kept).
 */
public final class LogHelper {

    /**
     * Lifecycle level (server and component start and stop), above INFO and
     * below WARN.
     */
    public static final Level MARK = new MarkLevel();

    private LogHelper() {
        // static only
    }

    /**
     * Returns the level of the given name (any case; the standard log4j names
     * and <code>MARK</code>), or <code>dflt</code> if the name is
     * <code>null</code> or unknown.
     */
    public static Level toLevel(String name, Level dflt) {
        if (name == null) {
            return dflt;
        }
        name = name.trim();
        // Checked first and after trimming, so " mark " is found. Level.toLevel does not know this
        // custom level and would return dflt.
        if (name.equalsIgnoreCase(MARK.toString())) {
            return MARK;
        }
        return Level.toLevel(name.toUpperCase(), dflt);
    }

    /**
     * Formatting is skipped when the level is off, so disabled calls cost no MessageFormat work.
     * With args null, msg is logged as it is, because MessageFormat takes a single quote as a
     * quote sign and would drop the apostrophe in "can't".
     */
    private static void log(Category c, Level level, String msg, Object[] args) {
        if (c.isEnabledFor(level)) {
            c.log(level, args == null ? msg : MessageFormat.format(msg, args));
        }
    }

    private static void log(Category c, Level level, String msg, Throwable t) {
        if (c.isEnabledFor(level)) {
            c.log(level, msg, t);
        }
    }

    /** Logs at TRACE, formatting two arguments. */
    public static void trace(Category c, String msg, Object a1, Object a2) {
        log(c, Level.TRACE, msg, new Object[] { a1, a2 });
    }

    /** Logs at DEBUG. */
    public static void debug(Category c, String msg) {
        // The cast picks the Object[] overload. A bare null would match the Throwable overload too
        // and not compile.
        log(c, Level.DEBUG, msg, (Object[]) null);
    }

    /** Logs at DEBUG, formatting one argument. */
    public static void debug(Category c, String msg, Object a1) {
        log(c, Level.DEBUG, msg, new Object[] { a1 });
    }

    /** Logs at INFO. */
    public static void info(Category c, String msg) {
        log(c, Level.INFO, msg, (Object[]) null);
    }

    /** Logs at INFO, formatting one argument. */
    public static void info(Category c, String msg, Object a1) {
        log(c, Level.INFO, msg, new Object[] { a1 });
    }

    /** Logs at MARK. */
    public static void mark(Category c, String msg) {
        log(c, MARK, msg, (Object[]) null);
    }

    /** Logs at MARK, formatting one argument. */
    public static void mark(Category c, String msg, Object a1) {
        log(c, MARK, msg, new Object[] { a1 });
    }

    /** Logs at MARK with the stack trace of <code>t</code>. */
    public static void mark(Category c, String msg, Throwable t) {
        log(c, MARK, msg, t);
    }

    /** Logs at WARN. */
    public static void warn(Category c, String msg) {
        log(c, Level.WARN, msg, (Object[]) null);
    }

    /** Logs at WARN, formatting one argument. */
    public static void warn(Category c, String msg, Object a1) {
        log(c, Level.WARN, msg, new Object[] { a1 });
    }

    /** Logs at WARN, formatting two arguments. */
    public static void warn(Category c, String msg, Object a1, Object a2) {
        log(c, Level.WARN, msg, new Object[] { a1, a2 });
    }

    /** Logs at WARN with the stack trace of <code>t</code>. */
    public static void warn(Category c, String msg, Throwable t) {
        log(c, Level.WARN, msg, t);
    }

    /** Logs at ERROR, formatting one argument. */
    public static void error(Category c, String msg, Object a1) {
        log(c, Level.ERROR, msg, new Object[] { a1 });
    }

    /** Logs at ERROR with the stack trace of <code>t</code>. */
    public static void error(Category c, String msg, Throwable t) {
        log(c, Level.ERROR, msg, t);
    }

    /**
     * The MARK level; its syslog equivalent is that of INFO.
     */
    private static final class MarkLevel extends Level {

        MarkLevel() {
            // The value is halfway between INFO and WARN: (20000 + 30000) / 2 = 25000. 6 is the
            // syslog INFO severity.
            super((Level.INFO_INT + Level.WARN_INT) / 2, "MARK", 6);
        }
    }
}
