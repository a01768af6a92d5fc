/*
 * Opens the personal-folder fragment from the home screen's side menu and checks its three image
 * grids against the server. Each grid holds the user's images plus one "+" cell, so a count is one
 * above the number of images. openFolder fills main and folder, which grid and the tests read, so
 * it must run before any grid lookup. The upload test goes through the image picker's result, then
 * forgets the local database and logs in again to check that the server keeps the upload and the
 * deletion.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.MainActivity;
import com.action.hzzq.sporter.choiseimage.ImgFileListActivity;
import com.action.hzzq.sporter.fragment.PersonalFolderFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;


/** The side menu's personal folder: id card, student card and other images kept on the server. */
public class PersonalFolderTest extends AppTestBase {

    private MainActivity main;
    private View folder;

    @Test
    public void listsTheUsersImagesFromServer() throws Exception {
        logIn("13800000002", "123456"); // seeded with one id card and one student card image
        openFolder();
        // Two cells are the seeded id card image plus the "+" cell, and the student card grid is
        // the same.
        waitFor("the folder", () -> grid(R.id.gridView_personal_folder_idcard).getAdapter().getCount() == 2);
        assertEquals(2, grid(R.id.gridView_personal_folder_studentcard).getAdapter().getCount());
        assertEquals(1, grid(R.id.gridView_personal_folder_othercard).getAdapter().getCount()); // only "+"
        assertEquals(View.VISIBLE, folder.findViewById(R.id.linearLayout_personal_folder_layout).getVisibility());
    }

    @Test
    public void plusUploadsAnImageAndLongPressDeletesIt() throws Exception {
        String email = registerByEmail();
        openFolder();
        GridView others = grid(R.id.gridView_personal_folder_othercard);
        waitFor("the empty folder", () -> folder.findViewById(R.id.linearLayout_personal_folder_layout).getVisibility() == View.VISIBLE);

        // While the grid is empty, position 0 is the "+" cell.
        others.performItemClick(null, 0, 0); // the "+" cell
        Intent picker;
        // getNextStartedActivity removes each intent it returns, so started intents are drained
        // until the picker's turns up; a null ends the loop and fails the assertion.
        do {
            picker = shadowOf(main).getNextStartedActivity();
        } while (picker != null && !picker.getComponent().getClassName().equals(ImgFileListActivity.class.getName()));
        assertTrue(picker != null);
        // Hands the picker's RESULT_OK, carrying the chosen image, back to main as if the user had
        // picked it.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, chosenImage());
        waitFor("the upload", () -> grid(R.id.gridView_personal_folder_othercard).getAdapter().getCount() == 2);

        // The server lists it too: a fresh device (no local copy) of the same user sees it.
        forgetDatabase();
        logIn(email, "123456");
        openFolder();
        waitFor("the folder from the server", () -> grid(R.id.gridView_personal_folder_othercard).getAdapter().getCount() == 2);

        others = grid(R.id.gridView_personal_folder_othercard);
        // Long-pressing the first cell asks for confirmation, and the positive button confirms the
        // deletion.
        others.getOnItemLongClickListener().onItemLongClick(others, null, 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", () -> grid(R.id.gridView_personal_folder_othercard).getAdapter().getCount() == 1);

        // A second fresh login shows whether the server dropped the image: only the "+" cell may
        // remain.
        forgetDatabase();
        logIn(email, "123456");
        openFolder();
        waitFor("the folder from the server", () -> folder.findViewById(R.id.linearLayout_personal_folder_layout).getVisibility() == View.VISIBLE);
        assertEquals(1, grid(R.id.gridView_personal_folder_othercard).getAdapter().getCount());
    }

    /** Home, then the side menu's third entry (the list's header comes first). */
    private void openFolder() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        LoginTest.openMenuItem(main, 2);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PersonalFolderFragment);
        folder = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private GridView grid(int id) {
        return (GridView) folder.findViewById(id);
    }
}
