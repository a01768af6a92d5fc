/*
 * Central constants: a numeric code plus the server endpoint and web page addresses. Most
 * endpoints are built by appending a script path to API_BASE_URL, so changing the base moves them
 * all together.
 */
package com.action.hzzq.sporter.common;

/**
 * Api 常量类
 * 
 */
public class ApiConstants {
	
	public static final int SPORT_CODE = 9;
	
	// api 地址
	public static final String API_BASE_URL = "http://api.sportsclub.example/v2.5";
	/**
	 * Written as a full absolute address, so unlike the constants below it does not follow changes
	 * to API_BASE_URL.
	 */
	public static final String BASKETBALL_MAIN_URL = "http://api.sportsclub.example/bsapi/mini/basketball/v1.3/main.php";
	public static final String SETTING_URL = API_BASE_URL + "/setting.php";
	public static final String USER_URL = API_BASE_URL + "/user.php";
	public static final String MESSAGE_URL = API_BASE_URL + "/message.php";
	public static final String ACTIVITY_URL = API_BASE_URL + "/activity.php";
	public static final String UPLOAD_URL = API_BASE_URL + "/upload.php";
	public static final String AD_URL = API_BASE_URL + "/ad.php";
	public static final String MINE_URL = API_BASE_URL + "/mine.php";
	public static final String ACTIVITY_LIST_URL = API_BASE_URL + "/activity.php";
	public static final String FORUM_URL = API_BASE_URL + "/forum.php";
	public static final String HOT_URL = API_BASE_URL + "/hot.php";
	public static final String IMAGE_URL = API_BASE_URL + "/img.php";
	public static final String TEAM_URL = API_BASE_URL + "/team.php";
	public static final String INSURANCE_URL = API_BASE_URL + "/insurance.php";

	// web 地址
	public static final String PRIVACY_URL = "http://web.app.sportsclub.example/privacy.html";
	public static final String BAIDU_URL = "http://www.baidu.com";
	public static final String BAIDU_HOME_URL = "http://www.baidu.com";
	public static final String DOWNLOAD_URL = "http://www.sportsclub.example/dl/";
	public static final String LEVEL_URL = "http://web.app.sportsclub.example/level.html";
	
}
