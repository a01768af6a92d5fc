/*
 * Opens an external record app from a tool screen and passes it the logged-in user's guid and
 * nickname. If that package is missing, or its versionCode is below 9, it copies the APK bundled
 * in assets to a folder under the app's directory. It then opens the platform package installer on
 * that file through a file URI. copyAssetFile and copyFile perform the copy, and the result of the
 * copy decides whether the installer is opened.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.AppConstants;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.greendao.LoginUserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ToolActivity extends BaseActivity implements OnClickListener {

	private Activity activity;
	private LinearLayout appButton;
	private LinearLayout backButton;
	private LoginUserInfo loginUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tool);
		activity = this;
		loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
		initViews();
	}

	private void initViews() {
		appButton = (LinearLayout) findViewById(R.id.linearLayout_tool_app1);
		backButton = (LinearLayout) findViewById(R.id.ib_tool_left);
		appButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_tool_left:
			this.finish();
			break;
		case R.id.linearLayout_tool_app1:
			launchBasketballApp();
			break;
		}
	}

	private void launchBasketballApp() {
		try {
			PackageInfo packageInf = activity
					.getPackageManager()
					.getPackageInfo("com.hzzq.basketballrecordlite",PackageManager.GET_ACTIVITIES);
			// Versions below 9 are treated like a missing install: a toast is shown and the
			// bundled copy is offered instead.
			if(packageInf.versionCode < 9){
				Toast.makeText(activity, "BasketBallRecordLite版本需要更新！", Toast.LENGTH_LONG).show();
				copyAndInstall();
			}else{
				PackageManager packageManager = activity.getPackageManager();
				Intent intent = new Intent();
				// The launch intent from the package manager replaces the empty Intent created
				// just above.
				intent = packageManager
						.getLaunchIntentForPackage("com.hzzq.basketballrecordlite");
				Bundle bundle = new Bundle();
				bundle.putString("user_guid",
						loginUser.getUser_guid());
				bundle.putString("user_name",
						loginUser.getNickname());
				bundle.putBoolean("is_league", true);
				intent.putExtras(bundle);
				intent.putExtra("from_sporterman", true);
				startActivity(intent);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(activity, "尚未安装BasketBallRecordLite记录软件！", Toast.LENGTH_LONG)
					.show();
			copyAndInstall();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void copyAndInstall(){
		String savepath = AppConstants.SPORTER_MAN_DIR
				+ "/BasketBallRecordLiteFile/";  
		boolean isCopySuccessful = copyAssetFile(activity, "BasketBallRecordLite.apk",savepath);
		if(isCopySuccessful){
			Toast.makeText(activity, "本地拷贝成功！正在自动安装。", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The flag lets the installer start as its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://"+ savepath+ "BasketBallRecordLite.apk"), "application/vnd.android.package-archive");
			startActivity(intent);
		}else{
			Toast.makeText(activity, "本地拷贝出现异常！", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Returns true only when the whole asset has been copied. Any IOException from opening,
	 * creating or writing is printed and gives false.
	 */
	public boolean copyAssetFile(Context context, String filename,String filepath) {  
        AssetManager assetManager = context.getAssets();  
  
        InputStream in = null;  
        OutputStream out = null;  
        try {  
          in = assetManager.open(filename); 
          File file = new File(filepath);
          if(!file.exists()){
        	  file.mkdirs();
          }
       
         File outFile = new File(filepath+filename);
          // Returns false if the file already exists; the FileOutputStream that follows overwrites
          // it anyway.
          outFile.createNewFile();
         out = new FileOutputStream(outFile);  
          copyFile(in, out);  
          out.close();  
          in.close();  
          return true;
        } catch (IOException e) {  
          e.printStackTrace();  
        } finally {
          // After a successful copy both streams are closed again here, and errors from these
          // closes are ignored.
          try { if (out != null) out.close(); } catch (IOException e) { }
          try { if (in != null) in.close(); } catch (IOException e) { }
        }
		return false;  
    }  
	/**
	 * Copies in 1 KB chunks until read returns 0 or -1, writing only the bytes actually read each
	 * time.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException { 
    byte[] buffer = new byte[1024];  
    int read;  
    while((read = in.read(buffer)) > 0){  
      out.write(buffer, 0, read);  
    }  
	}  
}
