/* Stand-in for the Fast Android Networking library (see AndroidNetworking): why a request failed. */
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(String detail, Throwable cause) {
        super(detail, cause);
    }

    public String getErrorDetail() {
        return getMessage();
    }
}
