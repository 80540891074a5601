/*
 * Tests that a wallpaper picked in WallpaperGrid, either a built-in tile or a gallery image, is
 * recorded in the "time" preferences and then drawn as the background of the lock screen that
 * GestureConfirm shows. openGrid reaches the grid through the settings entry, as a user would.
 * lockBackground stores the lock flag, builds GestureConfirm and searches every view the window
 * manager holds for rlLock. Native graphics mode lets the tests read the background's pixels and
 * size.
 */
package com.sollario.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.sollario.util.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The wallpaper choice is read from this "time" file, separate from the PrefsStore file that
     * holds the lock flag.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("time", 0);

    private Activity openGrid() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tvWallpaper).performClick();
        Activity grid = TestSupport.startNext(settings);
        TestSupport.idle();
        return grid;
    }

    /** The lock screen's background image. */
    private Bitmap lockBackground() {
        // The lock flag is stored as "true", as the settings switch would store it, before
        // GestureConfirm is built.
        new PrefsStore().putString(app.getString(R.string.PreferenceName), app.getString(R.string.isLock), "true", app);
        Robolectric.buildActivity(GestureConfirm.class).setup();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(android.content.Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            View lock = view.findViewById(R.id.rlLock);
            if (lock != null) return ((BitmapDrawable) lock.getBackground()).getBitmap();
        }
        // No view with rlLock in any window means the lock screen was not shown, which fails the
        // test.
        throw new AssertionError("no lock screen");
    }

    @Test
    public void tappedWallpaperIsStoredAndShownOnTheLockScreen() throws Exception {
        Activity activity = openGrid();
        GridView grid = (GridView) activity.findViewById(R.id.wallpapergridview);
        // The grid holds four tiles. Clicking position 2 stores the source "wallpapergrid" and
        // position 2, closes the grid, and the lock screen then paints that tile, whose corner
        // pixel is expected to be 0xFF5D4037.
        assertEquals(4, grid.getChildCount());
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("wallpapergrid", prefs.getString("imageFrom", ""));
        assertEquals(2, prefs.getInt("position", -1));
        assertTrue(activity.isFinishing());
        assertEquals(0xFF5D4037, lockBackground().getPixel(0, 0));
    }

    @Test
    public void pickedGalleryImageIsStoredAndShownOnTheLockScreen() throws Exception {
        Activity activity = openGrid();
        activity.findViewById(R.id.ivGallery).performClick();
        // The gallery button opens a chooser, and the real GET_CONTENT request for images is
        // carried inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // Robolectric's MediaStore hands back a blank 100x100 image for the picked one
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The result is returned against the chooser intent, as Android would return it. The app
        // then stores the source "gallery" with non-empty image_data, and the lock background
        // bitmap keeps the picked image's 100 by 100 size.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));

        assertEquals("gallery", prefs.getString("imageFrom", ""));
        assertTrue(prefs.getString("image_data", "").length() > 0);
        Bitmap shown = lockBackground();
        assertEquals(100, shown.getWidth());
        assertEquals(100, shown.getHeight());
    }
}
