/*
 * Drives the image picker end to end from three callers: the post composer, the team-logo screen
 * and the post image viewer. Each flow taps an entry point in the caller, follows the started
 * activities down through the folder list and the folder's image grid, and acts there. It then
 * passes each result back up the chain with returnResult, innermost screen first, so the caller's
 * grid or extras can be checked. Media files come from fillMediaStore. Images that the camera or
 * crop screen would produce are written by writeImage into the output Uri the app asked for.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.CreateTeamDetialsActivity;
import com.action.hzzq.sporter.activity.CreateTeamLogoActivity;
import com.action.hzzq.sporter.activity.ImagePostingDetailActivity;
import com.action.hzzq.sporter.activity.PublishPostingActivity;
import com.action.hzzq.sporter.choiseimage.ImageLocalDetailActivity;
import com.action.hzzq.sporter.choiseimage.ImgFileListActivity;
import com.action.hzzq.sporter.choiseimage.ImgsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePickTest extends PostScreens {

    /**
     * Logs in before opening the composer and passes team_id "1" as its only extra, so each
     * composer test starts as the same signed-in user on the same team.
     */
    private PublishPostingActivity openPublish() throws Exception {
        logIn("13800000002", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishPostingActivity.class).putExtra("team_id", "1");
        return open(PublishPostingActivity.class, intent).get();
    }

    private static GridView photoGrid(PublishPostingActivity publish) {
        return publish.findViewById(R.id.gridview_publishposting_photo);
    }

    /** The caller's add cell opens the folder list; the images' folder (row 1 after the camera row) opens its grid. */
    private ImgsActivity openFolder(ImgFileListActivity folders, int images) throws Exception {
        clickItem((ListView) folders.findViewById(R.id.listView1), 1);
        ImgsActivity grid = follow(folders, ImgsActivity.class).get();
        GridView cells = grid.findViewById(R.id.gridView1);
        // Waits until the adapter holds exactly the expected count and at least one cell is laid
        // out, because tapCheck and the direct getChildAt calls need laid-out children.
        waitFor("the folder's images", () -> cells.getAdapter().getCount() == images && cells.getChildCount() > 0);
        return grid;
    }

    private static void tapCheck(ImgsActivity grid, int i) {
        GridView cells = grid.findViewById(R.id.gridView1);
        // A GridView only has child views for visible positions, so cell i is scrolled into view
        // and layout is run first. The child index is then i minus the first visible position:
        // cell 9 with position 3 first visible is child 6.
        cells.setSelection(i);
        idle();
        cells.getChildAt(i - cells.getFirstVisiblePosition()).findViewById(R.id.imageView_imageitem_check).performClick();
    }

    @Test
    public void severalUpToTheLimitThenPreviewedAndDone() throws Exception {
        // Ten images against a maximum of nine, so the tenth tap must be refused.
        fillMediaStore("Camera", 10);
        PublishPostingActivity publish = openPublish();
        clickItem(photoGrid(publish), 0);
        // peekNextStartedActivity reads the intent without removing it from the queue, unlike
        // getNextStartedActivity, so the folder list can still be followed from it.
        assertEquals(9, shadowOf(publish).peekNextStartedActivity().getIntExtra("maxLength", 0));
        ImgFileListActivity folders = follow(publish, ImgFileListActivity.class).get();
        ImgsActivity grid = openFolder(folders, 10);
        // Taps all ten check marks. The first nine are selected, the tenth raises the limit toast,
        // and the browse counter stays at 9.
        for (int i = 0; i < 10; i++) tapCheck(grid, i);
        assertEquals("用户最多选择9张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("浏览(9)", ((TextView) grid.findViewById(R.id.textView_phtotgrally_browse)).getText().toString());

        // The bottom-right button opens the preview of the selected images, starting on the first
        // of nine.
        grid.findViewById(R.id.ib_phtotgrally_bottomright).performClick();
        ImageLocalDetailActivity detail = follow(grid, ImageLocalDetailActivity.class).get();
        assertEquals("1/9", ((TextView) detail.findViewById(R.id.textView_image_local_left)).getText().toString());
        detail.findViewById(R.id.linearLayout_image_local_bottom).performClick(); // unchecks the first
        idle();
        // Unchecking one image in the preview drops the done count from 9 to 8, still out of a
        // maximum of 9.
        assertEquals("完成(8/9)", ((TextView) detail.findViewById(R.id.button_image_local_right)).getText().toString());
        detail.findViewById(R.id.button_image_local_right).performClick();
        // Results travel back one screen at a time: preview to grid, grid to folder list, then
        // folder list to composer.
        returnResult(grid, detail);
        returnResult(folders, grid);
        returnResult(publish, folders);
        assertEquals(9, photoGrid(publish).getAdapter().getCount()); // 8 images and the add cell
    }

    @Test
    public void singleWithCropReturnsTheCroppedFile() throws Exception {
        // The returned paths let the test check which file the crop request names.
        List<String> photos = fillMediaStore("Camera", 2);
        logIn("13800000002", "123456");
        CreateTeamLogoActivity caller = open(CreateTeamLogoActivity.class, null).get();
        caller.findViewById(R.id.imageView_createteamlogo_logo).performClick();
        ImgFileListActivity folders = follow(caller, ImgFileListActivity.class).get();
        ImgsActivity grid = openFolder(folders, 2);
        GridView cells = grid.findViewById(R.id.gridView1);
        // From the logo screen, a plain tap on cell 1 (not its check mark) starts a crop of the
        // second image, photos.get(1).
        cells.getChildAt(1).performClick();

        Intent crop = shadowOf(grid).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(new File(photos.get(1))), crop.getData());
        // The crop request asks for a 400-pixel output width.
        assertEquals(400, crop.getIntExtra("outputX", 0));
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(new File(output.getPath())); // the system's crop screen writes its result
        // Delivers RESULT_OK for the crop intent to the grid with no data, so the grid has to rely
        // on the EXTRA_OUTPUT file it chose itself.
        shadowOf(grid).receiveResult(crop, Activity.RESULT_OK, null);
        returnResult(folders, grid);
        returnResult(caller, folders);

        ((TextView) caller.findViewById(R.id.editText_createteamlogo_teamname)).setText("新球队");
        // A team name is filled in before the next button is tapped. The started detail screen
        // must carry the cropped file's path as team_logo.
        caller.findViewById(R.id.ib_createteamlogo_right).performClick();
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertEquals(CreateTeamDetialsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(output.getPath(), next.getStringExtra("team_logo"));
    }

    @Test
    public void cameraPhotoComesBackToThePost() throws Exception {
        // No fillMediaStore here, because the photo comes only from the camera row.
        PublishPostingActivity publish = openPublish();
        clickItem(photoGrid(publish), 0);
        ImgFileListActivity folders = follow(publish, ImgFileListActivity.class).get();
        // Row 0 of the folder list is the camera entry; tapping it starts an image-capture intent
        // with an output Uri.
        clickItem((ListView) folders.findViewById(R.id.listView1), 0);
        Intent camera = shadowOf(folders).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(new File(output.getPath())); // the camera app saves the photo
        shadowOf(folders).receiveResult(camera, Activity.RESULT_OK, null);
        returnResult(publish, folders);
        // Two cells: the captured photo at position 0 and the add cell after it.
        assertEquals(2, photoGrid(publish).getAdapter().getCount());
        assertEquals(output.getPath(), photoGrid(publish).getAdapter().getItem(0));
    }

    @Test
    public void pickedImageIsViewedAndDeletedBeforePosting() throws Exception {
        fillMediaStore("Camera", 2);
        PublishPostingActivity publish = openPublish();
        clickItem(photoGrid(publish), 0);
        ImgFileListActivity folders = follow(publish, ImgFileListActivity.class).get();
        ImgsActivity grid = openFolder(folders, 2);
        // Both images are checked, and the right-hand button confirms the pick without going
        // through a preview.
        tapCheck(grid, 0);
        tapCheck(grid, 1);
        grid.findViewById(R.id.ib_phtotgrally_right).performClick();
        returnResult(folders, grid);
        returnResult(publish, folders);
        // Kept to show that after item 0 is deleted, the former second image moves to position 0.
        String second = (String) photoGrid(publish).getAdapter().getItem(1);

        clickItem(photoGrid(publish), 0);
        ImagePostingDetailActivity detail = follow(publish, ImagePostingDetailActivity.class).get();
        TextView page = detail.findViewById(R.id.textView_image_postinglocal_left);
        assertEquals("1/2", page.getText().toString());
        // The right button deletes the current image after a confirm dialog, and the pager then
        // reads 1/1.
        detail.findViewById(R.id.ib_image_postinglocal_right).performClick();
        confirm();
        assertEquals("1/1", page.getText().toString());
        // The left button closes the viewer and returns the shortened list. The composer then
        // shows one image plus the add cell.
        detail.findViewById(R.id.ib_image_postinglocal_left).performClick();
        returnResult(publish, detail);
        assertEquals(2, photoGrid(publish).getAdapter().getCount());
        assertEquals(second, photoGrid(publish).getAdapter().getItem(0));

        clickItem(photoGrid(publish), 0);
        detail = follow(publish, ImagePostingDetailActivity.class).get();
        detail.findViewById(R.id.ib_image_postinglocal_right).performClick();
        confirm(); // the last one: all gone
        returnResult(publish, detail);
        // Only the add cell remains.
        assertEquals(1, photoGrid(publish).getAdapter().getCount());
    }

    @Test
    public void theImageViewerUnregistersItsReceiverWhenClosed() throws Exception {
        // One image is enough for the viewer to start and register its receiver.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePostingDetailActivity.class)
                .putStringArrayListExtra("Forum_imgs", new ArrayList<>(fillMediaStore("Camera", 1)));
        // Runs the viewer through pause, stop and destroy. The assertion then checks that no
        // receiver still registered with the application filters for the viewer's init action.
        open(ImagePostingDetailActivity.class, intent).pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getIntentFilter().hasAction("com.action.hzzq.IMAGE_DETAIL_INIT_3")));
    }

    /**
     * Writes a real 8x8 PNG so that code decoding the file finds a valid image. mkdirs creates the
     * camera or crop output directory first, since it may not exist yet.
     */
    private static void writeImage(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        }
    }
}
