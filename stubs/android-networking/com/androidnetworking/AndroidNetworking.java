/*
 * Stand-in for the Fast Android Networking library, which no registry here serves: only the calls
 * this app makes. Requests really go over HTTP (OkHttp) off the main thread and answer on the main looper.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder(url, false);
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder(url, true);
    }
}
