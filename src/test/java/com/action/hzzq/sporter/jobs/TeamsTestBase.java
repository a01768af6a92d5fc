/*
 * Provides the steps the team tests share: signing users up and switching between them, creating
 * and finding teams through the screens, and reading list rows by text. Every screen opens through
 * open, which records its controller in SCREENS so closeScreens can tear all of them down after
 * each test and before each user switch. onPhoneOf gives each user a phone of his own by saving
 * the app's database file as bytes under the current user's e-mail and restoring the file kept for
 * the next user, or none at all. Row helpers build each row from the list's adapter and match on
 * the texts of its visible views.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ContactsActivity;
import com.action.hzzq.sporter.activity.CreateTeamDetialsActivity;
import com.action.hzzq.sporter.activity.CreateTeamLogoActivity;
import com.action.hzzq.sporter.activity.EmailRegisterActivity;
import com.action.hzzq.sporter.activity.SearchTeamsActivity;
import com.action.hzzq.sporter.activity.SearchTeamsMessageActivity;
import com.action.hzzq.sporter.activity.TeamsMembersAcitivity;
import com.action.hzzq.sporter.activity.TeamsMessageActivity;
import com.action.hzzq.sporter.application.BaseApplication;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;


/** Steps the team screens' tests share: users on phones of their own, teams created and found through the screens. */
abstract class TeamsTestBase extends AppTestBase {
    /**
     * Shared source for the random e-mails and team names.
     */
    static final Random RANDOM = new Random();
    /**
     * One password for every account, so switchTo can log anyone in again.
     */
    static final String PASSWORD = "secret1";
    /**
     * The database file onPhoneOf saves and swaps per user.
     */
    private static final String DATABASE = "sporter_man_green_db";
    /**
     * Static because open is static; holds every controller opened since the last closeScreens.
     */
    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();
    /**
     * Database bytes of each user's phone, keyed by e-mail; filled only when another user takes
     * over.
     */
    private final Map<String, byte[]> phones = new HashMap<>();
    /**
     * E-mail of the user whose phone is current; null before the first newUser.
     */
    private String phone;

    /** Signs up a new account by e-mail through the register screen, on a phone of its own. */
    LoginUserInfo newUser() throws Exception {
        // A random number below a billion keeps each run's e-mail apart from accounts already on
        // the server.
        String email = "t" + RANDOM.nextInt(1000000000) + "@mail.example.com";
        // Switching first means the sign-up starts on an empty database and the user's login is
        // the only one on this phone.
        onPhoneOf(email);
        EmailRegisterActivity register = open(EmailRegisterActivity.class, null);
        type(register, R.id.editText_email_register_user_email, email);
        type(register, R.id.editText_email_register_password, PASSWORD);
        register.findViewById(R.id.button_email_register_enter).performClick();
        LoginUserInfoManager logins = LoginUserInfoManager.getInstance(register);
        // Waits for the login of this e-mail with a nickname set, because tests find rows and
        // messages by that nickname.
        waitFor("the sign-up", () -> logins.getLatestLogin() != null && email.equals(logins.getLatestLogin().getEmail())
                && logins.getLatestLogin().getNickname() != null);
        return logins.getLatestLogin();
    }

    /** Logs the user in again on his own phone. */
    void switchTo(LoginUserInfo user) throws Exception {
        // The phone comes back with its saved database before logging in.
        onPhoneOf(user.getEmail());
        logIn(user.getEmail(), PASSWORD);
    }

