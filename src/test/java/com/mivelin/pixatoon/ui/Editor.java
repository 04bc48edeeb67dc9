/*
 * Shared helpers that move the app as a user and the system would. splash resets the FilterManager
 * singleton and builds SplashActivity, and next turns the intent an activity started into a
 * running activity. pick answers the gallery chooser by registering MediaProvider under the
 * MediaStore authority, so the app's lookup of the picked uri returns a chosen path. click,
 * answerPermissions and pick idle the main looper afterwards, so posted work and result handling
 * finish before the caller asserts. picture writes the PNG that tests hand to pick.
 */
package com.mivelin.pixatoon.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.fotoglobal.cartoonphotoeffect.R;
import com.fotoglobal.cartoonphotoeffect.SplashActivity;
import com.mivelin.pixatoon.lib.FilterManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 * Drives the app from its start, as a person and the device would: the splash screen, the gallery,
 * the media provider.
 */
class Editor {

    // Plays the media provider: any picked picture resolves to this path.
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; pick sets it just before
         * delivering the result, and tests pass null to get a provider that resolves no path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the uri, selection or order, the cursor has exactly one row whose only
            // value is path, named by the caller's projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // A tap on the view with this id, and what it posts run.
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Answers the activity's last permission request on the system's dialog, one result a permission.
    static void answerPermissions(Activity activity, int... results) {
        // Only the last request is answered; results[i] answers names[i], so results needs at
        // least as many entries as names.
        String[] names = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        for (int i = 0; i < names.length; i++) {
            // Granting on the application shadow first makes later permission checks agree with
            // the answer delivered below.
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(activity.getApplication()).grantPermissions(names[i]);
            }
        }
        // Delivers the answer as the result of the system permission intent, with names and
        // results in the standard extras, so the activity takes it as a permission result.
        shadowOf(activity).receiveResult(activity.getPackageManager().buildRequestPermissionsIntent(names),
                Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A fresh start of the app: no filter chosen yet.
    static SplashActivity splash() {
        // FilterManager is process-wide; clearing it stops a filter chosen in an earlier test from
        // reaching a new editor.
        FilterManager.getInstance().reset();
        return Robolectric.setupActivity(SplashActivity.class);
    }

    // Launches the next activity that the given one started, past choosers and permission dialogs.
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Skips starts that have no component, such as choosers and permission requests; if the
        // queue empties first, getNextStartedActivity returns null and the loop throws.
        Intent started = shadowOf(from).getNextStartedActivity();
        while (started.getComponent() == null) {
            started = shadowOf(from).getNextStartedActivity();
        }
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Builds the activity from the very intent that was started, so its extras arrive, and
        // runs it through create, start and resume.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    static MainActivity fromCamera() {
        SplashActivity splash = splash();
        splash.findViewById(R.id.btnCamera).performClick();
        return next(splash, MainActivity.class);
    }

    // Answers the gallery chooser that the activity opened last with a picked picture at path.
    static void pick(Activity activity, String path) {
        // Expects an ACTION_PICK for images, wrapped in a chooser and started for a result; the
        // inner intent travels as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Under MediaStore's authority, the content uri below resolves through MediaProvider
        // rather than a real media store.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MediaProvider.path = path;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity onPicture(String path) {
        SplashActivity splash = splash();
        splash.findViewById(R.id.btnGallery).performClick();
        pick(splash, path);
        return next(splash, MainActivity.class);
    }

    // A 120x90 PNG: dark blue left half, light yellow right half.
    static String picture() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(20, 30, 120));
        Canvas canvas = new Canvas(bitmap);
        // The clip confines drawColor to x 60-119, so x < 60 stays dark blue; tests read (5,5) for
        // blue and (100,5) for yellow.
        canvas.clipRect(60, 0, 120, 90);
        canvas.drawColor(Color.rgb(250, 240, 150));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless (the quality argument is ignored), so decoded pixels match the
            // colours exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
