/*
 * Builds a ListView over Filter.values(), showing each filter's toString name, and reads the
 * starting orientation from MainActivity when the view is created. setOrientation re-binds the
 * visible rows, so the rotation follows the device.
 */
package com.mivelin.pixatoon.ui.fragments;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivelin.pixatoon.lib.Filter;
import com.mivelin.pixatoon.ui.MainActivity;
import com.mivelin.pixatoon.ui.listeners.FilterChangeListener;

/*
 * Lists the filters; a tap hands the filter to the activity. Items turn with the device so that
 * their names read upright.
 */
public class FilterSelectorFragment extends Fragment {

    private int orientation;             //portrait- 1 landscape- 2
    private ArrayAdapter<Filter> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        orientation = ((MainActivity) getActivity()).getOrientation();
        adapter = new ArrayAdapter<Filter>(getActivity(), android.R.layout.simple_list_item_1, Filter.values()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView item = (TextView) super.getView(position, convertView, parent);
                item.setTextColor(Color.WHITE);
                // In landscape each row's text turns 90 degrees; any other value leaves it
                // unrotated.
                item.setRotation(orientation == Configuration.ORIENTATION_LANDSCAPE ? 90 : 0);
                return item;
            }
        };
        ListView list = new ListView(getActivity());
        list.setBackgroundColor(0xC0000000);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((FilterChangeListener) getActivity()).onFilterSelected(adapter.getItem(position));
            }
        });
        return list;
    }

    /**
     * Needs onCreateView to have run first, since adapter is set there; notifyDataSetChanged makes
     * getView run again for the visible rows with the new value.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        adapter.notifyDataSetChanged();
    }
}