    /**
     * Each user has a phone of his own: the screens of the last one close and the app's local database
     * becomes the one this user's phone holds (empty at first).
     */
    private void onPhoneOf(String email) throws Exception {
        // Screens close first so none of them holds the database being swapped out.
        closeScreens();
        Context app = RuntimeEnvironment.getApplication();
        File db = app.getDatabasePath(DATABASE);
        // Closed before the file is read, so the bytes saved are complete.
        BaseApplication.getDaoMaster(app).getDatabase().close();
        // Nothing is saved before the first user or if the file was never written.
        if (phone != null && db.exists()) phones.put(phone, Files.readAllBytes(db.toPath()));
        app.deleteDatabase(DATABASE);
        // A user seen before gets his saved file back; a new user keeps the deleted state and
        // starts empty.
        if (phones.containsKey(email)) Files.write(db.toPath(), phones.get(email));
        forgetDatabase();
        phone = email;
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : SCREENS) {
            try {
                // Pause, stop, destroy follow the lifecycle order; a screen that is already
                // finished or destroyed may throw, which is ignored.
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        // Cleared so the next test and the next user start with no screens.
        SCREENS.clear();
    }

    static String teamName() {
        // Up to eight random digits after the prefix, so teams from different runs on the same
        // server do not share a name.
        return "队" + RANDOM.nextInt(100000000);
    }

    /** Creates a team through the two create screens; returns the intent of the team page they open. */
    static Intent createTeam(String name, String city, boolean review) throws Exception {
        CreateTeamLogoActivity logo = open(CreateTeamLogoActivity.class, null);
        pickLogo(logo, R.id.imageView_createteamlogo_logo);
        type(logo, R.id.editText_createteamlogo_teamname, name);
        logo.findViewById(R.id.ib_createteamlogo_right).performClick();
        // The logo screen's next started intent is the details screen, which
        // createTeamRequiresLogoAndName also checks.
        CreateTeamDetialsActivity details = open(CreateTeamDetialsActivity.class, shadowOf(logo).getNextStartedActivity());
        details.findViewById(R.id.relativeLayout_createteamdetial_address).performClick();
        // Answers the address picker with the city in the "location" extra.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), 100, new Intent().putExtra("location", city));
        type(details, R.id.editText_createteamdetial_intro, "一起打球");
        // The review switch starts off, so it is clicked only when review is wanted.
        if (review) details.findViewById(R.id.checkSwitchButton_createteamdetia_agree).performClick();
        details.findViewById(R.id.button_createteamdetial_ok).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below can still take it.
        waitFor("the team page", () -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        Intent page = shadowOf(details).getNextStartedActivity();
        assertEquals(TeamsMessageActivity.class.getName(), page.getComponent().getClassName());
        return page;
    }

    /** Taps the picker's view and answers as the image picker does, with one new PNG file. */
    static void pickLogo(Activity activity, int view) throws Exception {
        activity.findViewById(view).performClick();
        // Consumes the picker's intent so later getNextStartedActivity calls see the screen's next
        // start.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, chosenImage());
    }

    /** The list on the teams tab of the contacts screen (its first row opens team creation). */
    static ListView teamList() throws Exception {
        ContactsActivity contacts = open(ContactsActivity.class, null);
        // Selects the teams tab before reading its list.
        contacts.findViewById(R.id.relativeLayout_contacts_teams).performClick();
        ListView list = (ListView) contacts.findViewById(R.id.listview_teamfragment_teamlist);
        // Waits for the adapter, since rowWith on a list without one returns -1.
        waitFor("the team list", () -> list.getAdapter() != null);
        settle();
        return list;
    }

    /** Opens the logged-in user's team page from the team list. */
    static TeamsMessageActivity openFromList(String name) throws Exception {
        ListView list = teamList();
        // Greater than zero skips the creation row at position 0.
        waitFor("the team in the list", () -> rowWith(list, name) > 0);
        int row = rowWith(list, name);
        list.performItemClick(rowView(list, row), row, row);
        TeamsMessageActivity team = open(TeamsMessageActivity.class,
                shadowOf((Activity) list.getContext()).getNextStartedActivity());
        // The page shows "0人" until its detail arrives.
        waitFor("the team's detail", () -> !text(team, R.id.textview_teamsmessage_number).equals("0人"));
        return team;
    }

    static SearchTeamsActivity search(String name) throws Exception {
        ContactsActivity contacts = open(ContactsActivity.class, null);
        contacts.findViewById(R.id.relativeLayout_contacts_teams).performClick();
        // With the teams tab selected, the right-hand button opens the team search.
        contacts.findViewById(R.id.ib_contacts_right).performClick();
        SearchTeamsActivity search = open(SearchTeamsActivity.class, shadowOf(contacts).getNextStartedActivity());
        type(search, R.id.editText_searchteams_search, name);
        search.findViewById(R.id.button_searchteams_search).performClick();
        return search;
    }

    /** Finds the team by name in the team search and opens its page for non-members. */
    static SearchTeamsMessageActivity findTeam(String name) throws Exception {
        SearchTeamsActivity search = search(name);
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.pullToRefreshListView_searchteams_list)).getRefreshableView();
        // Zero or more here, since the search list has no creation row.
        waitFor("the search result", () -> rowWith(list, name) >= 0);
        int row = rowWith(list, name);
        list.performItemClick(rowView(list, row), row, row);
        SearchTeamsMessageActivity page = open(SearchTeamsMessageActivity.class, shadowOf(search).getNextStartedActivity());
        waitFor("the team's page", () -> name.equals(text(page, R.id.textview_teamsmessage_teamname)));
        settle();
        return page;
    }

