package com.action.hzzq.sporter.fragment;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.ApiConstants;

/***
 * 关于我们
 * 
 */
public class AboutUsFragment extends MainBaseFragment {


	private Activity activity;
	private TextView versionTextView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this.getActivity();
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		// Set again here because getVersionName reads activity, and this ensures it is available
		// when the view is built.
		activity = this.getActivity();
		View view = inflater.inflate(R.layout.fra_about_us, null);
		versionTextView = (TextView) view.findViewById(R.id.textView_main_fragment_abourtus_version);
		return view;
	}

	@Override
	protected void setupViews() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		String version = "V" + getVersionName();
		// With the current base URL this test is false, so no label is added.
		if (ApiConstants.API_BASE_URL.startsWith("http://dev")) {
			version += "（测试版）";
		}
		versionTextView.setText(version);
	}

	private String getVersionName() {
		// Stays "" if the package lookup fails, giving the text "V".
		String version = "";
		PackageManager pm = activity.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(activity.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
}
