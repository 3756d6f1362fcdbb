package com.velrotor.reader.base.exception;

/** The app configuration is missing or doesn't fit what a feature needs. */
public class InvalidConfigurationException extends RuntimeException {

    /**
     * Unchecked, so it goes up the call chain unless a caller catches it by name.
     */
    public InvalidConfigurationException(String message) {
        super(message);
    }
}
