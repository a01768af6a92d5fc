/*
 * Exposes an integer error code and an error message through getters only.
 */
package com.action.hzzq.sporter.model;

public class ImageCallBackInfo {
	private int err_code;
	private String error;

	public int getErr_code() {
		return err_code;
	}

	public String getError() {
		return error;
	}
}
