/*
 * Holds one push action string, getui_get_apply, named after the Getui push service.
 */
package com.action.hzzq.sporter.common;

/**
 * Comments：个推Action
 */

public class GetuiConstants {
    public static final String GETUI_GET_APPLY = "getui_get_apply";

}
