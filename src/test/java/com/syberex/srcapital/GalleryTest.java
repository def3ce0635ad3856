/*
 * Robolectric tests that sign in, open the gallery's image and video screens, and check what they
 * show and do. Each test runs against a fresh SchoolServer, and a test may first edit that
 * server's data file through Dashboard.edit. The image tests cover card order and filtering, the
 * long-press Save and Share buttons, saving gated on write permission, the media-scan broadcast,
 * the share chooser's content URI, and the toast for a failed save. The video test checks which id
 * the player shows before and after each list tap.
 */
package com.syberex.srcapital;

import static com.syberex.srcapital.Dashboard.edit;
import static com.syberex.srcapital.Dashboard.signIn;
import static com.syberex.srcapital.Dashboard.tap;
import static com.syberex.srcapital.Dashboard.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

/** Job 10: the gallery's images and videos. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * A new server is created before each test and closed after it, so each test edits its own
     * copy of the data file.
     */
    private SchoolServer server;

    @Before
    public void start() throws Exception {
        // The constructor throws IllegalStateException if the server process does not print a line
        // starting with "serving", which fails the test before it starts.
        server = new SchoolServer();
        // as on a device, the public folders such as Pictures lie in the external storage folder
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    @Test
    public void imagesNewestFirstSkippingNullIdsSavedWithPermissionAndShared() throws Exception {
        // Three entries: id 1, the literal string "null", and id 3. The assertions below expect
        // two cards with id 3 first, and titles cut at the first dot, so "Prize.Day.jpg" shows as
        // "Prize".
        edit(server, data -> data.put("gallery", new JSONArray()
                .put(new JSONObject().put("id", "1").put("name", "Annual Day.jpg"))
                .put(new JSONObject().put("id", "null").put("name", "Removed.jpg"))
                .put(new JSONObject().put("id", "3").put("name", "Prize.Day.jpg"))));
        // Signs in, then taps the gallery button and then the images button; each tap's result is
        // used as the screen for the next step.
        GalleryImages images = tap(tap(signIn(), R.id.btgallery), R.id.btimages);
        RecyclerView cards = images.findViewById(R.id.rvgallery);
        // Two cards, not three, because the entry whose id is the string "null" gets none.
        assertEquals(2, cards.getAdapter().getItemCount());
        // Id 3 is placed before id 1.
        assertEquals(Collections.singletonList("Prize"), texts(cards.getChildAt(0)));
        assertEquals(Collections.singletonList("Annual Day"), texts(cards.getChildAt(1)));

        View card = cards.getChildAt(0);
        // A long press on the image adds the Save and Share buttons beside the title, as the next
        // assertion checks.
        card.findViewById(R.id.ivgallery).performLongClick();
        assertEquals(Arrays.asList("Prize", "Save", "Share"), texts(card));
        // Write permission has not been granted yet, so Save only shows the permission toast, and
        // the exists check below shows nothing was written.
        card.findViewById(R.id.btsave).performClick();
        assertEquals("Allow Write Permission", ShadowToast.getTextOfLatestToast());

        // The file name is the cut title plus ".jpg", placed in an images folder inside the public
        // Pictures directory.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "images/Prize.jpg");
        assertFalse(saved.exists());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        card.findViewById(R.id.btsave).performClick();
        // The save finishes asynchronously, so await runs the main looper until the success toast
        // appears, for up to ten seconds.
        assertTrue(SchoolServer.await(() -> ShadowToast.showedToast("Image Saved to Disk")));
        assertTrue(saved.length() > 0);
        Application app = RuntimeEnvironment.getApplication();
        // After the save, the app broadcasts a media-scanner request whose data is the saved
        // file's file URI.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getAction().equals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                && Uri.fromFile(saved).equals(i.getData())));

        card.findViewById(R.id.ivgallery).performLongClick();
        card.findViewById(R.id.btshare).performClick();
        // A one-element array lets the lambda keep the intent it polled, because a lambda can only
        // capture effectively final locals.
        Intent[] chooser = new Intent[1];
        assertTrue(SchoolServer.await(() -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null));
        // The started activity is a chooser that wraps the send intent in EXTRA_INTENT, and the
        // shared image is that inner intent's EXTRA_STREAM.
        Uri stream = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared as a content URI from the app's file provider under an images path,
        // not as a file URI.
        assertEquals("content://com.syberex.srcapital.fileprovider/images/Prize.jpg", stream.toString());

        // a row recycled while its buttons show comes back without them
        card.findViewById(R.id.ivgallery).performLongClick();
        // Rebinding the open card's holder to position 1 acts as a recycle: the row must show only
        // the new title, with the image's alpha back at 1.
        cards.getAdapter().bindViewHolder(cards.getChildViewHolder(card), 1);
        assertEquals(Collections.singletonList("Annual Day"), texts(card));
        assertEquals(1f, card.findViewById(R.id.ivgallery).getAlpha(), 0f);
    }

    @Test
    public void anImageThatCannotBeSavedSaysSo() throws Exception {
        // a pictures folder in which no folder can be made, as under scoped storage
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // File.delete removes a directory only when it is empty, so this also checks that earlier
        // saves left no leftover files here.
        assertTrue(pictures.delete());
        // Pictures now points to /proc, where the images folder cannot be created, so Save takes
        // its failure path.
        Files.createSymbolicLink(pictures.toPath(), Paths.get("/proc"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The data file is not edited here, so the first card comes from the unedited gallery
        // list.
        GalleryImages images = tap(tap(signIn(), R.id.btgallery), R.id.btimages);
        View card = ((RecyclerView) images.findViewById(R.id.rvgallery)).getChildAt(0);
        card.findViewById(R.id.ivgallery).performLongClick();
        card.findViewById(R.id.btsave).performClick();
        assertTrue(SchoolServer.await(() -> ShadowToast.showedToast("Image could not be saved")));
        // On failure, the success toast must not appear as well.
        assertFalse(ShadowToast.showedToast("Image Saved to Disk"));
    }

    @Test
    public void videosStartWithTheDefaultAndPlayTheTappedId() {
        GalleryVideos videos = tap(tap(signIn(), R.id.btgallery), R.id.btvideos);
        View player = videos.findViewById(R.id.viewyoutube);
        // Before any tap, the player shows the default id.
        assertEquals(Collections.singletonList("DZgeJZcpS14"), texts(player));

        ListView list = videos.findViewById(R.id.lvvids);
        // The list holds two thumbnails. The first row plays VIDEO000002 and the second plays
        // VIDEO000001, so the rows appear in the reverse of the order those ids take in the data
        // file's youtube list.
        assertEquals(2, list.getCount());
        list.getChildAt(0).findViewById(R.id.clthumb).performClick();
        assertEquals(Collections.singletonList("VIDEO000002"), texts(player));
        list.getChildAt(1).findViewById(R.id.clthumb).performClick();
        assertEquals(Collections.singletonList("VIDEO000001"), texts(player));
    }
}
