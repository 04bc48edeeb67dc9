/*
 * Builds its panel in code from the settings passed to setFilter. It holds the same FilterSettings
 * object that FilterManager applies, so the next preview refresh sees a slider change without any
 * copying.
 */
package com.mivelin.pixatoon.ui.fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivelin.pixatoon.lib.Filter;
import com.mivelin.pixatoon.lib.FilterSettings;
import com.mivelin.pixatoon.ui.listeners.PreviewRefreshListener;

/*
 * One named SeekBar per parameter of the current filter; a change stores the value and asks the
 * activity to refresh the preview.
 */
public class FilterConfigFragment extends Fragment {

    private FilterSettings settings;

    /**
     * Must be called before onCreateView, which reads the filter's parameters from these settings.
     */
    public void setFilter(FilterSettings settings) {
        this.settings = settings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout panel = new LinearLayout(getActivity());
        panel.setOrientation(LinearLayout.VERTICAL);
        // Translucent black: alpha 0xC0, which is 192 of 255.
        panel.setBackgroundColor(0xC0000000);
        Filter.Parameter[] parameters = settings.getFilter().parameters;
        for (int i = 0; i < parameters.length; i++) {
            // Copied into a final local so that the listener stores into this parameter's own
            // slot.
            final int index = i;
            TextView name = new TextView(getActivity());
            name.setText(parameters[i].name);
            name.setTextColor(Color.WHITE);
            SeekBar control = new SeekBar(getActivity());
            // The SeekBar runs from 0 to max, matching the parameter's range.
            control.setMax(parameters[i].max);
            // Set before the listener is attached, so showing the stored value does not trigger a
            // refresh.
            control.setProgress(settings.getValue(i));
            control.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Runs for user drags and programmatic progress changes alike; the host
                    // activity must implement PreviewRefreshListener, or the cast throws
                    // ClassCastException.
                    settings.setValue(index, progress);
                    ((PreviewRefreshListener) getActivity()).refreshFilterPreview();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            panel.addView(name);
            panel.addView(control);
        }
        return panel;
    }
}