    static void joinTeam(String name) throws Exception {
        // Works only for a team without review, since it waits for the joined toast.
        findTeam(name).findViewById(R.id.linearLayout_teamsmessage_join_team).performClick();
        waitFor("the join", () -> "已加入球队".equals(ShadowToast.getTextOfLatestToast()));
    }

    static TeamsMembersAcitivity membersPage(TeamsMessageActivity team) throws Exception {
        team.findViewById(R.id.linearLayout_teamsmessage_teamsmembers).performClick();
        TeamsMembersAcitivity members = open(TeamsMembersAcitivity.class, shadowOf(team).getNextStartedActivity());
        ListView list = (ListView) members.findViewById(R.id.listView_teamsmembers_list);
        // At least the creator is listed, so a non-empty adapter marks the members as loaded.
        waitFor("the members", () -> list.getAdapter().getCount() > 0);
        return members;
    }

    static ListView members(TeamsMessageActivity team) throws Exception {
        return (ListView) membersPage(team).findViewById(R.id.listView_teamsmembers_list);
    }

    /** Checks the confirmation's message and answers 是. */
    static void confirm(String message) {
        // Takes the dialog shown last, so it must be called right after the click that opened it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.textView_dialoghelper_message_text)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void giveBack(Activity from, Activity to, Intent request) {
        // The editor must have finished after setting its result, or there is nothing to hand
        // back.
        assertTrue(from.isFinishing());
        // Passes the result code and intent the finished screen recorded, as if the system
        // delivered them.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    // ---- views

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup drives the screen through creation to resumed and visible, so its views can be
        // read and clicked at once.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        // Recorded so closeScreens tears it down later.
        SCREENS.add(screen);
        return screen.get();
    }

    static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static View rowView(ListView list, int position) {
        // Builds a new row view from the adapter with no view to reuse, so it reflects the
        // adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts a row of the list shows, joined by spaces. */
    static String rowText(ListView list, int position) {
        StringBuilder sb = new StringBuilder();
        collect(rowView(list, position), sb);
        // Trims the space left after the last text.
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        // Invisible and gone views are skipped together with their children, so hidden texts never
        // match.
        if (v.getVisibility() != View.VISIBLE) return;
        // Any TextView counts, buttons included, since they extend it.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The first row whose texts contain the text, or -1. */
    static int rowWith(ListView list, String text) {
        Adapter adapter = list.getAdapter();
        // A list with no adapter yet finds no row and gives -1.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (rowText(list, i).contains(text)) return i;
        }
        return -1;
    }
}
