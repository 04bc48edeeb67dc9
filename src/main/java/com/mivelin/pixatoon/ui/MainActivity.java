/*
 * Runs the photo editor screen: a camera or photo preview fragment shows the picture through the
 * current filter, and text, sticker and brush overlays sit on top of it in mainFrame. Taps reach
 * onClick, which opens and closes the filter selector and filter config fragments, switches
 * between the camera and gallery sources, and starts the text, sticker and magic brush tools.
 * Saving runs from the capture button through a storage permission check to the visible fragment's
 * capturePicture. Its callback draws mainFrame over the filtered bitmap, writes a JPEG to external
 * storage and opens the share screen with request code 20. Static fields such as picturePath,
 * resultBitmap, rotationMatrix and the brush bitmaps are public, so other code can read them. The
 * native libraries loaded in the static block must be present before onCreate hands the sketch
 * texture to native code.
 */
package com.mivelin.pixatoon.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivelin.pixatoon.lib.Filter;
import com.mivelin.pixatoon.lib.FilterManager;
import com.mivelin.pixatoon.lib.Native;
import com.mivelin.pixatoon.ui.brush.MagicBrushAdapter;
import com.mivelin.pixatoon.ui.brush.MagicBrushView;
import com.mivelin.pixatoon.ui.fragments.CameraFragment;
import com.mivelin.pixatoon.ui.fragments.FilterConfigFragment;
import com.mivelin.pixatoon.ui.fragments.FilterSelectorFragment;
import com.mivelin.pixatoon.ui.fragments.PhotoFragment;
import com.mivelin.pixatoon.ui.listeners.FilterChangeListener;
import com.mivelin.pixatoon.ui.listeners.PreviewRefreshListener;
import com.mivelin.pixatoon.ui.listeners.SaveCallback;
import com.mivelin.pixatoon.ui.sticker.EditStateListener;
import com.mivelin.pixatoon.ui.sticker.ImageStickerView;
import com.mivelin.pixatoon.ui.sticker.TextStickerView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.fotoglobal.cartoonphotoeffect.R;
import com.fotoglobal.cartoonphotoeffect.SplashActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/*
 * MainActivity class
 * Main editor activity class
 *
 */
@SuppressWarnings({"ConstantConditions", "deprecation"})
public class MainActivity extends Activity implements OnClickListener, FilterChangeListener, PreviewRefreshListener {


    // Path of the picture last picked from the gallery, set by loadPictureFromUri and null when
    // the content query gives no path; being static, it outlives this activity instance.
    public static String picturePath;
    // Last composed picture handed to saveBitmapToStorage; it is assigned before the file write,
    // so it holds the bitmap even when the write fails.
    public static Bitmap resultBitmap;
    // Snapshot of the brush container taken on each brush pick and shown in magic_image, so
    // strokes drawn so far stay visible after the old brush view is removed.
    public static Bitmap magicBitmap;

    // Returns a uniform int from min to max inclusive: nextInt gets max - min + 1 choices and min
    // is added, so randomInt(0, 12) calls nextInt(13) and yields 0 to 12. A max below min gives
    // nextInt a bound of zero or less, which throws IllegalArgumentException.
    public static int randomInt(int min, int max) {

        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();

        return rand.nextInt((max - min) + 1) + min;
    }


    //device orientation
    private int orientation;             //portrait- 1 landscape- 2
    // Request code for the storage permission asked from the capture button.
    // onRequestPermissionsResult matches it with a literal case 5, so both must change together;
    // code 2 is used for the startup camera and storage request.
    private final int storageRequestCode;
    static public String savedPicturePath;
    // Index of the brush chosen in magicList, set on each pick; it chooses the branch in
    // setupMagicBrushes, with 0 to 7 matching the icon order in loadMagicBrushIcons.
    public static int selectedMagicIndex = 0;
    ArrayList<String> fontFiles;
    private int lastFilterIndex = -1;
    MagicBrushView brushView;
    private HorizontalListView magicList;
    // Indexed through randomInt(0, 12), so the array must keep at least thirteen entries; the
    // brush code picks among indexes 0 to 12.
    public static Integer rotationAngles[] = {
            0, 30, 60, 90, 150, 180, 210, 240, 270, 300, 330, 360, 150, 180, 200
    };
    // Shared rotation for the brush bitmaps. This class only adds rotations to it with postRotate
    // and never resets it, so each brush pick starts from the angles left by the picks before.
    public static Matrix rotationMatrix = new Matrix();
    // Last index drawn into rotationAngles. The brush code also passes this value straight to
    // postRotate, so a value from 0 to 12 is applied as that many degrees.
    public static int randomAngleIndex = 0;
    // The four images for the current brush, scaled to 70, 45, 60 and 40 pixels square.
    // brushBitmap1, 3 and 4 are replaced by rotated copies, while brushBitmap2 stays unrotated and
    // its rotated copy goes to rotatedBrushBitmap.
    public static Bitmap brushBitmap1, brushBitmap2, brushBitmap3, brushBitmap4;
    // Rotated copy of brushBitmap2, made after the 180 degree turn and angle1 have been added to
    // rotationMatrix.
    public static Bitmap rotatedBrushBitmap;
    private FrameLayout filterViewerFrame;
    private LinearLayout menuPanel;
    private FilterSelectorFragment filterSelectorFragment;
    private FilterConfigFragment filterConfigFragment;
    private CameraFragment cameraFragment;
    private PhotoFragment photoFragment;
    private ImageView openCameraBtn, openPictureBtn, selectFilterBtn, configFilterBtn;
    private ImageView capturePictureBtn;
    private ImageView textBtn, stickerBtn, magicBrushBtn;
    private ImageView backBtn;
    private ImageView hintImage;
    private TextView messageView;
    // Created in onCreate on the main thread, so runnables posted from showMessage's timer thread
    // run there.
    private Handler uiHandler;
    // Enabled in onResume and disabled in onPause, so sensor callbacks arrive only while this
    // screen is in the foreground.
    private OrientationEventListener orientationListener;
    private FrameLayout mainFrame;
    private ArrayList<Integer> pendingIds = new ArrayList<>();
    private ArrayList<Integer> stickerResIds;
    private StickerAdapter stickerAdapter;
    private MagicBrushAdapter magicBrushAdapter;
    private FilterManager filterManager;
    private Boolean flagEnabled = true;
    private LinearLayout headerPanel; // LinearLayout for second header
    // Copy of mainFrame with its overlays, taken in saveEditedPicture and drawn over the filtered
    // picture.
    private Bitmap capturedBitmap;
    private HorizontalListView horizontalStickerListView; // HorizontalListView for displaying Grid View
    // Drawable id of the sticker last picked in the sticker dialog.
    private int selectedStickerRes;
    // Receives the filtered picture from whichever fragment handled the capture.
    // saveEditedPicture starts the share screen, or fails with its own toast.
    private SaveCallback saveCallback = new SaveCallback() {
        @Override
        public void onBitmapCaptured(Bitmap bitmap) {
            saveEditedPicture(bitmap);
        }
    };
    private boolean pictureLoaded = false;
    // Replaced by a new ad object on each loadInterstitialAd call.
    private InterstitialAd interstitialAd;
    // Created only when a network is present at startup; it stays null otherwise.
    private AdView bannerAd;


    // Shows the banner container and loads a 320 by 50 banner into it when isNetworkConnected
    // reports a network. With no network the container is set to GONE, so it takes no layout
    // space. The ad unit id comes from a string resource.
    private void loadBannerAd() {
        RelativeLayout adBanner = findViewById(R.id.adViewContainer_Banner);

        if (isNetworkConnected()) {
            adBanner.setVisibility(View.VISIBLE);
            bannerAd = new AdView(this, getString(R.string.fb_Banner), AdSize.BANNER_320_50);
            adBanner.addView(bannerAd);
            bannerAd.loadAd();
        } else {
            adBanner.setVisibility(View.GONE);
        }

    }

    // A network that is still connecting counts as connected; a null NetworkInfo, meaning no
    // active network, gives false.
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    ArrayList<Integer> stickerIds;

    private int stickerSizePx;

    // Colour for new text. It is reset to white each time the text editor opens and changed by a
    // swatch tap.
    private int textColor;

    // Font for new text. It is reset to the default on each editor open and replaced when a font
    // cell is tapped.
    private Typeface typeface;

    private EditText edtText;
    private ImageView iv_keyboard, iv_fontstyle, iv_color, iv_gravity, iv_done;
    // Alignment cycle step for the text editor. From 0 the next tap gives right, from 1 it gives
    // left, and from 2 it gives centre. As a field, it carries over between editor dialogs.
    private int gravityState;
    private LinearLayout lyfontlist, lycolorlist;
    private GridView gvfontlist, gvcolorlist;
    // Width and height in pixels given to each colour cell in the text editor grid.
    private int colorSwatchSize;

    private InputMethodManager imm;
    // Text sticker currently in edit mode, or null before the first one; setActiveText and the
    // sticker's onEdit callback switch it.
    private TextStickerView activeTextView;
    // Image sticker currently in edit mode, or null before the first one; setActiveSticker and the
    // sticker's onEdit callback switch it.
    private ImageStickerView activeStickerView;
    // Text and image stickers added to mainFrame, in the order kept by the onTop callbacks; a
    // sticker leaves the list when its delete is clicked.
    private ArrayList<View> overlayViews = new ArrayList<>();

    // Frame that holds the current MagicBrushView and whose drawing is snapshotted into
    // magicBitmap; it is looked up again on each setupMagicBrushes call.
    private FrameLayout fl_Magic_Brush_Container;
    private ImageView magic_image;

    // Field defaults are set here, so they hold before any lifecycle call. orientation starts as
    // portrait, the state the orientation listener expects first.
    public MainActivity() {
        storageRequestCode = 5;
        orientation = Configuration.ORIENTATION_PORTRAIT;
        stickerIds = new ArrayList<>();
        stickerSizePx = 30;
        gravityState = 0;

        fontFiles = new ArrayList<>();

        colorSwatchSize = 80;
    }

