package com.dorvatix.registration.android;

/**
 * Store the response from an HTTP post operation
 */
public final class HttpResult {
    public int statusCode;
    public String body;

    public Throwable error;         // exception (if any) occurred during the HTTP operation

    public HttpResult(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }
    
    /**
     * Failure form: status -1 and null body, the same values a response without a status line or
     * entity produces.
     */
    public HttpResult(Throwable t) {
        this.error = t;
        this.statusCode = -1;
        this.body = null;
    }
    
    @Override
    public final String toString() {
        return("{ \"code\" : " + statusCode + ", \"resp\" : " + "\"" + body +"\" }");
    }
}
