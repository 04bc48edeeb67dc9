/*
 * Start screen with two ways into the editor, MainActivity. The camera button starts the editor
 * straight away. The gallery button first opens a picture chooser, and its result is turned into a
 * file path. That path is left in the static selectedPicturePath, and only then is the editor
 * started to read it. A pick that yields no path shows a toast and stays on this screen.
 */
package com.fotoglobal.cartoonphotoeffect;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.mivelin.pixatoon.ui.MainActivity;

/*
 * The start screen: opens the editor on the camera, or on a picture picked from the gallery.
 */
public class SplashActivity extends Activity {

    // A picked picture for the editor to show; the editor clears it.
    public static String selectedPicturePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        findViewById(R.id.btnCamera).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
            }
        });
        findViewById(R.id.btnGallery).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on the external images collection returns a content URI, not a file
                // path, so onActivityResult has to look the path up; the chooser lets the user
                // pick which app serves it.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                galleryIntent.setType("image/*");
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and any other request code are ignored, so nothing happens.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // As in the editor: no cursor, row, DATA column or path opens no editor.
            try (Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null)) {
                // Cleared first, so a path from an earlier pick never opens the editor when this
                // query yields none.
                selectedPicturePath = null;
                if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) >= 0) {
                    selectedPicturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                }
            }
            if (selectedPicturePath == null) {
                Toast.makeText(this, "Error: Unable to open picture", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(this, MainActivity.class));
        }
    }
}
