/* Stand-in for the Fast Android Networking library (see AndroidNetworking): answer of a request read as JSON. */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {

    void onResponse(JSONObject response);

    void onError(ANError anError);
}
