/*
 * Unchecked exception carrying only a message, handed to RuntimeException.
 */
package com.android.gallery3d.util.exception;

public class OriginalVideoPlayerNotExistException extends RuntimeException {
    public OriginalVideoPlayerNotExistException(String msg) {
        super(msg);
    }
}
