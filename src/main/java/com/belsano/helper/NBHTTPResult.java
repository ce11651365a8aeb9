/*
 * Callback pair that receives the parsed JSON body of one request, split into a success path and a
 * failure path.
 */
package com.belsano.helper;

import org.json.JSONObject;

/**
 * The answer of one request through NBHTTP: code 200 reaches onSuccess, anything else onFailed.
 */
public interface NBHTTPResult {

    void onSuccess(JSONObject res);

    void onFailed(JSONObject res);
}
