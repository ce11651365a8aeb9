/*
 * Every SDK outcome reaches the game as an integer code plus a map of string fields.
 */
package com.belsano.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * The one callback shape of the SDK: a result code and its string fields.
 */
public interface NBResult {

    /**
     * The empty result, for codes that carry no fields.
     */
    Map<String, String> DEFAULT_RESULT = new HashMap<String, String>();

    void onResult(int code, Map<String, String> data);
}
