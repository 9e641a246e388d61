/*
 * Adds the HTTP status code to its parent exception and appends it to the message, so status 404
 * gives the parent's message followed by (404).
 */
package com.talvetra.gamesdk.exception;

public class MDKHttpStatusException extends MDKHttpResponseStatusErrorException {

	private static final long serialVersionUID = 1L;
	private int statusCode;
    
    public MDKHttpStatusException(int statusCode) {
        super(statusCode);
        this.statusCode = statusCode;
    }
    
    public int getStatusCode() {
        return statusCode;
    }
    
    @Override
    public String getMessage() {
        return super.getMessage() + "("+statusCode+")";
    }
}