    static {

        // The static block runs once when the class loads, before any instance exists. The OpenCV
        // Java bindings and the filter library are therefore ready before onCreate builds OpenCV
        // Mats in loadSketchTexture. A missing library throws UnsatisfiedLinkError here, and the
        // class cannot load.
        System.loadLibrary("opencv_java3");
        System.loadLibrary("image_filters");

    }

    //start activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keeps the display on while this screen shows, so the preview does not time out.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Asks for camera and storage at startup with request code 2. The answer arrives later in
        // onRequestPermissionsResult, so the rest of onCreate runs without waiting for it.
        requestStoragePermissions();
        // The layout must be set before the findViewById calls below, which would return null
        // without it.
        setContentView(R.layout.activity_main);

        // Ads load at start: the banner only when a network is present, the interstitial in any
        // case.
        loadBannerAd();
        loadInterstitialAd();

        menuPanel = findViewById(R.id.menuBtnPanel);//bottom panel layout

        filterViewerFrame = findViewById(R.id.filterViewer);//frame which shows camera/photo preview

        // saveCurrentPicture, onFilterSelected and showFilterConfig all read the current filter
        // through this object.
        filterManager = FilterManager.getInstance();
        // These fragments are created once and reused: the show and hide methods add or remove
        // these same instances. filterConfigFragment is the exception and is built fresh each time
        // it opens.
        cameraFragment = new CameraFragment();
        photoFragment = new PhotoFragment();
        filterSelectorFragment = new FilterSelectorFragment();

        headerPanel = findViewById(R.id.header);
        mainFrame = findViewById(R.id.frm_main); // whole frame

