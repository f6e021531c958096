/*
 * Describes a failure with an error code, an optional message, a subcode and a parse-exception
 * cause, plus a handled flag that callers can set.
 */
package com.obrevex.opalsense.app.model;

import com.obrevex.opalsense.app.service.OpalWebClient;

public class ServiceError {
    private boolean handled;
    private int errorCode;
    private String message;
    private OpalWebClient.OpalParseException cause;
    private int subcode;



    /**
     * Falls back to error code 1, with no message and subcode 0.
     */
    public ServiceError() {
        this(1, null, 0);
    }

    public ServiceError(int errorCode) {
        this(errorCode, null, 0);
    }

    public ServiceError(int errorCode, String message) {
        this(errorCode, message, 0);
    }

    public String getMessage() {
        return message;
    }

    public OpalWebClient.OpalParseException getCause() {
        return cause;
    }

    public int getSubcode() {
        return subcode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Takes its message from the exception, so a null cause throws NullPointerException here. The
     * subcode stays 0.
     */
    public ServiceError(int errorCode, OpalWebClient.OpalParseException cause) {
        this.errorCode = errorCode;
        this.cause = cause;
        this.message = cause.getMessage();
    }

    /**
     * The no-argument, code-only and code-with-message constructors all delegate here, which
     * leaves cause null.
     */
    public ServiceError(int errorCode, String message, int subcode) {
        this.errorCode = errorCode;
        this.message = message;
        this.subcode = subcode;
    }
}
