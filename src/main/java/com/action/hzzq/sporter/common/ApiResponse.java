/*
 * Wraps a server reply: the constructor copies status, error code, error text and the message
 * object into fields, and getData pulls the "data" array out of that message. Any missing or
 * malformed field resets all four fields to the failure defaults. Callers can therefore check
 * isSuccess first and then read the rest without catching exceptions.
 */
package com.action.hzzq.sporter.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comments：API接口返回Response解析
 */

public class ApiResponse {

    private Boolean success = false;
    private String errorCode = "999999";
    private String errorMessage = "Response Json error.";
    private JSONObject message;

    public ApiResponse(JSONObject json) {
        try {

            // Success holds only when status prints as "1". For example, 1 and "1" both count,
            // while 0 and "true" do not.
            success = json.get("status").toString().equals("1");
            errorCode = json.get("errorcode").toString();
            errorMessage = json.get("errormessage").toString();
            Object object = json.get("message");

            // An empty-string message becomes null rather than an error; a message that is not an
            // object makes getJSONObject throw and falls into the catch.
            if (object == null || object.equals("")) {
                message = null;
            } else {
                message = json.getJSONObject("message");

            }

        } catch (JSONException e) {
            // This overwrites fields that may already have been set above, so a partial parse
            // never leaves success true.
            success = false;
            errorCode = "999999";
            errorMessage = "Response Json error.";
            message = null;
        }
    }

    public Boolean isSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public JSONObject getMessage() {
        return message;
    }

    public JSONArray getData() {
        try {
            // "[[]]" is an array holding one empty array and is treated like no data. A missing or
            // non-array "data" also yields a new empty array, so callers never receive null.
            if (message == null || message.getJSONArray("data").toString().equals("[[]]")) {
                return new JSONArray();
            } else {
                return message.getJSONArray("data");

            }

        } catch (JSONException e) {
            return new JSONArray();
        }
    }

}