        // A touch on the frame itself takes the active text and image stickers out of edit mode.
        // Returning false leaves the touch unconsumed.
        mainFrame.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editStateListener.exitEditMode();
                return false;
            }
        });

        horizontalStickerListView = findViewById(R.id.grid_sticker); // finding horizontal list view frm xml

        openPictureBtn = findViewById(R.id.openPictureBtn);
        selectFilterBtn = findViewById(R.id.selectFilterBtn);
        openCameraBtn = findViewById(R.id.openCameraBtn);
        configFilterBtn = findViewById(R.id.configFilterBtn);
        capturePictureBtn = findViewById(R.id.capturePictureBtn);

        magicBrushBtn = findViewById(R.id.opacity);
        magicBrushBtn.setOnClickListener(this);
        textBtn = findViewById(R.id.text);
        textBtn.setOnClickListener(this);
        stickerBtn = findViewById(R.id.sticker);
        stickerBtn.setOnClickListener(this);
        backBtn = findViewById(R.id.back);
        // Closes the editor without saving.
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        messageView = findViewById(R.id.msgTextView);
        uiHandler = new Handler();
        magicList = findViewById(R.id.grid_magic);

        openPictureBtn.setOnClickListener(this);
        selectFilterBtn.setOnClickListener(this);
        openCameraBtn.setOnClickListener(this);
        configFilterBtn.setOnClickListener(this);
        capturePictureBtn.setOnClickListener(this);
        // Taps on the preview area itself close both dropdown panels; onClick handles them.
        findViewById(R.id.filterViewer).setOnClickListener(this);


        selectFilterBtn.setVisibility(View.VISIBLE);
        configFilterBtn.setVisibility(View.VISIBLE);
        capturePictureBtn.setVisibility(View.VISIBLE);
        openCameraBtn.setVisibility(View.VISIBLE);
        //load and process sketch effect texture
        loadSketchTexture(getApplicationContext().getResources(), R.drawable.sketch_texture);

        // The camera preview is the starting source. showFilterPreview or openCamera later replace
        // whatever fragment sits in filterViewer.
        getFragmentManager().beginTransaction().add(R.id.filterViewer, cameraFragment).commit();

        //device orientation change listener
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int i) {
                // Acts as a two-state switch. It goes to landscape only from portrait near 270
                // degrees and back to portrait only from landscape near upright, so angles in
                // between, such as 90, change nothing. Each switch resets the button rotations to
                // 0 and passes the new orientation to the filter selector if it is visible.
                if (isRotatedLeft(i) && orientation == Configuration.ORIENTATION_PORTRAIT) {
                    orientation = Configuration.ORIENTATION_LANDSCAPE;
                    capturePictureBtn.setRotation(0);
                    openPictureBtn.setRotation(0);
                    openCameraBtn.setRotation(0);
                    selectFilterBtn.setRotation(0);
                    configFilterBtn.setRotation(0);
                    messageView.setRotation(0);
                    if (filterSelectorFragment.isVisible()) {
                        filterSelectorFragment.setOrientation(orientation);
                    }
                } else if (isRotatedRight(i) && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    orientation = Configuration.ORIENTATION_PORTRAIT;
                    capturePictureBtn.setRotation(0);
                    openPictureBtn.setRotation(0);
                    openCameraBtn.setRotation(0);
                    selectFilterBtn.setRotation(0);
                    configFilterBtn.setRotation(0);
                    messageView.setRotation(0);
                    if (filterSelectorFragment.isVisible()) {
                        filterSelectorFragment.setOrientation(orientation);
                    }
                }
            }
        };
        // A picture chosen on the splash screen is used once: after it is previewed the static
        // path is cleared, so a later onCreate does not load it again. The editing buttons are
        // then shown and the camera button hidden, since the source is a still picture.
        if (SplashActivity.selectedPicturePath != null) {
            showFilterPreview(SplashActivity.selectedPicturePath);
            SplashActivity.selectedPicturePath = null;
            selectFilterBtn.setVisibility(View.VISIBLE);
            magicBrushBtn.setVisibility(View.VISIBLE);
            configFilterBtn.setVisibility(View.VISIBLE);
            textBtn.setVisibility(View.VISIBLE);
            stickerBtn.setVisibility(View.VISIBLE);
            capturePictureBtn.setVisibility(View.VISIBLE);
            openCameraBtn.setVisibility(View.GONE);
            headerPanel.setVisibility(View.VISIBLE);


            loadInterstitialAd();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        //start listening for hardware orientation change
        orientationListener.enable();
    }

    @Override
    public void onPause() {
        // Stops orientation callbacks while the screen is in the background; onResume turns them
        // back on.
        super.onPause();
        orientationListener.disable();
    }

    // Builds a fresh interstitial with the unit id from resources and starts loading it. The
    // listener shows the ad as soon as it has loaded, with no user action.
    private void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(MainActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.indstrial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitialIfLoaded();
            }
        });
    }

    // The isLoaded check guards show(), which needs an ad that has finished loading.
    private void showInterstitialIfLoaded() {
        if (interstitialAd.isLoaded())
            interstitialAd.show();
    }

    //UI click handling
    @Override
    public void onClick(View v) {
        // One handler serves the whole toolbar. Most branches close the panels their own panel
        // would cover before opening it.
        switch (v.getId()) {
            //tap to hide dropdown
            case R.id.filterViewer:
                hideFilterConfig();
                hideFilterSelector();
                break;
            case R.id.capturePictureBtn:
                //capture button click to capture and save
                if (hintImage != null) {
                    hintImage.setVisibility(View.GONE);
                }

                // Stickers leave edit mode before the capture, so none is in edit mode when
                // mainFrame is copied for the save.
                editStateListener.exitEditMode();

                // On Android 6 and later, storage access is a runtime permission. If it is
                // granted, the picture is saved now. Otherwise a request goes out with
                // storageRequestCode, and case 5 of onRequestPermissionsResult saves after a
                // grant. Earlier versions grant the permission at install, so they save directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        saveCurrentPicture();
                    }
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
                    }
                } else {
                    saveCurrentPicture();
                }

                break;
            case R.id.selectFilterBtn:
                // Opening the filter list hides the brush list and the config panel first; a
                // second tap on the same button closes the list.
                magicList.setVisibility(View.GONE);
                hideFilterConfig();
                //show hide filter selection dropdown
                if (!filterSelectorFragment.isVisible()) {
                    showFilterSelector();
                } else {
                    hideFilterSelector();
                }
                break;
            case R.id.opacity:
                // The brush setup is rebuilt on every tap of this button, before the list is
                // shown.
                setupMagicBrushes();
                magicList.setVisibility(View.VISIBLE);

                hideFilterSelector();
                hideFilterConfig();
                break;
            case R.id.configFilterBtn:
                magicList.setVisibility(View.GONE);
                hideFilterSelector();
                //show hide filter config dropdown
                if (!isFilterConfigShown()) {
                    showFilterConfig();
                } else {
                    hideFilterConfig();
                }
                break;
            // The text and sticker buttons turn drawing off on the brush view that is attached, so
            // the next brush choice still removes it.
            case R.id.text:
                if (brushView == null)
                    brushView = new MagicBrushView(this);
                brushView.setIs_touch("false");
                showTextEditor();
                magicList.setVisibility(View.GONE);
                break;
            case R.id.sticker:
                if (brushView == null)
                    brushView = new MagicBrushView(this);
                brushView.setIs_touch("false");
                showStickerDialog();
                magicList.setVisibility(View.GONE);
                hideFilterSelector();
                hideFilterConfig();

                break;
            case R.id.openPictureBtn:
                hideFilterConfig();
                hideFilterSelector();
                // The gallery result comes back in onActivityResult with request code 1.
                openGallery();
                break;
            case R.id.openCameraBtn:
                //show hide opencamera selector
                hideFilterConfig();
                hideFilterSelector();
                openCamera();
                break;
        }
    }

    // Does nothing until a filter is current, so the capture button has no effect before one is
    // chosen. Otherwise the visible fragment, checked camera first, captures the filtered frame
    // and hands it to saveCallback, which goes on to saveEditedPicture.
    private void saveCurrentPicture() {
        if (filterManager.getCurrentFilter() != null) {
            if (cameraFragment.isVisible()) {
                cameraFragment.capturePicture(saveCallback);
            } else {
                photoFragment.capturePicture(saveCallback);
            }
        }
    }

    // Clears the list first, so opening the editor again does not repeat entries. Each name is an
    // asset path given to Typeface.createFromAsset, and a grid position maps to the same list
    // index. Asset lookup is case sensitive, so the mixed .ttf and .TTF endings must match the
    // file names.
    private void loadFontNames() {

        fontFiles.clear();

        fontFiles.add("font1.ttf");
        fontFiles.add("font2.ttf");
        fontFiles.add("font3.ttf");
        fontFiles.add("font4.TTF");
        fontFiles.add("font5.ttf");
        fontFiles.add("font6.TTF");
        fontFiles.add("font7.ttf");
        fontFiles.add("font8.ttf");
        fontFiles.add("font9.ttf");
        fontFiles.add("font10.TTF");
        fontFiles.add("font11.ttf");
        fontFiles.add("font12.ttf");
        fontFiles.add("font14.TTF");
        fontFiles.add("font16.TTF");
        fontFiles.add("font17.ttf");
        fontFiles.add("font18.ttf");
        fontFiles.add("font19.ttf");
        fontFiles.add("font20.ttf");
        fontFiles.add("font21.ttf");


    }

    // Opens a full-screen dialog where the user types text and picks a font, colour and alignment.
    // Done renders the styled text into a bitmap, trims its transparent border and adds it to
    // mainFrame as a new TextStickerView, which becomes the active one.
    protected void showTextEditor() {

        final Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.text_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open as the dialog starts, so typing can begin at once.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


        // Font and colour go back to the default and white on each open, whatever the last text
        // used.
        typeface = Typeface.DEFAULT;
        textColor = Color.WHITE;
        // Off-screen TextView that receives the same font, colour and alignment choices; the
        // bitmap on Done is taken from txtEnteredText1 in the dialog layout.
        final TextView txtEnteredText = new TextView(this);
        loadFontNames();

        edtText = dialog.findViewById(R.id.edittext);
        edtText.requestFocus();

        lyfontlist = dialog.findViewById(R.id.lyfontlist);
        lyfontlist.setVisibility(View.GONE);

        gvfontlist = dialog.findViewById(R.id.gvfontlist);

        gvfontlist.setAdapter(new FontListAdapter(this, fontFiles));

        gvfontlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Loads the font from assets on each tap, using the tapped position as the
                // fontFiles index.
                typeface = Typeface.createFromAsset(MainActivity.this.getAssets(), fontFiles.get(position));

                edtText.setTypeface(typeface);
                txtEnteredText.setTypeface(typeface);
            }
        });


        lycolorlist = dialog.findViewById(R.id.lycolorlist);
        lycolorlist.setVisibility(View.GONE);

        gvcolorlist = dialog.findViewById(R.id.gvcolorlist);

        // The same list backs the adapter and each cell's background, so a cell's position gives
        // its colour.
        final ArrayList<Integer> list = buildColorList();

        ArrayAdapter<Integer> colorAdapter = new ArrayAdapter<Integer>(
                getApplicationContext(),
                android.R.layout.simple_list_item_1,
                list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView reuses convertView when one is given, so every call must set the
                // colour, the empty text and the size again.
                TextView cell = (TextView) super.getView(position, convertView, parent);
                cell.setBackgroundColor(list.get(position));
                cell.setText("");
                // The cell first gets MATCH_PARENT params, then that params object is resized to
                // colorSwatchSize, 80 pixels square by default.
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                final AbsListView.LayoutParams lp = (AbsListView.LayoutParams) cell.getLayoutParams();
                lp.width = colorSwatchSize;
                lp.height = colorSwatchSize;
                cell.setLayoutParams(lp);
                cell.requestLayout();

                return cell;
            }
        };
        gvcolorlist.setAdapter(colorAdapter);

        gvcolorlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter items are Integer colours, so the tapped item is the chosen colour
                // itself.
                textColor = (Integer) parent.getItemAtPosition(position);
                edtText.setTextColor(textColor);
                txtEnteredText.setTextColor(textColor);
            }
        });

        iv_keyboard = dialog.findViewById(R.id.iv_keyboard);
        iv_keyboard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Shows the keyboard for the text field and hides both pickers, so neither covers
                // it.
                mgr.showSoftInput(edtText, InputMethodManager.SHOW_FORCED);
                lyfontlist.setVisibility(View.GONE);
                lycolorlist.setVisibility(View.GONE);
            }
        });

        iv_fontstyle = dialog.findViewById(R.id.iv_fontstyle);
        iv_fontstyle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lyfontlist.setVisibility(View.VISIBLE);
                lycolorlist.setVisibility(View.GONE);
                //hide keyboard if it is already open
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(edtText.getWindowToken(), 0);
            }
        });

        iv_color = dialog.findViewById(R.id.iv_color);
        iv_color.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide keyboard if it is already open
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(edtText.getWindowToken(), 0);
                lycolorlist.setVisibility(View.VISIBLE);
                lyfontlist.setVisibility(View.GONE);
            }
        });

        iv_gravity = dialog.findViewById(R.id.iv_gravity);
        iv_gravity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap advances the cycle, and the icon shows the alignment just applied: 0
                // moves to right, 1 to left and 2 back to centre. Both text views get the same
                // gravity.
                if (gravityState == 0) {
                    gravityState = 1;
                    iv_gravity.setImageDrawable(getResources().getDrawable(R.drawable.ic_align_right));

                    edtText.setGravity(Gravity.RIGHT);
                    txtEnteredText.setGravity(Gravity.RIGHT);

                } else if (gravityState == 1) {

                    iv_gravity.setImageDrawable(getResources().getDrawable(R.drawable.ic_align_left));

                    edtText.setGravity(Gravity.LEFT);
                    txtEnteredText.setGravity(Gravity.LEFT);
                    gravityState = 2;

                } else if (gravityState == 2) {
                    gravityState = 0;
                    iv_gravity.setImageDrawable(getResources().getDrawable(R.drawable.ic_aligncenter));

                    edtText.setGravity(Gravity.CENTER);
                    txtEnteredText.setGravity(Gravity.CENTER);
                }
            }
        });


        iv_done = dialog.findViewById(R.id.iv_done);
        // TextView in the dialog layout that carries the final text; on Done it is styled and
        // copied into a bitmap.
        final TextView txtEnteredText1 = dialog.findViewById(R.id.txtEnteredText);


        iv_done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // matches("") is true only for an empty string, so text made of spaces passes this
                // check.
                if (edtText.getText().toString().matches("")) {
                    Toast.makeText(MainActivity.this, "Please enter text First", Toast.LENGTH_SHORT).show();
                } else {

                    //hide keyboard if it is already open
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    String enterStr = edtText.getText().toString();

                    if (!enterStr.isEmpty()) {
                        // Styling is copied onto txtEnteredText1 before its bitmap is taken,
                        // because getViewBitmap copies what the view draws.
                        txtEnteredText1.setText(enterStr);
                        txtEnteredText1.setTypeface(typeface);
                        txtEnteredText1.setTextColor(textColor);
                        txtEnteredText1.setGravity(edtText.getGravity());
                        // The text bitmap goes into a new ImageView that has never been measured,
                        // so captureView measures it and lays it out at the origin before drawing
                        // it. trimTransparent then crops the result to its visible pixels, or
                        // gives null if none are visible.
                        final ImageView newView = new ImageView(MainActivity.this);
                        final Bitmap bitmap = getViewBitmap(txtEnteredText1);
                        newView.setImageBitmap(bitmap);
                        PendingBitmap.pending = captureView(newView);
                        PendingBitmap.pending = trimTransparent(PendingBitmap.pending);
                        imm.hideSoftInputFromWindow(edtText.getWindowToken(), 0);
                    } else {
                        Toast.makeText(MainActivity.this, "text empty", Toast.LENGTH_SHORT).show();
                    }

                    // Each Done adds a new sticker; earlier ones stay in mainFrame and
                    // overlayViews.
                    final TextStickerView textStickerView = new TextStickerView(MainActivity.this);
                    textStickerView.setBitmap(PendingBitmap.pending);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                    // The sticker view fills mainFrame, centred.
                    mainFrame.addView(textStickerView, lp);
                    overlayViews.add(textStickerView);
                    // Makes the new sticker the only text sticker in edit mode.
                    setActiveText(textStickerView);
                    textStickerView.setOperationListener(new TextStickerView.TextOperationListener() {
                        @Override
                        public void onDeleteClick() {
                            // Delete drops the sticker from both overlayViews and mainFrame, so
                            // neither keeps a reference to it.
                            overlayViews.remove(textStickerView);
                            mainFrame.removeView(textStickerView);
                        }

                        @Override
                        public void onEdit(TextStickerView textStickerView) {
                            // A tap on another text sticker moves edit mode to it and takes edit
                            // mode off the active image sticker.
                            activeTextView.setInEdit(false);
                            activeTextView = textStickerView;
                            activeTextView.setInEdit(true);
                            if (activeStickerView != null) {
                                activeStickerView.setInEdit(false);
                            }
                        }

                        @Override
                        public void onTop(TextStickerView textStickerView) {
                            // Moves the view to the end of overlayViews only; this code does not
                            // reorder mainFrame's children.
                            int pos = overlayViews.indexOf(textStickerView);
                            if (pos != (overlayViews.size() - 1)) {
                                overlayViews.add(overlayViews.remove(pos));
                            }
                        }
                    });
                    // The dialog closes only on this path; the empty-text toast keeps it open.
                    dialog.dismiss();

                }


            }
        });

        dialog.show();
        // After show(), the current window params are copied and widened to fill the screen in
        // both directions.
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);


    }


    // Keeps one text sticker in edit mode: the previous one leaves edit mode before the new one
    // enters it.
    private void setActiveText(TextStickerView textStickerView) {
        if (activeTextView != null) {
            activeTextView.setInEdit(false);
        }
        activeTextView = textStickerView;
        textStickerView.setInEdit(true);
    }

    /**
     * Pixel untuk memeriksa transparasi pada bagian bitmap
     */
    Bitmap trimTransparent(Bitmap srcImage) {

        // The bounds start inverted, with first at the full size and last at -1, so the first
        // visible pixel sets all four. The scan reads every pixel with getPixel, so its cost grows
        // with width times height.
        int lastX = -1, lastY = -1;
        int firstX = srcImage.getWidth(), firstY = srcImage.getHeight();
        for (int y = 0; y < srcImage.getHeight(); y++) {
            for (int x = 0; x < srcImage.getWidth(); x++) {
                // Alpha is the top byte of the ARGB int: 0x80FF0000 shifted right by 24 and masked
                // with 255 gives 128.
                int alpha = (srcImage.getPixel(x, y) >> 24) & 255;
                if (alpha > 0) {   // pixel is not 100% transparent
                    if (x < firstX)
                        firstX = x;
                    if (x > lastX)
                        lastX = x;
                    if (y < firstY)
                        firstY = y;
                    if (y > lastY)
                        lastY = y;

                }
            }
        }

        // Bounds are inclusive, so visible columns 3 to 7 give 7 - 3 + 1 = 5 pixels. With no
        // visible pixel, lastX stays -1 and firstX stays at the width, so newWidth is at most
        // zero and callers get null.
        int newWidth = lastX - firstX + 1;
        int newHeight = lastY - firstY + 1;
        // no visible pixel found
        if (newWidth <= 0 || newHeight <= 0) return null;
        return Bitmap.createBitmap(srcImage, firstX, firstY, newWidth, newHeight);
    }

    // Shared by all captureView calls. Each call replaces it with a new bitmap, so the next call
    // does not overwrite a bitmap already returned.
    private static Bitmap measureBitmap;
    private static Canvas measureCanvas;

    // Renders a view into a new ARGB_8888 bitmap. A view with no measured height has not been
    // through layout, so it is measured and laid out at the origin at its own size first.
    // Otherwise it draws at its current width and height. In either case, a zero width or height
    // makes createBitmap throw.
    public static Bitmap captureView(View v) {
        if (v.getMeasuredHeight() <= 0) {
            v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            measureBitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            measureCanvas = new Canvas(measureBitmap);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(measureCanvas);
        } else {
            measureBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            measureCanvas = new Canvas(measureBitmap);
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.draw(measureCanvas);
        }

        return measureBitmap;
    }

    // Builds the text colour palette in grid order: 19 hues at full saturation, then 19 hues at
    // three pastel saturations, then 19 hues at two lower values, then greys.
    public static ArrayList<Integer> buildColorList() {
        ArrayList<Integer> colorsList = new ArrayList<>();

        final float adjBrightness = 1f;

        // top pure colors range
        for (int i = 0, angle = 0; i <= 360; i = i + 20, angle = i % 360) {
            final float adjSaturation = 1f;
            colorsList.add(toHsvColor(angle, adjSaturation, adjBrightness));
        }

        // PASTEL CHANGING COLORS
        for (int i = 0, angle = 0; i <= 360; i = i + 20, angle = i % 360) {

            // Three pastel steps per hue, at saturation 0.25, 0.5 and 0.75, so this loop adds 57
            // colours.
            final float adjSaturation = 0.25f;
            colorsList.add(toHsvColor(angle, adjSaturation, adjBrightness));

            final float adjSaturation1 = 0.5f;
            colorsList.add(toHsvColor(angle, adjSaturation1, adjBrightness));

            final float adjSaturation2 = 0.75f;
            colorsList.add(toHsvColor(angle, adjSaturation2, adjBrightness));
        }

        // SPECTRUM CHANGING COLORS
        for (int i = 0, angle = 0; i <= 360; i = i + 20, angle = i % 360) {

            final float adjSaturation = 1f;
            final float adjBrightness1 = 0.5f;
            // Full saturation at values 0.5 and 0.75, giving 38 colours.
            colorsList.add(toHsvColor(angle, adjSaturation, adjBrightness1));

            final float adjBrightness2 = 0.75f;
            colorsList.add(toHsvColor(angle, adjSaturation, adjBrightness2));
        }

        // BLACK <-> WHITE colors
        for (float adj_hsvValue_0to1 = 0.0f; adj_hsvValue_0to1 <= 1.0f; adj_hsvValue_0to1 += 0.1f) {
            float adjSaturation = 0.0f;
            colorsList.add(toHsvColor(0, adjSaturation, adj_hsvValue_0to1));
        }
        return colorsList;
    }

    /**
     * @param hsv0to360         hue
     * @param hsvSaturation0to1 saturation
     * @param hsvValue0to1      value
     * @return opaque color
     */
    public static int toHsvColor(float hsv0to360, float hsvSaturation0to1, float hsvValue0to1) {
        // Alpha 255 makes every colour opaque.
        return Color.HSVToColor(255, new float[]{hsv0to360, hsvSaturation0to1, hsvValue0to1});
    }

    // Copies what the view last drew through its drawing cache. The copy is made before the cache
    // is turned off, so releasing the cache does not affect the result.
    private Bitmap getViewBitmap(View v) {

        v.setDrawingCacheEnabled(true);
        Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            bmp.setConfig(Bitmap.Config.ARGB_8888);
        v.setDrawingCacheEnabled(false);
        int heightbmp = bmp.getHeight();
        int widthbmp = bmp.getWidth();
        int left_trim = widthbmp;
        int right_trim = widthbmp;
        int top_trim = heightbmp;
        int bottom_trim = heightbmp;

        for (int i = 0; i < widthbmp; i++) {
            for (int j = 0; j < heightbmp; j++) {
                if (bmp.getPixel(i, j) != Color.TRANSPARENT) {
                    if (i < left_trim)
                        left_trim = i;

                    if (widthbmp - i < right_trim)
                        right_trim = widthbmp - i;

                    if (j < top_trim)
                        top_trim = j;

                    if (heightbmp - j < bottom_trim)
                        bottom_trim = heightbmp - j;
                }
            }
        }
        Log.d("Trimed bitmap", "left:" + left_trim + " right:" + right_trim + " top:" + top_trim + " bottom:" + bottom_trim);

        return bmp;
    }


    // On Android 6 and later, asks for camera and external storage together with request code 2
    // when either is missing. Case 2 of onRequestPermissionsResult handles the answer and may call
    // this again from its rationale dialog.
    public void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //for android 6+

            String[] permissions = {
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

            if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 2);
            }
        }
    }

    // Returns the listener's two-state value, Configuration.ORIENTATION_PORTRAIT or
    // ORIENTATION_LANDSCAPE.
    public int getOrientation() {
        return this.orientation;
    }

    //show captured/selected picture
    private void showFilterPreview(String path) {
        // filterManager is reset on every picture change, before the new source shows.
        filterManager.reset();
        // The first picture replaces the camera in filterViewer, with the path passed as the
        // pictureFilePath argument. When the photo fragment already shows, it only loads the new
        // path. The capture button then shows the save icon and the camera button the open-camera
        // icon.
        if (!photoFragment.isVisible()) {
            Bundle args = new Bundle();
            //image url path
            args.putString("pictureFilePath", path);
            photoFragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.filterViewer, photoFragment).commit();
            capturePictureBtn.setImageResource(R.drawable.save);
            openCameraBtn.setImageResource(R.drawable.btn_opencamera);
        } else {
            photoFragment.loadPicture(path);
        }
    }

    //opencamera click
    private void openCamera() {
        // The first tap after a picture puts the camera back and resets the filter. Once the
        // camera shows, further taps switch cameras, and a false result from switchCamera shows a
        // message instead.
        if (!cameraFragment.isVisible()) {
            filterManager.reset();
            getFragmentManager().beginTransaction().replace(R.id.filterViewer, cameraFragment).commit();
            capturePictureBtn.setImageResource(R.drawable.icon_btn_camera);
            openCameraBtn.setImageResource(R.drawable.btn_switchcamera);
        } else {
            if (!cameraFragment.switchCamera()) {
                showMessage("Front camera not detected");
            }
        }
    }

    //openGallery click
    private void openGallery() {
        // Create intent to Open Image applications like Gallery, Google Photos
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Start the Intent
        galleryIntent.setType("image/*");
        // Request code 1 sends the pick to loadPictureFromUri in onActivityResult.
        startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), 1);
    }

    //handle result of picture selection from gallery and of the share screen
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            //preview selected picture from gallery
            if (requestCode == 1) {
                loadPictureFromUri(data.getData());
            }
            if (requestCode == 20) {
                // Code 20 is the share screen started by saveEditedPicture. When it returns ToHome
                // as true, this screen passes the same flag back to its own caller and closes.
                boolean isNewStart = data.getExtras().getBoolean("ToHome");
                if (isNewStart) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("ToHome", true);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        }
    }

    // Resolves the picked content URI to a file path through the MediaStore DATA column and stores
    // it in the static picturePath before previewing. pictureLoaded is set first, whatever the
    // query returns. Without a path the preview stays as it is.
    private void loadPictureFromUri(Uri uri) {
        pictureLoaded = true;
        //path of picture selected
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        // Get the cursor, closed even when reading it throws
        try (Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null)) {
            // Move to first row. A provider may give no cursor, no row or no DATA column.
            picturePath = null;
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) >= 0) {
                //image url path
                picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            }
        }
        if (picturePath == null) {
            Toast.makeText(getApplicationContext(), "Error: Unable to open picture", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d("MainActivity", "Picture picked- " + picturePath);
        //preview picture on screen
        showFilterPreview(picturePath);
    }

    //show filter selection panel
    private void showFilterSelector() {
        // The isVisible check keeps the same fragment instance from being added twice; the button
        // icon switches to the open state.
        if (!filterSelectorFragment.isVisible()) {
            selectFilterBtn.setImageResource(R.drawable.icon_btn_filters_on);
            getFragmentManager().beginTransaction().add(R.id.filterSelectorPanel, filterSelectorFragment).commit();
            Log.d("MainActivity", "filter selector opened");
        }
    }

    //hide filter selection panel
    private void hideFilterSelector() {
        // Only a visible selector is removed, and the icon goes back to the off state.
        if (filterSelectorFragment.isVisible()) {
            selectFilterBtn.setImageResource(R.drawable.icon_btn_filters_off);
            getFragmentManager().beginTransaction().remove(filterSelectorFragment).commit();
            Log.d("MainActivity", "filter selector closed");
        }
    }

    //filter selection callback
    @Override
    public void onFilterSelected(Filter filter) {
        //if not the same filter selected then refresh preview
        if (filterManager.getCurrentFilter() == null || filter != filterManager.getCurrentFilter().getFilter()) {
            filterManager.setCurrentFilter(filter);
            Log.d("MainActivity", "current filter set to " + filter.toString());
            if (photoFragment.isVisible()) {
                photoFragment.refreshPreview();
            }

            showMessage(filter.toString());
        }
    }

    //returns false if filter config fragment is not created or filter parameter selector panel is not open
    private boolean isFilterConfigShown() {
        // filterConfigFragment stays null until the config panel first opens, so the null check
        // comes before isVisible.
        if (filterConfigFragment != null && filterConfigFragment.isVisible()) {
            return true;
        }
        return false;
    }

    //show filter parameter selector panel
    private void showFilterConfig() {
        // Opens only when a filter is current. A new fragment is made each time and given the
        // current filter, so the panel edits whichever filter is current when it opens.
        if (filterManager.getCurrentFilter() != null && !isFilterConfigShown()) {
            filterConfigFragment = new FilterConfigFragment();
            filterConfigFragment.setFilter(filterManager.getCurrentFilter());
            configFilterBtn.setImageResource(R.drawable.icon_btn_settings_on);
            getFragmentManager().beginTransaction().add(R.id.filterConfigPanel, filterConfigFragment).commit();
            Log.d("MainActivity", "filter config opened");
        }
    }

    //hide filter parameter selector panel
    private void hideFilterConfig() {
        if (isFilterConfigShown()) {
            configFilterBtn.setImageResource(R.drawable.icon_btn_settings_off);
            // Removal uses the same fragment instance; the next open builds a new one.
            getFragmentManager().beginTransaction().remove(filterConfigFragment).commit();
            Log.d("MainActivity", "filter config closed");
        }
    }

    //callback to refresh the photo preview
    @Override
    public void refreshFilterPreview() {
        // Only the photo fragment is redrawn here; a camera preview is left as it is.
        if (photoFragment.isVisible()) {
            photoFragment.refreshPreview();
        }
    }

    /*
        Save Edited Image
     */
    private void saveEditedPicture(Bitmap filteredImage) {

        // Copies mainFrame with all its stickers and text, draws the copy over the filtered
        // picture, writes the result to storage and opens the share screen with request code 20.
        // Any exception along the way, including a failed write rethrown by saveBitmapToStorage,
        // shows a single error toast and skips the share screen.
        try {
            capturedBitmap = getViewBitmap(mainFrame);
            Bitmap overlaybitmap = overlayBitmaps(filteredImage, capturedBitmap);
            saveBitmapToStorage(overlaybitmap);
            Intent intent = new Intent(this, ShareActivity.class);
            startActivityForResult(intent, 20);
            showMessage("Picture Saved");
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error: Unable to save picture", Toast.LENGTH_SHORT).show();
        }
    }

    /*
            Overlay Sticker on Image
     */
    private Bitmap overlayBitmaps(Bitmap background, Bitmap overlay) {
        // The result has the background's size and config. The overlay is drawn unscaled at the
        // top-left corner, so only the part of it that fits inside the background appears.
        Bitmap bmOverlay = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(background, new Matrix(), null);
        canvas.drawBitmap(overlay, new Matrix(), null);
        return bmOverlay;
    }

    /*
        Save bitmap
     */
    private void saveBitmapToStorage(final Bitmap bitmap) {
        // Stored in the static resultBitmap before writing, so it is set even when the write
        // fails. A failed write is thrown on to saveEditedPicture, which then opens no share screen.
        resultBitmap = bitmap;
        Log.v("TAG", "saveImageInCache is called");
        // Pictures go into a folder named by StorageConfig.folderName at the root of external
        // storage. mkdirs creates the folder when it is missing and does nothing when it exists.
        File direct = Environment.getExternalStorageDirectory();
        File dir = new File(direct.getAbsolutePath() + "/" + StorageConfig.folderName);
        dir.mkdirs();
        // File names carry the time to the second, so two saves in the same second get the same
        // name, and the second write replaces the first file.
        String imgname = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpeg";
        File file = new File(dir, imgname);
        file.renameTo(file);
        String cacheUri = "file://" + direct.getAbsolutePath() + "/" + StorageConfig.folderName + "/" + imgname;
        // savedPicturePath is public and static, so the full path of the last save stays readable
        // after this method returns.
        savedPicturePath = direct.getAbsolutePath() + "/" + StorageConfig.folderName + "/" + imgname;
        Log.d("cache uri=", cacheUri);
        OutputStream out;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 100. JPEG keeps no alpha, so transparent areas are not stored as
            // transparent.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // The stream is flushed and closed before the media scan broadcast, so the file is
            // complete when it is indexed.
            out.flush();
            out.close();
            // Asks the media scanner to index the saved file so it shows up in galleries.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            Toast.makeText(getApplicationContext(), "Image is Saved", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    //show info/warning
    private void showMessage(String msg) {
        // Shows msg at full opacity and makes it invisible by alpha about one second later; the
        // text stays in place.
        messageView.setText(msg);
        messageView.setAlpha(1);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer runs its task on a background thread, ended here after its one task. The
                // alpha change is posted to uiHandler, created on the main thread in onCreate,
                // because views may only be changed there.
                timer.cancel();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        messageView.setAlpha(0);
                    }
                });
            }
        }, 1000);
    }

    //detect phone roataion to left
    @SuppressWarnings("all")
    private boolean isRotatedLeft(int orientation) {
        // True for 260 to 280 degrees inclusive, for example 265. The listener's unknown value,
        // -1, matches neither this check nor isRotatedRight.
        if (orientation >= 270 - 10 && orientation <= 270 + 10) {
            return true;
        }
        return false;
    }

    //detect phone roataion to right
    @SuppressWarnings("all")
    private boolean isRotatedRight(int orientation) {
        // Matches 350 to 360 and 0 to 10: upright.
        return (orientation >= 350 && orientation <= 360) || (orientation >= 0 && orientation <= 10);
    }

    // Decodes the texture drawable, converts it with OpenCV to an RGBA Mat and then to one-channel
    // grey, and passes the grey Mat's native address to Native.setSketchTexture. Only the address
    // is passed, not the Java object.
    private void loadSketchTexture(Resources resources, int resId) {


        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        // bitmapToMat fills four 8-bit channels, matching CV_8UC4, with rows set to the bitmap
        // height and columns to its width.
        Mat mat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
        Utils.bitmapToMat(bitmap, mat);
        Mat matGray = new Mat(mat.size(), CvType.CV_8UC1);
        Imgproc.cvtColor(mat, matGray, Imgproc.COLOR_RGBA2GRAY);
        Native.setSketchTexture(matGray.getNativeObjAddr());

    }

    @Override
    public void onBackPressed() {
        // The brush and sticker lists are hidden and the activity finished after the default back
        // handling.
        super.onBackPressed();
        magicList.setVisibility(View.GONE);
        horizontalStickerListView.setVisibility(View.GONE);
        finish();
    }


    // Field initialisers run before the constructor body, so this listener exists before onCreate
    // installs the touch handlers that call it. It takes both the active image sticker and the
    // active text sticker out of edit mode.
    EditStateListener editStateListener = new EditStateListener() {
        @Override
        public void exitEditMode() {
            if (activeStickerView != null) {
                activeStickerView.setInEdit(false);
            }
            if (activeTextView != null) {
                activeTextView.setInEdit(false);
            }
        }
    };

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // Both permissions start as granted, and only answers present in the results
                // overwrite them, so a permission missing from the results counts as granted.
                // Empty results, from an interrupted request, skip the check.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with both permissions
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // Fill with actual results from user
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        // permissions and grantResults are parallel arrays, so index i pairs a
                        // permission name with its answer.
                        perms.put(permissions[i], grantResults[i]);
                    }
                    // Check for both permissions
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("MainActivity", "sms & location services permission granted");
                    } else {
                        Log.d("MainActivity", "Some permissions are not granted ask again ");
                        //permission is denied but may be asked again, so explain the usage of permission
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showConfirmDialog("SMS and Location Services Permission required for this app",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    requestStoragePermissions();
                                                    break;
                                            }
                                        }
                                    });
                        }
                        //permission is denied (and never ask again is checked)
                        else {
                            // Neither permission can be asked for again, so the user is only told
                            // to use the settings.
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            break;


            // Code 5 is the storage request made from the capture button. A grant saves right
            // away. A denial of WRITE_EXTERNAL_STORAGE asks once for READ_EXTERNAL_STORAGE with
            // the same code, so granting that one also leads to saveCurrentPicture. An
            // interrupted request, with empty results, does nothing, as in case 2.
            case 5: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveCurrentPicture();
                } else if (grantResults.length > 0 && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, storageRequestCode);
                    }

                }
            }
        }
    }

    // Both buttons share okListener, which tells them apart by its which argument.
    private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }


    //sticker picker dialog
    public void showStickerDialog() {

        // Opens a picker with four category buttons over one grid. Each category tap clears
        // stickerResIds, refills it and sets a new adapter on it. Picking a sticker adds an
        // ImageStickerView to mainFrame, makes it the active sticker and closes the dialog.
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_SWIPE_TO_DISMISS);
        dialog.setContentView(R.layout.sticker_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);

        ImageView diback = dialog.findViewById(R.id.back_dialog);
        diback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final ImageView c1 = dialog.findViewById(R.id.c1);
        final ImageView c2 = dialog.findViewById(R.id.c2);
        final ImageView c3 = dialog.findViewById(R.id.c3);
        final ImageView c4 = dialog.findViewById(R.id.c4);


        // A new list on each open, starting with the default set loaded just below.
        stickerResIds = new ArrayList<>();

        final GridView stickerGrid = dialog.findViewById(R.id.gridStickerList);
        loadDefaultStickers();
        stickerAdapter = new StickerAdapter(this, stickerResIds);//stickerResIds holds drawable ids of stickers.
        stickerGrid.setAdapter(stickerAdapter);

        c1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing before loading keeps categories from piling up, since the load methods
                // only append.
                stickerResIds.clear();
                loadDefaultStickers();
                stickerAdapter = new StickerAdapter(MainActivity.this, stickerResIds);
                stickerGrid.setAdapter(stickerAdapter);
            }
        });
        c2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerResIds.clear();
                loadClipartStickers();
                stickerAdapter = new StickerAdapter(MainActivity.this, stickerResIds);
                stickerGrid.setAdapter(stickerAdapter);
            }
        });
        c3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerResIds.clear();
                loadAnimalStickers();
                stickerAdapter = new StickerAdapter(MainActivity.this, stickerResIds);
                stickerGrid.setAdapter(stickerAdapter);
            }
        });
        c4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerResIds.clear();
                loadGreetingStickers();
                stickerAdapter = new StickerAdapter(MainActivity.this, stickerResIds);
                stickerGrid.setAdapter(stickerAdapter);
            }
        });


        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ImageStickerView imageStickerView = new ImageStickerView(MainActivity.this);
                // The position is looked up in stickerResIds, the list the current adapter was
                // built on, so the list must not be cleared before this lookup.
                selectedStickerRes = stickerResIds.get(position);
                imageStickerView.setImageResource(selectedStickerRes);
                imageStickerView.setOperationListener(new ImageStickerView.StickerOperationListener() {
                    @Override
                    public void onDeleteClick() {
                        overlayViews.remove(imageStickerView);
                        mainFrame.removeView(imageStickerView);
                    }

                    @Override
                    public void onEdit(ImageStickerView imageStickerView) {
                        // Moves edit mode to the tapped image sticker and takes it off the active
                        // text sticker.
                        activeStickerView.setInEdit(false);
                        activeStickerView = imageStickerView;
                        activeStickerView.setInEdit(true);
                        if (activeTextView != null) {
                            activeTextView.setInEdit(false);
                        }
                    }

                    @Override
                    public void onTop(ImageStickerView imageStickerView) {
                        int pos = overlayViews.indexOf(imageStickerView);
                        if (pos != (overlayViews.size() - 1)) {
                            overlayViews.add(overlayViews.remove(pos));
                        }


                    }
                });
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                // addView with lp replaces these 250 by 250 params, so the sticker view is laid
                // out to fill mainFrame, centred.
                imageStickerView.setLayoutParams(new FrameLayout.LayoutParams(250, 250, Gravity.CENTER));

                mainFrame.addView(imageStickerView, lp);
                overlayViews.add(imageStickerView);
                setActiveSticker(imageStickerView);
                // The list is emptied after the pick; the next dialog builds a new one.
                stickerResIds.clear();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // Keeps one image sticker in edit mode: the previous one leaves edit mode before the new one
    // enters it.
    private void setActiveSticker(ImageStickerView imageStickerView) {
        if (activeStickerView != null) {
            activeStickerView.setInEdit(false);
        }
        activeStickerView = imageStickerView;
        imageStickerView.setInEdit(true);
    }


    // Appends the twenty default sticker drawables; callers clear the list first when switching
    // categories.
    private void loadDefaultStickers() {
        stickerResIds.add(R.drawable.a1);
        stickerResIds.add(R.drawable.a2);
        stickerResIds.add(R.drawable.a3);
        stickerResIds.add(R.drawable.a4);
        stickerResIds.add(R.drawable.a5);
        stickerResIds.add(R.drawable.a6);
        stickerResIds.add(R.drawable.a7);
        stickerResIds.add(R.drawable.a8);
        stickerResIds.add(R.drawable.a9);
        stickerResIds.add(R.drawable.a10);
        stickerResIds.add(R.drawable.a11);
        stickerResIds.add(R.drawable.a12);
        stickerResIds.add(R.drawable.a13);
        stickerResIds.add(R.drawable.a14);
        stickerResIds.add(R.drawable.a15);
        stickerResIds.add(R.drawable.a16);
        stickerResIds.add(R.drawable.a17);
        stickerResIds.add(R.drawable.a18);
        stickerResIds.add(R.drawable.a19);
        stickerResIds.add(R.drawable.a20);

    }


    // Appends twenty clipart drawables in order, so grid position n shows clipart n + 1.
    private void loadClipartStickers() {
        stickerResIds.add(R.drawable.clipart_1);
        stickerResIds.add(R.drawable.clipart_2);
        stickerResIds.add(R.drawable.clipart_3);
        stickerResIds.add(R.drawable.clipart_4);
        stickerResIds.add(R.drawable.clipart_5);
        stickerResIds.add(R.drawable.clipart_6);
        stickerResIds.add(R.drawable.clipart_7);
        stickerResIds.add(R.drawable.clipart_8);
        stickerResIds.add(R.drawable.clipart_9);
        stickerResIds.add(R.drawable.clipart_10);
        stickerResIds.add(R.drawable.clipart_11);
        stickerResIds.add(R.drawable.clipart_12);
        stickerResIds.add(R.drawable.clipart_13);
        stickerResIds.add(R.drawable.clipart_14);
        stickerResIds.add(R.drawable.clipart_15);
        stickerResIds.add(R.drawable.clipart_16);
        stickerResIds.add(R.drawable.clipart_17);
        stickerResIds.add(R.drawable.clipart_18);
        stickerResIds.add(R.drawable.clipart_19);
        stickerResIds.add(R.drawable.clipart_20);

    }

    // Appends seventeen animal drawables, so this category's grid has seventeen cells.
    private void loadAnimalStickers() {
        stickerResIds.add(R.drawable.animal_1);
        stickerResIds.add(R.drawable.animal_2);
        stickerResIds.add(R.drawable.animal_3);
        stickerResIds.add(R.drawable.animal_4);
        stickerResIds.add(R.drawable.animal_5);
        stickerResIds.add(R.drawable.animal_6);
        stickerResIds.add(R.drawable.animal_7);
        stickerResIds.add(R.drawable.animal_8);
        stickerResIds.add(R.drawable.animal_9);
        stickerResIds.add(R.drawable.animal_10);
        stickerResIds.add(R.drawable.animal_11);
        stickerResIds.add(R.drawable.animal_12);
        stickerResIds.add(R.drawable.animal_13);
        stickerResIds.add(R.drawable.animal_14);
        stickerResIds.add(R.drawable.animal_15);
        stickerResIds.add(R.drawable.animal_16);
        stickerResIds.add(R.drawable.animal_17);
    }


    // Appends twenty drawables for the fourth category button, in numbered order.
    private void loadGreetingStickers() {
        stickerResIds.add(R.drawable.hello_1);
        stickerResIds.add(R.drawable.hello_2);
        stickerResIds.add(R.drawable.hello_3);
        stickerResIds.add(R.drawable.hello_4);
        stickerResIds.add(R.drawable.hello_5);
        stickerResIds.add(R.drawable.hello_6);
        stickerResIds.add(R.drawable.hello_7);
        stickerResIds.add(R.drawable.hello_8);
        stickerResIds.add(R.drawable.hello_9);
        stickerResIds.add(R.drawable.hello_10);
        stickerResIds.add(R.drawable.hello_11);
        stickerResIds.add(R.drawable.hello_12);
        stickerResIds.add(R.drawable.hello_13);
        stickerResIds.add(R.drawable.hello_14);
        stickerResIds.add(R.drawable.hello_15);
        stickerResIds.add(R.drawable.hello_16);
        stickerResIds.add(R.drawable.hello_17);
        stickerResIds.add(R.drawable.hello_18);
        stickerResIds.add(R.drawable.hello_19);
        stickerResIds.add(R.drawable.hello_20);
    }

    // Runs on each tap of the magic brush button. It looks the views up again, rebuilds the icon
    // list and replaces the adapter and the item listener.
    private void setupMagicBrushes() {
        fl_Magic_Brush_Container = findViewById(R.id.fl_Magic_Brush_Container);
        // A tap on the brush area takes stickers out of edit mode, as taps on mainFrame do.
        fl_Magic_Brush_Container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editStateListener.exitEditMode();
            }
        });
        magic_image = findViewById(R.id.magic_image);

        loadMagicBrushIcons();
        // The adapter is rebuilt from a fresh icon list each time; the list position is the brush
        // index.
        magicBrushAdapter = new MagicBrushAdapter(this, magicResIds);
        magicList.setAdapter(magicBrushAdapter);
        magicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Marks the tapped icon as selected and redraws the list, then stores the index
                // for the branches below.
                magicBrushAdapter.setSelectedIndex(i);
                magicBrushAdapter.notifyDataSetChanged();
                selectedMagicIndex = i;

                // The drawing counters in MagicBrushView are static, so they are reset here for
                // the new brush.
                MagicBrushView.drawCount = 0;
                MagicBrushView.stepCount = 0;

                Random rand = new Random();
                randomSeed = rand.nextInt();
                // Makes the seed non-negative: randomSeed - randomSeed * 2 equals -randomSeed, so
                // -7 becomes -7 + 14 = 7. Integer.MIN_VALUE has no positive counterpart; the int
                // overflow leaves it unchanged and negative.
                if (randomSeed < 0) {
                    randomSeed = randomSeed - (randomSeed * 2);
                }

                // Eight branches, one for each icon, share one sequence of steps and differ mainly
                // in the four drawables they decode.
                if (selectedMagicIndex == 0) {
                    // Love
                    {
                        MagicBrushView.stepCount = 0;

                        // The seed of each pick is appended to magicHistory.
                        magicHistory.add(randomSeed);

                        // The snapshot is taken before the old brush view is removed, so the
                        // strokes drawn so far are kept as a picture in magic_image.
                        magicBitmap = getViewBitmap(fl_Magic_Brush_Container);

                        magic_image.setImageBitmap(magicBitmap);
                        fl_Magic_Brush_Container.invalidate();
                        // Removing the old brush view and adding a new one at the end of the
                        // branch gives each pick a fresh drawing view.
                        fl_Magic_Brush_Container.removeView(brushView);
                        rotationMatrix.postRotate(randomAngleIndex);
                        brushView = new MagicBrushView(MainActivity.this);
                        brushBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.h2);
                        brushBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.h1);
                        brushBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.h3);
                        brushBitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.h4);
                        // Scaled to fixed squares of 70, 45, 60 and 40 pixels, whatever the
                        // drawable's own size.
                        brushBitmap1 = Bitmap.createScaledBitmap(brushBitmap1, 70, 70, true);
                        brushBitmap2 = Bitmap.createScaledBitmap(brushBitmap2, 45, 45, true);
                        brushBitmap3 = Bitmap.createScaledBitmap(brushBitmap3, 60, 60, true);
                        brushBitmap4 = Bitmap.createScaledBitmap(brushBitmap4, 40, 40, true);

                        // createBitmap with the matrix makes a rotated copy, smoothed because
                        // filter is true; the copy grows to hold the rotated square.
                        brushBitmap1 = Bitmap.createBitmap(brushBitmap1, 0, 0, brushBitmap1.getWidth(), brushBitmap1.getHeight(), rotationMatrix, true);
                        randomAngleIndex = randomInt(0, 12);
                        int angle1 = rotationAngles[randomAngleIndex];
                        // Adds 180 degrees and angle1 on top of the angles already in the matrix,
                        // so brushBitmap2's copy and brushBitmap3 turn further than brushBitmap1.
                        // brushBitmap4 also gets angle2 added.
                        rotationMatrix.postRotate(180);
                        rotationMatrix.postRotate(angle1);
                        rotatedBrushBitmap = Bitmap.createBitmap(brushBitmap2, 0, 0, brushBitmap2.getWidth(), brushBitmap2.getHeight(), rotationMatrix, true);
                        brushBitmap3 = Bitmap.createBitmap(brushBitmap3, 0, 0, brushBitmap3.getWidth(), brushBitmap3.getHeight(), rotationMatrix, true);
                        int angle2 = rotationAngles[randomInt(0, 12)];
                        rotationMatrix.postRotate(angle2);
                        brushBitmap4 = Bitmap.createBitmap(brushBitmap4, 0, 0, brushBitmap4.getWidth(), brushBitmap4.getHeight(), rotationMatrix, true);
                        rotationMatrix.postRotate(randomAngleIndex);
                    }
                    // Added last, the new brush view sits on top of the container's other
                    // children.
                    fl_Magic_Brush_Container.addView(brushView);
                } else if (selectedMagicIndex == 1) {
                    // candy
                    {
                        MagicBrushView.stepCount = 0;

                        magicHistory.add(randomSeed);
                        magicBitmap = getViewBitmap(fl_Magic_Brush_Container);
                        magic_image.setImageBitmap(magicBitmap);
                        fl_Magic_Brush_Container.invalidate();
                        fl_Magic_Brush_Container.removeView(brushView);
                        rotationMatrix.postRotate(randomAngleIndex);
                        brushView = new MagicBrushView(MainActivity.this);
                        brushBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.c1);
                        brushBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.c2);
                        brushBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.c3);
                        brushBitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.c4);
                        brushBitmap1 = Bitmap.createScaledBitmap(brushBitmap1, 70, 70, true);
                        brushBitmap2 = Bitmap.createScaledBitmap(brushBitmap2, 45, 45, true);
                        brushBitmap3 = Bitmap.createScaledBitmap(brushBitmap3, 60, 60, true);
                        brushBitmap4 = Bitmap.createScaledBitmap(brushBitmap4, 40, 40, true);

                        brushBitmap1 = Bitmap.createBitmap(brushBitmap1, 0, 0, brushBitmap1.getWidth(), brushBitmap1.getHeight(), rotationMatrix, true);
                        randomAngleIndex = randomInt(0, 12);
                        int angle1 = rotationAngles[randomAngleIndex];
                        rotationMatrix.postRotate(180);
                        rotationMatrix.postRotate(angle1);
                        rotatedBrushBitmap = Bitmap.createBitmap(brushBitmap2, 0, 0, brushBitmap2.getWidth(), brushBitmap2.getHeight(), rotationMatrix, true);
                        brushBitmap3 = Bitmap.createBitmap(brushBitmap3, 0, 0, brushBitmap3.getWidth(), brushBitmap3.getHeight(), rotationMatrix, true);
                        int angle2 = rotationAngles[randomInt(0, 12)];
                        rotationMatrix.postRotate(angle2);
                        brushBitmap4 = Bitmap.createBitmap(brushBitmap4, 0, 0, brushBitmap4.getWidth(), brushBitmap4.getHeight(), rotationMatrix, true);
                        rotationMatrix.postRotate(randomAngleIndex);
                    }

                    fl_Magic_Brush_Container.addView(brushView);
                } else if (selectedMagicIndex == 2) {
                    // Butterfly
                    {
                        MagicBrushView.stepCount = 0;

                        // Unlike the other branches, this one records no seed in magicHistory, and
                        // it draws a new randomAngleIndex before its first postRotate.
                        magicBitmap = getViewBitmap(fl_Magic_Brush_Container);
                        magic_image.setImageBitmap(magicBitmap);
                        fl_Magic_Brush_Container.invalidate();
                        fl_Magic_Brush_Container.removeView(brushView);
                        brushView = new MagicBrushView(MainActivity.this);
                        randomAngleIndex = randomInt(0, 12);
                        brushBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.but1);
                        brushBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.but2);
                        brushBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.but3);
                        brushBitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.butterflymix);
                        rotationMatrix.postRotate(randomAngleIndex);
                        brushBitmap1 = Bitmap.createScaledBitmap(brushBitmap1, 70, 70, true);
                        brushBitmap2 = Bitmap.createScaledBitmap(brushBitmap2, 45, 45, true);
                        brushBitmap3 = Bitmap.createScaledBitmap(brushBitmap3, 60, 60, true);
                        brushBitmap4 = Bitmap.createScaledBitmap(brushBitmap4, 40, 40, true);
                        brushBitmap1 = Bitmap.createBitmap(brushBitmap1, 0, 0, brushBitmap1.getWidth(), brushBitmap1.getHeight(), rotationMatrix, true);
                        randomAngleIndex = randomInt(0, 12);
                        int angle1 = rotationAngles[randomAngleIndex];
                        rotationMatrix.postRotate(180);
                        rotationMatrix.postRotate(angle1);
                        rotatedBrushBitmap = Bitmap.createBitmap(brushBitmap2, 0, 0, brushBitmap2.getWidth(), brushBitmap2.getHeight(), rotationMatrix, true);
                        brushBitmap3 = Bitmap.createBitmap(brushBitmap3, 0, 0, brushBitmap3.getWidth(), brushBitmap3.getHeight(), rotationMatrix, true);
                        int angle2 = rotationAngles[randomInt(0, 12)];
                        rotationMatrix.postRotate(angle2);
                        brushBitmap4 = Bitmap.createBitmap(brushBitmap4, 0, 0, brushBitmap4.getWidth(), brushBitmap4.getHeight(), rotationMatrix, true);
                        rotationMatrix.postRotate(randomAngleIndex);
                    }
                    fl_Magic_Brush_Container.addView(brushView);
                } else if (selectedMagicIndex == 3) {
                    // StarWhite
                    {
                        MagicBrushView.stepCount = 0;

                        magicHistory.add(randomSeed);

                        magicBitmap = getViewBitmap(fl_Magic_Brush_Container);

                        magic_image.setImageBitmap(magicBitmap);
                        fl_Magic_Brush_Container.invalidate();
                        fl_Magic_Brush_Container.removeView(brushView);
                        rotationMatrix.postRotate(randomAngleIndex);
                        brushView = new MagicBrushView(MainActivity.this);
                        brushBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.f1);
                        brushBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.f2);
                        brushBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.f3);
                        brushBitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.f4);
                        brushBitmap1 = Bitmap.createScaledBitmap(brushBitmap1, 70, 70, true);
                        brushBitmap2 = Bitmap.createScaledBitmap(brushBitmap2, 45, 45, true);
                        brushBitmap3 = Bitmap.createScaledBitmap(brushBitmap3, 60, 60, true);
                        brushBitmap4 = Bitmap.createScaledBitmap(brushBitmap4, 40, 40, true);

                        brushBitmap1 = Bitmap.createBitmap(brushBitmap1, 0, 0, brushBitmap1.getWidth(), brushBitmap1.getHeight(), rotationMatrix, true);
                        randomAngleIndex = randomInt(0, 12);
                        int angle1 = rotationAngles[randomAngleIndex];
                        rotationMatrix.postRotate(180);
                        rotationMatrix.postRotate(angle1);
                        rotatedBrushBitmap = Bitmap.createBitmap(brushBitmap2, 0, 0, brushBitmap2.getWidth(), brushBitmap2.getHeight(), rotationMatrix, true);
                        brushBitmap3 = Bitmap.createBitmap(brushBitmap3, 0, 0, brushBitmap3.getWidth(), brushBitmap3.getHeight(), rotationMatrix, true);
                        int angle2 = rotationAngles[randomInt(0, 12)];
                        rotationMatrix.postRotate(angle2);
                        brushBitmap4 = Bitmap.createBitmap(brushBitmap4, 0, 0, brushBitmap4.getWidth(), brushBitmap4.getHeight(), rotationMatrix, true);
                        rotationMatrix.postRotate(randomAngleIndex);
                    }
                    fl_Magic_Brush_Container.addView(brushView);
                } else if (selectedMagicIndex == 4) {
                    {
                        MagicBrushView.stepCount = 0;

                        magicHistory.add(randomSeed);

                        magicBitmap = getViewBitmap(fl_Magic_Brush_Container);

                        magic_image.setImageBitmap(magicBitmap);
                        fl_Magic_Brush_Container.invalidate();
                        fl_Magic_Brush_Container.removeView(brushView);
                        rotationMatrix.postRotate(randomAngleIndex);
                        brushView = new MagicBrushView(MainActivity.this);
                        brushBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.b2);
                        brushBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.b1);
                        brushBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.b3);
                        brushBitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.b4);
                        brushBitmap1 = Bitmap.createScaledBitmap(brushBitmap1, 70, 70, true);
                        brushBitmap2 = Bitmap.createScaledBitmap(brushBitmap2, 45, 45, true);
                        brushBitmap3 = Bitmap.createScaledBitmap(brushBitmap3, 60, 60, true);
                        brushBitmap4 = Bitmap.createScaledBitmap(brushBitmap4, 40, 40, true);

                        brushBitmap1 = Bitmap.createBitmap(brushBitmap1, 0, 0, brushBitmap1.getWidth(), brushBitmap1.getHeight(), rotationMatrix, true);
                        randomAngleIndex = randomInt(0, 12);
                        int angle1 = rotationAngles[randomAngleIndex];
                        rotationMatrix.postRotate(180);
                        rotationMatrix.postRotate(angle1);
                        rotatedBrushBitmap = Bitmap.createBitmap(brushBitmap2, 0, 0, brushBitmap2.getWidth(), brushBitmap2.getHeight(), rotationMatrix, true);
                        brushBitmap3 = Bitmap.createBitmap(brushBitmap3, 0, 0, brushBitmap3.getWidth(), brushBitmap3.getHeight(), rotationMatrix, true);
                        int angle2 = rotationAngles[randomInt(0, 12)];
                        rotationMatrix.postRotate(angle2);
                        brushBitmap4 = Bitmap.createBitmap(brushBitmap4, 0, 0, brushBitmap4.getWidth(), brushBitmap4.getHeight(), rotationMatrix, true);
                        rotationMatrix.postRotate(randomAngleIndex);
                    }
                    fl_Magic_Brush_Container.addView(brushView);
                } else if (selectedMagicIndex == 5) {
                    // Star
                    {
                        MagicBrushView.stepCount = 0;

                        magicHistory.add(randomSeed);

                        magicBitmap = getViewBitmap(fl_Magic_Brush_Container);

                        magic_image.setImageBitmap(magicBitmap);
                        fl_Magic_Brush_Container.invalidate();
                        fl_Magic_Brush_Container.removeView(brushView);
                        rotationMatrix.postRotate(randomAngleIndex);
                        brushView = new MagicBrushView(MainActivity.this);
                        brushBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.s1);
                        brushBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.s2);
                        brushBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.s3);
                        brushBitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.s4);
                        brushBitmap1 = Bitmap.createScaledBitmap(brushBitmap1, 70, 70, true);
                        brushBitmap2 = Bitmap.createScaledBitmap(brushBitmap2, 45, 45, true);
                        brushBitmap3 = Bitmap.createScaledBitmap(brushBitmap3, 60, 60, true);
                        brushBitmap4 = Bitmap.createScaledBitmap(brushBitmap4, 40, 40, true);

                        brushBitmap1 = Bitmap.createBitmap(brushBitmap1, 0, 0, brushBitmap1.getWidth(), brushBitmap1.getHeight(), rotationMatrix, true);
                        randomAngleIndex = randomInt(0, 12);
                        int angle1 = rotationAngles[randomAngleIndex];
                        rotationMatrix.postRotate(180);
                        rotationMatrix.postRotate(angle1);
                        rotatedBrushBitmap = Bitmap.createBitmap(brushBitmap2, 0, 0, brushBitmap2.getWidth(), brushBitmap2.getHeight(), rotationMatrix, true);
                        brushBitmap3 = Bitmap.createBitmap(brushBitmap3, 0, 0, brushBitmap3.getWidth(), brushBitmap3.getHeight(), rotationMatrix, true);
                        int angle2 = rotationAngles[randomInt(0, 12)];
                        rotationMatrix.postRotate(angle2);
                        brushBitmap4 = Bitmap.createBitmap(brushBitmap4, 0, 0, brushBitmap4.getWidth(), brushBitmap4.getHeight(), rotationMatrix, true);
                        rotationMatrix.postRotate(randomAngleIndex);
                    }
                    fl_Magic_Brush_Container.addView(brushView);
                } else if (selectedMagicIndex == 6) {
                    {
                        MagicBrushView.stepCount = 0;

                        magicHistory.add(randomSeed);

                        magicBitmap = getViewBitmap(fl_Magic_Brush_Container);

                        magic_image.setImageBitmap(magicBitmap);
                        fl_Magic_Brush_Container.invalidate();
                        fl_Magic_Brush_Container.removeView(brushView);
                        rotationMatrix.postRotate(randomAngleIndex);
                        brushView = new MagicBrushView(MainActivity.this);
                        brushBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.ss1);
                        brushBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.ss2);
                        brushBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.ss3);
                        brushBitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.ss4);
                        brushBitmap1 = Bitmap.createScaledBitmap(brushBitmap1, 70, 70, true);
                        brushBitmap2 = Bitmap.createScaledBitmap(brushBitmap2, 45, 45, true);
                        brushBitmap3 = Bitmap.createScaledBitmap(brushBitmap3, 60, 60, true);
                        brushBitmap4 = Bitmap.createScaledBitmap(brushBitmap4, 40, 40, true);

                        brushBitmap1 = Bitmap.createBitmap(brushBitmap1, 0, 0, brushBitmap1.getWidth(), brushBitmap1.getHeight(), rotationMatrix, true);
                        randomAngleIndex = randomInt(0, 12);
                        int angle1 = rotationAngles[randomAngleIndex];
                        rotationMatrix.postRotate(180);
                        rotationMatrix.postRotate(angle1);
                        rotatedBrushBitmap = Bitmap.createBitmap(brushBitmap2, 0, 0, brushBitmap2.getWidth(), brushBitmap2.getHeight(), rotationMatrix, true);
                        brushBitmap3 = Bitmap.createBitmap(brushBitmap3, 0, 0, brushBitmap3.getWidth(), brushBitmap3.getHeight(), rotationMatrix, true);
                        int angle2 = rotationAngles[randomInt(0, 12)];
                        rotationMatrix.postRotate(angle2);
                        brushBitmap4 = Bitmap.createBitmap(brushBitmap4, 0, 0, brushBitmap4.getWidth(), brushBitmap4.getHeight(), rotationMatrix, true);
                        rotationMatrix.postRotate(randomAngleIndex);
                    }
                    fl_Magic_Brush_Container.addView(brushView);
                } else if (selectedMagicIndex == 7) {
                    // Leaf
                    {


                        MagicBrushView.stepCount = 0;

                        magicHistory.add(randomSeed);

                        magicBitmap = getViewBitmap(fl_Magic_Brush_Container);

                        magic_image.setImageBitmap(magicBitmap);
                        fl_Magic_Brush_Container.invalidate();
                        fl_Magic_Brush_Container.removeView(brushView);
                        rotationMatrix.postRotate(randomAngleIndex);
                        brushView = new MagicBrushView(MainActivity.this);
                        brushBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.flower1);
                        brushBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.m2);
                        brushBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.m3);
                        brushBitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.m4);
                        brushBitmap1 = Bitmap.createScaledBitmap(brushBitmap1, 70, 70, true);
                        brushBitmap2 = Bitmap.createScaledBitmap(brushBitmap2, 45, 45, true);
                        brushBitmap3 = Bitmap.createScaledBitmap(brushBitmap3, 60, 60, true);
                        brushBitmap4 = Bitmap.createScaledBitmap(brushBitmap4, 40, 40, true);

                        brushBitmap1 = Bitmap.createBitmap(brushBitmap1, 0, 0, brushBitmap1.getWidth(), brushBitmap1.getHeight(), rotationMatrix, true);
                        randomAngleIndex = randomInt(0, 12);
                        int angle1 = rotationAngles[randomAngleIndex];
                        rotationMatrix.postRotate(180);
                        rotationMatrix.postRotate(angle1);
                        rotatedBrushBitmap = Bitmap.createBitmap(brushBitmap2, 0, 0, brushBitmap2.getWidth(), brushBitmap2.getHeight(), rotationMatrix, true);
                        brushBitmap3 = Bitmap.createBitmap(brushBitmap3, 0, 0, brushBitmap3.getWidth(), brushBitmap3.getHeight(), rotationMatrix, true);
                        int angle2 = rotationAngles[randomInt(0, 12)];
                        rotationMatrix.postRotate(angle2);
                        brushBitmap4 = Bitmap.createBitmap(brushBitmap4, 0, 0, brushBitmap4.getWidth(), brushBitmap4.getHeight(), rotationMatrix, true);
                        rotationMatrix.postRotate(randomAngleIndex);
                    }
                    fl_Magic_Brush_Container.addView(brushView);
                }


            }
        });
    }

    // Order matters: positions 0 to 7 here are the selectedMagicIndex values that choose a branch
    // in setupMagicBrushes, so adding or moving an icon needs a matching branch.
    private void loadMagicBrushIcons() {

        magicResIds = new ArrayList<>();

        magicResIds.add(R.drawable.z_heartt);
        magicResIds.add(R.drawable.z_candy);
        magicResIds.add(R.drawable.z_butterfly);
        magicResIds.add(R.drawable.z_ss);
        magicResIds.add(R.drawable.z_round);
        magicResIds.add(R.drawable.z_star);
        magicResIds.add(R.drawable.z_freeze);
        magicResIds.add(R.drawable.z_mapple);


    }

    // Non-negative after each brush pick, except when nextInt returned Integer.MIN_VALUE.
    private int randomSeed;

    // Grows by one seed per brush pick, except for brush index 2; this class never removes
    // entries.
    ArrayList<Integer> magicHistory = new ArrayList<>();
    ArrayList<Integer> magicResIds;
}
