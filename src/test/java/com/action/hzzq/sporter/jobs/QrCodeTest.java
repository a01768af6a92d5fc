/*
 * Drives the app under Robolectric from the home screen to the screens that show QR codes, checks
 * what those codes hold, and checks the home bar's scan button for a guest and for a logged-in
 * user. Each test logs in through the shared base class, opens home with openHome, and then
 * follows started activities one at a time with next, which pops the shadow's queue of started
 * intents. card decodes a screen's QR bitmap and decrypts its Base64 text with triple DES into
 * JSON. openHome must drain the intents the home screen starts by itself, or next would pick those
 * up instead of the ones the clicks started.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetailsActivity;
import com.action.hzzq.sporter.activity.ActionDetialMessageActivity;
import com.action.hzzq.sporter.activity.LoginActivity;
import com.action.hzzq.sporter.activity.MainActivity;
import com.action.hzzq.sporter.activity.PersonalCenterActivity;
import com.action.hzzq.sporter.activity.WallpaperActivity;
import com.action.hzzq.sporter.activity.ZxCodeActivity;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.dtr.zxing.activity.CaptureActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class QrCodeTest extends AppTestBase {

    @Test
    public void personalCenterShowsMyQrCard() throws Exception {
        LoginUserInfo me = logIn("13800000001", "123456");
        MainActivity main = openHome();
        // The user logo sits in the left menu fragment added under the tag "Left"; clicking it
        // must start the personal center, which next then checks.
        main.getSupportFragmentManager().findFragmentByTag("Left").getView()
                .findViewById(R.id.imageView_leftMenu_userlogo).performClick();
        Activity center = next(main, PersonalCenterActivity.class);
        center.findViewById(R.id.linearLayout_personalcenter_qrcode).performClick();
        Activity card = next(center, ZxCodeActivity.class);

        assertEquals(me.getNickname(), ((TextView) card.findViewById(R.id.textView_2dcode_user_name)).getText().toString());
        // The decrypted card is a JSON object whose info_type, info_id and time fields must
        // describe the logged-in user.
        JSONObject info = card(card, R.id.imageView_2dcode_usercode, "REPLACE_WITH_24_BYTE_KEY");
        assertEquals("user", info.getString("info_type"));
        assertEquals(me.getUser_guid(), info.getString("info_id"));
        // Only the width of the time value is checked: it must be exactly 14 characters.
        assertEquals(14, info.getString("time").length());
    }

    @Test
    public void activityInfoSheetShowsTheActivityAndItsQrCode() throws Exception {
        logIn("13800000001", "123456");
        MainActivity main = openHome();
        ListView banner = ((PullToRefreshListView) main.findViewById(R.id.pullToRefreshListView_fra_main_banner))
                .getRefreshableView();
        // The banner fills after its data loads, and clicking before it has a row would start
        // nothing.
        waitFor("the home banner", () -> banner.getAdapter() != null && banner.getAdapter().getCount() > 0);
        banner.performItemClick(null, 0, 0);
        // The details intent is read here directly rather than through next because its
        // activity_id extra is needed later to match the activity's QR card.
        Intent toDetails = shadowOf(main).getNextStartedActivity();
        String activityId = toDetails.getStringExtra("activity_id");
        Activity details = Robolectric.buildActivity(ActionDetailsActivity.class, toDetails).setup().get();
        // The detail row of the details screen exists only once its pages are built from the
        // loaded data, so it is absent right after setup.
        waitFor("the activity's pages", () -> details.findViewById(R.id.linearLayout_actionpager_message_detail) != null);
        details.findViewById(R.id.linearLayout_actionpager_message_detail).performClick();
        Activity sheet = next(details, ActionDetialMessageActivity.class);

        assertEquals("城市篮球联赛", text(sheet, R.id.textView_actiondetialmessage_name));
        assertEquals("无限制", text(sheet, R.id.textView_actiondetialmessage_scale));
        assertTrue(text(sheet, R.id.textView_actiondetialmessage_loc).contains("市体育馆"));
        // The activity card is decrypted with the key passed here, and its info_id must equal the
        // activity_id the banner intent carried.
        JSONObject info = card(sheet, R.id.imageView_actiondetialmessage_code, "DES_KEY_PLACEHOLDER_0000");
        assertEquals("activity", info.getString("info_type"));
        assertEquals(activityId, info.getString("info_id"));
    }

    @Test
    public void scanButtonOpensTheScannerAndAsksAGuestToLogInFirst() throws Exception {
        // No logIn runs before this home screen, so the scan button must ask the user to log in.
        MainActivity guest = openHome();
        guest.findViewById(R.id.ib_menu_right).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(guest.getString(R.string.dialog_login_text),
                ((TextView) dialog.findViewById(R.id.textView_dialoghelper_message_text)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's action runs through the main looper, so the looper is idled before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        // After logging in, a fresh home screen is built; the same button must now start the
        // scanner instead of showing the login dialog.
        logIn("13800000001", "123456");
        MainActivity main = openHome();
        main.findViewById(R.id.ib_menu_right).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Reads the QR code the screen shows, and opens the encrypted card in it with the screen's key. */
    private static JSONObject card(Activity screen, int imageId, String key) throws Exception {
        // The ImageView must hold a BitmapDrawable, or the cast fails the test.
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(imageId)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // getPixels fills the array row by row with a stride equal to the width, which is the ARGB
        // layout RGBLuminanceSource expects.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // HybridBinarizer turns the luminance into black and white before QRCodeReader decodes; a
        // missing or unreadable code throws a ReaderException and fails the test.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // Triple DES in ECB mode with PKCS5 padding; DESedeKeySpec uses the first 24 bytes of the
        // key's UTF-8 form and rejects a shorter key with InvalidKeyException.
        Cipher des = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede")
                .generateSecret(new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        // The MIME decoder skips line breaks inside the Base64 text; a wrong key usually makes
        // doFinal throw BadPaddingException.
        return new JSONObject(new String(des.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Pops only the oldest unread intent that from started; if that intent is for another screen,
     * the class assertion fails.
     */
    private static Activity next(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible, so the returned screen is
        // laid out and its views can be clicked.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static MainActivity openHome() throws Exception {
        // The wallpaper screen is built and set up first and then dropped; only its effects on the
        // app carry over.
        Robolectric.buildActivity(WallpaperActivity.class).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Runs the tasks the home screen posted during setup, which may start further screens.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes each intent it returns, so this empty loop discards every
        // pending intent until the queue is empty.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the start opened by itself (a phone binding, an update)
        }
        return main;
    }
}
