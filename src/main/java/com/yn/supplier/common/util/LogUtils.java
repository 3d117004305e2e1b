/*
 * Static SLF4J logging facade. Each method finds the first stack frame outside LogUtils and logs
 * through a logger named after that class, so output shows the real caller rather than LogUtils.
 * The Throwable-only overloads log an empty message together with the exception.
 */
package com.yn.supplier.common.util;

import org.slf4j.LoggerFactory;

public class LogUtils {
    /**
     * Returns the class of the first frame past the fixed prefix that is not LogUtils, so nested
     * LogUtils frames are skipped too. If no such frame exists, the LogUtils name itself is
     * returned.
     */
    private static String getOuterCallerClassName() {
        var stackTraceElementArray = Thread.currentThread().getStackTrace();
        var thisClassName = LogUtils.class.getName();
        // frames 0-2 are getStackTrace, this method and the LogUtils entry point
        for (var i = 3; i < stackTraceElementArray.length; i++) {
            var className = stackTraceElementArray[i].getClassName();
            if (!thisClassName.equals(className)) {
                return className;
            }
        }

        return thisClassName;
    }

    /**
     * The logger is looked up by the caller's class name on each call, so every calling class gets
     * its own logger without declaring a field.
     */
    public static void debug(String message, Throwable e) {
        LoggerFactory.getLogger(getOuterCallerClassName()).debug(message, e);
    }

    public static void debug(String message) {
        LoggerFactory.getLogger(getOuterCallerClassName()).debug(message);
    }

    public static void debug(Throwable e) {
        LoggerFactory.getLogger(getOuterCallerClassName()).debug("", e);
    }

    public static void info(String message, Throwable e) {
        LoggerFactory.getLogger(getOuterCallerClassName()).info(message, e);
    }

    public static void info(String message) {
        LoggerFactory.getLogger(getOuterCallerClassName()).info(message);
    }

    public static void info(Throwable e) {
        LoggerFactory.getLogger(getOuterCallerClassName()).info("", e);
    }

    public static void warn(String message, Throwable e) {
        LoggerFactory.getLogger(getOuterCallerClassName()).warn(message, e);
    }

    public static void warn(String message) {
        LoggerFactory.getLogger(getOuterCallerClassName()).warn(message);
    }

    public static void warn(Throwable e) {
        LoggerFactory.getLogger(getOuterCallerClassName()).warn("", e);
    }

    public static void error(String message, Throwable e) {
        LoggerFactory.getLogger(getOuterCallerClassName()).error(message, e);
    }

    public static void error(String message) {
        LoggerFactory.getLogger(getOuterCallerClassName()).error(message);
    }

    public static void error(Throwable e) {
        LoggerFactory.getLogger(getOuterCallerClassName()).error("", e);
    }
}
