/*
 * Drives a zone's details screen in Robolectric to check its photo in three ways: an album pick
 * that carries an EXIF rotation, a camera capture written to the uri the app hands the camera, and
 * a photo already uploaded to the cloud before the screen opens. Each test builds a new
 * ZoneScreens world in setUp and stops it in tearDown. The first two tests then call sent, which
 * saves the zone, reads its photo path and downloads that file to check the size the cloud serves.
 */
package com.teldevio.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.spriteData.Zone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A zone's photo from the album or the camera: turned upright, resized, sent and reloaded; and shown from the cloud. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZonePhotoTest {
    private ZoneScreens world;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new world with a six-zone controller; all three tests work on zone 2,
        // whose id they read from world.zoneIds[2].
        world = new ZoneScreens(true);
        // FileProvider keeps each authority's roots in a static; a new process would find this test's folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        world.stop();
    }

    @Test
    public void anAlbumPhotoIsTurnedUprightResizedSentAndReloaded() throws Exception {
        // The album picture is an 800x400 JPEG in the app's cache dir, tagged with a 90-degree
        // EXIF rotation, so it is 400x800 once turned upright.
        File picked = new File(world.app.getCacheDir(), "garden.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(picked.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Activity details = world.details(2);

        // Tapping the zone image opens a chooser dialog; the album entry is found by its text, and
        // world.answer replies to the pick request with the file's uri.
        ZoneScreens.click(details.findViewById(R.id.zone_details_image));
        ZoneScreens.clickText(ZoneScreens.dialogView(), details.getString(R.string.zoneOpenPhotoAlbum));
        world.answer(details, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Once a photo is picked, the placeholder view is hidden.
        assertFalse(details.findViewById(R.id.default_image_view).isShown());

        // The served size shows both the rotation and the resize: upright 400x800, scaled to 480
        // tall with its 1:2 ratio kept, gives 240x480.
        assertEquals("240x480", sent(details));
    }

    @Test
    public void aCameraPhotoIsResizedAndSent() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity details = world.details(2);

        ZoneScreens.click(details.findViewById(R.id.zone_details_image));
        ZoneScreens.clickText(ZoneScreens.dialogView(), details.getString(R.string.zoneTakeOnePhoto));
        // The camera request is only peeked, not taken, so world.answer can still find it; its
        // EXTRA_OUTPUT uri is where the app expects the picture.
        Intent camera = shadowOf(world.app).peekNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 1280x960 capture to that uri, as the camera would.
        try (OutputStream out = world.app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No result data is needed, because the picture is already at the output uri.
        world.answer(details, Activity.RESULT_OK, null);

        // 1280x960 scaled to 480 tall gives 640x480; the file has no EXIF tag, so nothing is
        // rotated.
        assertEquals("640x480", sent(details));
    }

    @Test
    public void theZonesPhotoLoadsFromTheCloud() throws Exception {
        // A 64x48 JPEG is uploaded for zone 2 before the screen opens, so the details screen has
        // to fetch it from the cloud.
        String jpeg = ZoneScreens.jpeg(64, 48);
        ZoneScreens.call(o -> WebAPI.updatePhoto(jpeg, world.zoneIds[2], o::ok, o::fail));

        Activity details = world.details(2);

        ImageView photo = details.findViewById(R.id.zone_details_imageView);
        // Polls until the image view holds the rounded drawable set after a load rather than its
        // placeholder.
        ZoneScreens.await(() -> ZoneScreens.loaded(photo));
    }

    /** Saves the zone, and answers the size of the photo the cloud then serves for it, as the reloaded zone names it. */
    private String sent(Activity details) throws Exception {
        // The top-right text saves the zone, and the screen finishing is taken to mean the save is
        // done.
        ZoneScreens.click(details.findViewById(R.id.top_right_text));
        ZoneScreens.await(details::isFinishing);
        Zone zone = Zone.get(world.zoneIds[2]);
        assertFalse(zone.photo.isEmpty());
        // The zone's photo field is a path under SpriteConfig.domain; decoding the download gives
        // the size the cloud actually serves.
        try (InputStream in = new URL(SpriteConfig.domain + "/" + zone.photo).openStream()) {
            Bitmap served = BitmapFactory.decodeStream(in);
            return served.getWidth() + "x" + served.getHeight();
        }
    }
}
