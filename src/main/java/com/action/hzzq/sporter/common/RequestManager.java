package com.action.hzzq.sporter.common;

import android.content.Context;

import com.android.a.a.u;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestManager {
	private static com.android.a.m requestQueue;
	private Context context;
	private static RequestManager instance;

	private RequestManager(Context context) {
		this.context = context;
		requestQueue = u.a(context);
	}

	public static RequestManager getInstance(Context context) {
		if (instance == null) {
			instance = new RequestManager(context);
		}
		File cacheDir = new File(context.getCacheDir(), "volley");
		com.android.a.a.f diskBasedCache = new com.android.a.a.f(
				cacheDir);
		com.android.a.a.e cacheRequest = new com.android.a.a.e(
				diskBasedCache, null);
		requestQueue.a(cacheRequest);
		return instance;
	}

	public void postJson(final HashMap<String, String> map, String url,
			com.android.a.n.b<JSONObject> listener, com.android.a.n.a_2 errorListener) {
		com.android.a.a.n postRequest = new com.android.a.a.n(1, url,
				new JSONObject(map), listener, errorListener) {

			@Override
			public Map<String, String> a()
					throws com.android.a.a_2 {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}

		};
		postRequest.a(new com.android.a.d(60000, 1, 1.0f));

		requestQueue.a(postRequest);
	}

	public void postJsonWithObjects(final HashMap<String, Object> map,
			String url, com.android.a.n.b<JSONObject> listener, com.android.a.n.a_2 errorListener) {
		com.android.a.a.n postRequest = new com.android.a.a.n(1, url,
				new JSONObject(map), listener, errorListener) {

			@Override
			public Map<String, String> a()
					throws com.android.a.a_2 {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}

		};
		postRequest.a(new com.android.a.d(60000, 1, 1.0f));

		requestQueue.a(postRequest);
	}
}
