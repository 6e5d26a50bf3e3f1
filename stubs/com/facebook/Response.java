// Stand-in for the Facebook SDK 3 com.facebook.Response (not served): the answer to a Request, with its error if it failed.
package com.facebook;

public class Response {
    private final String mError;

    Response(String error) {
        mError = error;
    }

    @Override
    public String toString() {
        return "{Response: error: " + mError + "}";
    }
}
