/*
 * Pins down how ApiResponse reads a server reply: the status, the error code and message, and the
 * data array under message. It runs under Robolectric with the plain Application class, so none of
 * the app's own Application startup runs.
 */
package com.action.hzzq.sporter.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiResponseTest {

    @Test
    public void successReplyGivesItsData() throws Exception {
        // Status is a number here and a string in the other tests; the number 1 counts as success
        // as well.
        ApiResponse r = new ApiResponse(new JSONObject(
                "{\"status\":1,\"errorcode\":\"\",\"errormessage\":\"\",\"message\":{\"data\":[{\"a\":\"b\"}]}}"));
        assertTrue(r.isSuccess());
        assertEquals("b", r.getData().getJSONObject(0).getString("a"));
    }

    @Test
    public void refusalPassesCodeAndMessageOn() throws Exception {
        ApiResponse r = new ApiResponse(new JSONObject(
                "{\"status\":\"0\",\"errorcode\":\"100003\",\"errormessage\":\"活动不存在\",\"message\":{\"data\":[]}}"));
        assertFalse(r.isSuccess());
        assertEquals("100003", r.getErrorCode());
        assertEquals("活动不存在", r.getErrorMessage());
    }

    @Test
    public void replyMissingAKeyIsFailure999999() throws Exception {
        // With no errormessage key the reply counts as failed with code 999999, even though status
        // is "1".
        ApiResponse r = new ApiResponse(new JSONObject("{\"status\":\"1\",\"errorcode\":\"\",\"message\":{}}"));
        assertFalse(r.isSuccess());
        assertEquals("999999", r.getErrorCode());
    }

    @Test
    public void nestedEmptyArrayOrEmptyMessageIsNoData() throws Exception {
        // A data array whose only element is an empty array, and a message that is an empty
        // string, both give an empty data array rather than an exception.
        ApiResponse r = new ApiResponse(new JSONObject(
                "{\"status\":\"1\",\"errorcode\":\"\",\"errormessage\":\"\",\"message\":{\"data\":[[]]}}"));
        assertEquals(0, r.getData().length());
        ApiResponse empty = new ApiResponse(new JSONObject(
                "{\"status\":\"1\",\"errorcode\":\"\",\"errormessage\":\"\",\"message\":\"\"}"));
        assertEquals(0, empty.getData().length());
    }
}
