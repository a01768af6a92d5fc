/*
 * Robolectric tests of the score-recording tile on the tools screen. Each test logs in, then
 * reaches the tools screen the way a user does, by tapping the home banner whose ad_jump is
 * "tools". It may then register a fake recorder package at a chosen versionCode in the shadow
 * package manager, and it taps the first tool tile. With version 9 present, the tap launches the
 * recorder carrying the user's identity. With no package or with version 8, the screen must toast
 * the reason, copy the bundled APK out of the assets and start an installer intent, which
 * assertInstallerOffered checks. install needs the opened activity, so it runs after openTools.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.MainActivity;
import com.action.hzzq.sporter.activity.ToolActivity;
import com.action.hzzq.sporter.common.AppConstants;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.model.AdvertisementInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class ToolsPageTest extends AppTestBase {

    /**
     * Package name under which install registers the fake recorder, and which the launch intent
     * must target.
     */
    private static final String RECORDER = "com.hzzq.basketballrecordlite";

    @Test
    public void recentScoreAppOpensWithTheUser() throws Exception {
        LoginUserInfo me = logIn("13800000001", "123456");
        ToolActivity tools = openTools();
        // Version 9 is accepted as current here; outdatedScoreAppIsReplaced uses 8 to reach the
        // update path instead.
        install(tools, 9);

        tools.findViewById(R.id.linearLayout_tool_app1).performClick();
        // getNextStartedActivity returns the earliest intent not yet read, so the recorder launch
        // must be the first start after the click.
        Intent open = shadowOf(tools).getNextStartedActivity();
        assertEquals(RECORDER, open.getComponent().getPackageName());
        // The recorder gets the logged-in user's guid and nickname, plus two boolean flags that
        // both must arrive as true.
        assertEquals(me.getUser_guid(), open.getStringExtra("user_guid"));
        assertEquals(me.getNickname(), open.getStringExtra("user_name"));
        assertTrue(open.getBooleanExtra("is_league", false));
        assertTrue(open.getBooleanExtra("from_sporterman", false));
    }

    @Test
    public void missingScoreAppIsCopiedOutOfTheAssetsAndOfferedForInstall() throws Exception {
        logIn("13800000001", "123456");
        ToolActivity tools = openTools();
        tools.findViewById(R.id.linearLayout_tool_app1).performClick();
        // No package is registered here, so the tap must first toast that the recorder is missing
        // and then copy and offer the bundled one.
        assertTrue(ShadowToast.showedToast("尚未安装BasketBallRecordLite记录软件！"));
        assertInstallerOffered(tools);
    }

    @Test
    public void outdatedScoreAppIsReplaced() throws Exception {
        logIn("13800000001", "123456");
        ToolActivity tools = openTools();
        install(tools, 8);
        tools.findViewById(R.id.linearLayout_tool_app1).performClick();
        // The package is present but at version 8, which the screen must treat as too old,
        // toasting that an update is needed.
        assertTrue(ShadowToast.showedToast("BasketBallRecordLite版本需要更新！"));
        assertInstallerOffered(tools);
    }

    /** The tools page as a user reaches it: the home screen's banner of kind tools (工具). */
    private static ToolActivity openTools() throws Exception {
        // Reuses HomeScreenTest's helpers to get a home screen whose banner list has loaded.
        MainActivity main = HomeScreenTest.openHome();
        ListView banner = HomeScreenTest.banner(main);
        for (int i = 0; i < banner.getAdapter().getCount(); i++) {
            // Every banner of kind tools is clicked; only the first intent they start is checked
            // below.
            if ("tools".equals(((AdvertisementInfo) banner.getAdapter().getItem(i)).getAd_jump())) banner.performItemClick(null, i, i);
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ToolActivity.class.getName(), next.getComponent().getClassName());
        // The tools screen is built from the very intent the banner started, so it gets the same
        // extras a real launch would.
        return Robolectric.buildActivity(ToolActivity.class, next).setup().get();
    }

    private static void assertInstallerOffered(ToolActivity tools) throws Exception {
        // The copy-success toast must be the latest one, so it has to come after the missing or
        // outdated toast that the caller asserted.
        assertEquals("本地拷贝成功！正在自动安装。", ShadowToast.getTextOfLatestToast());
        File copy = new File(AppConstants.SPORTER_MAN_DIR + "/BasketBallRecordLiteFile/BasketBallRecordLite.apk");
        try (InputStream asset = tools.getAssets().open("BasketBallRecordLite.apk")) {
            // The buffer is sized from the copied file. One read of the asset must fill it, and
            // the two byte runs are then compared as UTF-8 text.
            byte[] bundled = new byte[(int) copy.length()];
            assertEquals(bundled.length, asset.read(bundled));
            assertEquals(new String(bundled, "UTF-8"), new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
        }
        Intent install = shadowOf(tools).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + copy.getPath(), install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** The score-recording app on the device, at this version, with its launcher screen. */
    private static void install(ToolActivity tools, int versionCode) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = RECORDER;
        info.versionCode = versionCode;
        // Registering the package alone gives it no activities, so a launcher activity is added
        // next.
        shadowOf(tools.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(RECORDER, RECORDER + ".MainActivity");
        shadowOf(tools.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter lets a launcher lookup for the package, such as
        // PackageManager.getLaunchIntentForPackage, find the recorder's entry screen.
        shadowOf(tools.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }
}
