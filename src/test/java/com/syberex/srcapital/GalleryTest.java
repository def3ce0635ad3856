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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** Job 10: the gallery's images and videos. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private SchoolServer server;

    @Before
    public void start() throws Exception {
        server = new SchoolServer();
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    @Test
    public void imagesNewestFirstSkippingNullIdsAndSavedWithPermission() throws Exception {
        edit(server, data -> data.put("gallery", new JSONArray()
                .put(new JSONObject().put("id", "1").put("name", "Annual Day.jpg"))
                .put(new JSONObject().put("id", "null").put("name", "Removed.jpg"))
                .put(new JSONObject().put("id", "3").put("name", "Prize.Day.jpg"))));
        GalleryImages images = tap(tap(signIn(), R.id.btgallery), R.id.btimages);
        RecyclerView cards = images.findViewById(R.id.rvgallery);
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals(Collections.singletonList("Prize"), texts(cards.getChildAt(0)));
        assertEquals(Collections.singletonList("Annual Day"), texts(cards.getChildAt(1)));

        View card = cards.getChildAt(0);
        card.findViewById(R.id.ivgallery).performLongClick();
        assertEquals(Arrays.asList("Prize", "Save", "Share"), texts(card));
        card.findViewById(R.id.btsave).performClick();
        assertEquals("Allow Write Permission", ShadowToast.getTextOfLatestToast());

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "images/Prize.jpg");
        assertFalse(saved.exists());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        card.findViewById(R.id.btsave).performClick();
        assertTrue(SchoolServer.await(() -> ShadowToast.showedToast("Image Saved to Disk")));
        assertTrue(saved.length() > 0);
    }

    @Test
    public void videosStartWithTheDefaultAndPlayTheTappedId() {
        GalleryVideos videos = tap(tap(signIn(), R.id.btgallery), R.id.btvideos);
        View player = videos.findViewById(R.id.viewyoutube);
        assertEquals(Collections.singletonList("DZgeJZcpS14"), texts(player));

        ListView list = videos.findViewById(R.id.lvvids);
        assertEquals(2, list.getCount());
        list.getChildAt(0).findViewById(R.id.clthumb).performClick();
        assertEquals(Collections.singletonList("VIDEO000002"), texts(player));
        list.getChildAt(1).findViewById(R.id.clthumb).performClick();
        assertEquals(Collections.singletonList("VIDEO000001"), texts(player));
    }
}
