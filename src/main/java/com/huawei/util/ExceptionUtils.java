/*
 * Turns an exception or error object into a short fixed message for chosen types, and otherwise
 * falls back to the exception's own message. The checks run in order and the first match wins.
 * FileNotFoundException, JarException and BindException are all IOException subtypes, so they are
 * tested before the general IOException case to keep their own text.
 */
package com.huawei.util;

import android.database.SQLException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.BindException;
import java.util.ConcurrentModificationException;
import java.util.MissingResourceException;
import java.util.jar.JarException;

/**
 * For exception handling.
 *
 */
public class ExceptionUtils {
    private ExceptionUtils() {
    }

    /**
     * Get exception message. Some exception objects carry message information. We need to filter the message to avoid
     * explicitly exposing sensitive information.
     *
     * @param obj exception object.
     * @return filtered message.
     */
    public static String getExceptionMessage(Object obj) {
        String message;
        if (obj == null) {
            message = "Null exception message.";
        // jdk.
        } else if (obj instanceof FileNotFoundException) {
            message = "Invalid file.";
        } else if (obj instanceof JarException) {
            message = "Invalid JAR.";
        } else if (obj instanceof MissingResourceException) {
            message = "Invalid resource.";
        } else if ("java.security.acl.NotOwnerException".equals(obj.getClass().getName())) {
            message = "Invalid owner.";
        } else if (obj instanceof ConcurrentModificationException) {
            message = "Detected concurrent modification.";
        } else if (obj instanceof BindException) {
            message = "Bind fail.";
        } else if (obj instanceof OutOfMemoryError) {
            message = "Internal error.";
        } else if (obj instanceof StackOverflowError) {
            message = "Internal error.";
        // android.
        } else if (obj instanceof SQLException) {
            message = "Database error.";
        } else if (obj instanceof IOException) {
            message = "IO error.";
            // others.
        } else if (obj instanceof Exception) {
            // Other exceptions return their own message unfiltered, which can be null when none
            // was set.
            message = ((Exception) obj).getMessage();
        } else {
            // Errors other than OutOfMemoryError and StackOverflowError, and any non-throwable
            // object, end here.
            message = "Unknown error.";
        }
        return message;
    }
}
