/*
 * Screen shown after saving. It displays MainActivity.resultBitmap and, on Share, offers the file
 * at MainActivity.savedPicturePath to other apps, so both statics must be set before this activity
 * starts. Home hands a result back to the caller.
 */
package com.mivelin.pixatoon.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.fotoglobal.cartoonphotoeffect.R;

import java.io.File;

/*
 * Shows the picture just saved, shares it, or goes home: RESULT_OK with "ToHome" true.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ((ImageView) findViewById(R.id.sharedPicture)).setImageBitmap(MainActivity.resultBitmap);
        findViewById(R.id.btnShare).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The authority must match a FileProvider declared under this name in the
                // manifest, and the file must lie in one of its configured folders, or
                // getUriForFile throws IllegalArgumentException.
                Uri picture = FileProvider.getUriForFile(ShareActivity.this,
                        getPackageName() + ".fileprovider", new File(MainActivity.savedPicturePath));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, picture);
                // Lets the app chosen in the chooser read the content URI without storage
                // permission.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share Picture"));
            }
        });
        findViewById(R.id.btnHome).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("ToHome", true);
                // The result only reaches an activity that started this one with
                // startActivityForResult.
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }
}
