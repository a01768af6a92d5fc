/*
 * Lazily created singleton that owns one Volley request queue and sends JSON POST requests through
 * it. Each getInstance call also queues a request that clears the disk cache under the app cache
 * directory's "volley" folder. Both post methods serialize a map into a JSON body, set a JSON
 * content type, and use the same timeout and retry policy.
 */
package com.action.hzzq.sporter.common;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestManager {
	private static RequestQueue requestQueue;
	private Context context;
	private static RequestManager instance;

	private RequestManager(Context context) {
		this.context = context;
		requestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * Only the first call's context builds the instance and its queue; later contexts are used
	 * just to locate the cache directory.
	 */
	public static RequestManager getInstance(Context context) {
		if (instance == null) {
			instance = new RequestManager(context);
		}
		File cacheDir = new File(context.getCacheDir(), "volley");
		DiskBasedCache diskBasedCache = new DiskBasedCache(
				cacheDir);
		ClearCacheRequest cacheRequest = new ClearCacheRequest(
				diskBasedCache, null);
		// Runs on every getInstance call, so cached responses are discarded each time the manager
		// is fetched.
		requestQueue.add(cacheRequest);
		return instance;
	}

	public void postJson(final Map<String, String> map, String url,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// Method 1 is Volley's POST.
		JsonObjectRequest postRequest = new JsonObjectRequest(1, url,
				new JSONObject(map), listener, errorListener) {

			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}

		};
		// Sets a 60 s timeout and one retry. With a multiplier of 1.0, the retry's timeout grows
		// to 120 s.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));

		requestQueue.add(postRequest);
	}

	public void postJsonWithObjects(final Map<String, Object> map,
			String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// Object values let callers send numbers, booleans, or nested structures that JSONObject
		// wraps, rather than only strings.
		JsonObjectRequest postRequest = new JsonObjectRequest(1, url,
				new JSONObject(map), listener, errorListener) {

			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}

		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));

		requestQueue.add(postRequest);
	}
}
