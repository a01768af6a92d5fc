package com.action.hzzq.sporter;

public final class PushConfig {

	public static final class PushPermission {
		public static final String GETUI_PERMISSION = "getui.permission.GetuiService.com.action.hzzq.sporter";
	}
}
