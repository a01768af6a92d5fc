package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetailsActivity;
import com.action.hzzq.sporter.activity.PublishActionActivity;
import com.action.hzzq.sporter.activity.PublishActionSelectAddressActivity;
import com.action.hzzq.sporter.activity.PublishActionSelectDateActivity;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;


/**
 * The steps several activity tests share: publishing an activity through the app's screens, opening its page.
 * The screens are laid out on a 480x800 screen.
 */
@Config(qualifiers = "w480dp-h800dp")
abstract class ActivityScreens extends AppTestBase {


    /** Fills in the publish screen (name, address, the date selector's default start), without sending. */
    static PublishActionActivity fillPublish(String name, boolean team) {
        PublishActionActivity publish = Robolectric.buildActivity(PublishActionActivity.class).setup().get();
        ((EditText) publish.findViewById(R.id.editText_publishaction_name)).setText(name);
        if (team) ((CompoundButton) publish.findViewById(R.id.checkSwitchButton_publishaction_team)).setChecked(true);

        reached(publish, R.id.editText_publishaction_address).performClick();
        PublishActionSelectAddressActivity address = (PublishActionSelectAddressActivity) subScreen(publish);
        ((EditText) address.findViewById(R.id.editText_publishselectaddress_address)).setText("西湖体育馆");
        address.findViewById(R.id.ib_publishselectaddress_right).performClick();
        returnTo(publish, address);

        publish.findViewById(R.id.editText_publishaction_time).performClick();
        PublishActionSelectDateActivity date = (PublishActionSelectDateActivity) subScreen(publish);
        date.findViewById(R.id.ib_selecttime_right).performClick();
        returnTo(publish, date);
        return publish;
    }

    /** Scrolls the laid-out screen to the view as a user does, and checks that the view then lies whole on it. */
    static View reached(Activity screen, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = screen.findViewById(id);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Rect seen = new Rect();
        assertTrue(view.getResources().getResourceEntryName(id) + " is out of reach", view.isShown() && view.getHeight() > 0
                && view.getGlobalVisibleRect(seen) && seen.height() == view.getHeight());
        return view;
    }

    /** Publishes an activity through the publish screen and returns the activity page it opens. */
    static ActionDetailsActivity publish(String name, boolean team) throws Exception {
        return send(fillPublish(name, team));
    }

    /** Sends a filled-in publish screen and returns the activity page it opens. */
    static ActionDetailsActivity send(final PublishActionActivity publish) throws Exception {
        publish.findViewById(R.id.button_launchactivity_send).performClick();
        waitFor("the published activity", publish::isFinishing);
        Intent page = shadowOf(publish).getNextStartedActivity();
        assertEquals(ActionDetailsActivity.class.getName(), page.getComponent().getClassName());
        return openPage(page);
    }

    /** The names a list screen shows once its activities have landed. */
    static java.util.List<String> listNames(Class<? extends Activity> screen, int listId) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        final android.widget.ListView list = ((com.lee.pullrefresh.ui.PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
        waitFor("the activities", () -> list.getAdapter().getItem(0) instanceof com.action.hzzq.sporter.greendao.ActivityInfo);
        settle();
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; list.getAdapter().getItem(i) instanceof com.action.hzzq.sporter.greendao.ActivityInfo; i++) {
            names.add(((com.action.hzzq.sporter.greendao.ActivityInfo) list.getAdapter().getItem(i)).getActivity_name());
        }
        return names;
    }

    /** Opens an activity page and waits until its detail has landed. */
    static ActionDetailsActivity openPage(Intent intent) throws Exception {
        final ActionDetailsActivity page = Robolectric.buildActivity(ActionDetailsActivity.class, intent).setup().get();
        waitFor("the activity detail", () -> page.getSupportFragmentManager().getFragments().size() > 0);
        return page;
    }

    /** The screen the given one started last, built as Android would build it. */
    static Activity subScreen(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        try {
            return (Activity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result a finished sub-screen set back to the screen that started it. */
    static void returnTo(Activity from, Activity sub) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(request.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
    }
}
