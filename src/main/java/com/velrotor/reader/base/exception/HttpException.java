/*
 * Carries the HTTP status code with the message, as an IOException so I/O error handling catches
 * it.
 */
package com.velrotor.reader.base.exception;

import java.io.IOException;

/** An HTTP answer outside 2xx. */
public class HttpException extends IOException {
    private final int statusCode;

    public HttpException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
