/*
 * Tests opening a picture and filtering it. preview reads the bitmap shown by the PhotoFragment in
 * the filter viewer, and icon reports which drawable resource a button image came from. choose
 * opens the filter list and taps an entry. The tests cover the gallery from the editor and from
 * the splash screen, applying and toggling filters, and the settings panel, where a seek bar
 * changes a filter value and the preview.
 */
package com.mivelin.pixatoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fotoglobal.cartoonphotoeffect.R;
import com.fotoglobal.cartoonphotoeffect.SplashActivity;
import com.mivelin.pixatoon.lib.FilterManager;
import com.mivelin.pixatoon.lib.FilterSettings;
import com.mivelin.pixatoon.ui.fragments.PhotoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PictureFilterTest {

    static Bitmap preview(MainActivity editor) {
        // The cast throws while the viewer still holds the camera fragment, so call this only once
        // a picture is shown.
        PhotoFragment photo = (PhotoFragment) editor.getFragmentManager().findFragmentById(R.id.filterViewer);
        return ((BitmapDrawable) ((ImageView) photo.getView()).getDrawable()).getBitmap();
    }

    static int icon(MainActivity editor, int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, which can then
        // be compared with R.drawable ids.
        return shadowOf(((ImageView) editor.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    // Opens the filter list and taps the filter at position.
    static void choose(MainActivity editor, int position) {
        Editor.click(editor, R.id.selectFilterBtn);
        ViewGroup panel = editor.findViewById(R.id.filterSelectorPanel);
        // The list is the panel's first child, which exists only while the panel is open.
        shadowOf((ListView) panel.getChildAt(0)).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void galleryButtonsOfEditorAndSplashShowThePickedPicture() throws Exception {
        String path = Editor.picture();
        MainActivity editor = Editor.fromCamera();
        Editor.click(editor, R.id.openPictureBtn);
        Editor.pick(editor, path);
        // Width 120 matches the PNG from Editor.picture, so the picked picture is shown at full
        // size.
        assertEquals(120, preview(editor).getWidth());
        // (5,5) lies in the dark blue left half.
        assertEquals(Color.rgb(20, 30, 120), preview(editor).getPixel(5, 5));
        // A provider that gives no path: the picture stays, and the splash screen opens no editor.
        Editor.click(editor, R.id.openPictureBtn);
        Editor.pick(editor, null);
        assertEquals(Color.rgb(20, 30, 120), preview(editor).getPixel(5, 5));
        assertEquals("Error: Unable to open picture", ShadowToast.getTextOfLatestToast());
        SplashActivity splash = Editor.splash();
        Editor.click(splash, R.id.btnGallery);
        Editor.pick(splash, null);
        // The chooser has no component; being the last start means no MainActivity was started
        // after it.
        assertNull(shadowOf(splash).getNextStartedActivity().getComponent());   // the chooser is the last start

        MainActivity fromSplash = Editor.onPicture(path);
        // (100,5) lies in the light yellow right half, as opened from the splash screen.
        assertEquals(Color.rgb(250, 240, 150), preview(fromSplash).getPixel(100, 5));
        assertEquals(View.GONE, fromSplash.findViewById(R.id.openCameraBtn).getVisibility());
    }

    @Test
    public void filterButtonListsFiltersAndATapAppliesOne() throws Exception {
        MainActivity editor = Editor.onPicture(Editor.picture());
        // (100,45) lies in the yellow half, mid-height, where the first filter is expected to
        // change the colour.
        int plain = preview(editor).getPixel(100, 45);
        choose(editor, 0);
        assertEquals(R.drawable.icon_btn_filters_on, icon(editor, R.id.selectFilterBtn));
        assertNotEquals(plain, preview(editor).getPixel(100, 45));
        assertEquals("Cartoon", ((TextView) editor.findViewById(R.id.msgTextView)).getText().toString());

        FilterSettings chosen = FilterManager.getInstance().getCurrentFilter();
        ListView list = (ListView) ((ViewGroup) editor.findViewById(R.id.filterSelectorPanel)).getChildAt(0);
        // Tapping the already chosen filter again must keep the same FilterSettings instance.
        shadowOf(list).performItemClick(0);
        assertSame(chosen, FilterManager.getInstance().getCurrentFilter());

        Editor.click(editor, R.id.selectFilterBtn);
        // A second press of the filter button closes the list by emptying the panel and switches
        // the icon off.
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.filterSelectorPanel)).getChildCount());
        assertEquals(R.drawable.icon_btn_filters_off, icon(editor, R.id.selectFilterBtn));
    }

    @Test
    public void settingsButtonOpensControlsOnlyWithAFilterAndAControlChangesThePreview() throws Exception {
        MainActivity editor = Editor.onPicture(Editor.picture());
        ViewGroup configPanel = editor.findViewById(R.id.filterConfigPanel);
        Editor.click(editor, R.id.configFilterBtn);
        // Without a filter, the settings button adds no controls.
        assertEquals(0, configPanel.getChildCount());
        assertNull(FilterManager.getInstance().getCurrentFilter());

        choose(editor, 1);
        Editor.click(editor, R.id.configFilterBtn);
        assertEquals(R.drawable.icon_btn_settings_on, icon(editor, R.id.configFilterBtn));
        ViewGroup controls = (ViewGroup) configPanel.getChildAt(0);
        // The label at child 2 and the seek bar at child 3 are expected to drive value 1, as
        // checked just below.
        assertEquals("Texture", ((TextView) controls.getChildAt(2)).getText().toString());
        // sameAs compares pixels, so the preview must really change, not just be redrawn with the
        // same pixels.
        Bitmap before = preview(editor);
        ((SeekBar) controls.getChildAt(3)).setProgress(0);
        // Setting progress from code still reaches the seek bar's listener, which must store 0 as
        // value 1.
        assertEquals(0, FilterManager.getInstance().getCurrentFilter().getValue(1));
        assertFalse(before.sameAs(preview(editor)));
        Editor.click(editor, R.id.configFilterBtn);
        // A second press closes the settings panel.
        assertTrue(configPanel.getChildCount() == 0);
    }
}
