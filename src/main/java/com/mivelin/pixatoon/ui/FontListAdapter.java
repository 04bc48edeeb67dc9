/*
 * Shows each font name in the list as a white, centred "Abc" sample, drawn in that font and loaded
 * from the app's assets by that name.
 */
package com.mivelin.pixatoon.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/*
 * One cell per asset font, showing a sample in that font.
 */
public class FontListAdapter extends ArrayAdapter<String> {

    public FontListAdapter(Context context, ArrayList<String> fontNames) {
        // Resource 0 is never used for inflation, since getView builds or reuses its own TextView
        // cells.
        super(context, 0, fontNames);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reset in full below, so nothing from its previous font carries over.
        TextView cell = convertView != null ? (TextView) convertView : new TextView(getContext());
        cell.setText("Abc");
        cell.setTextSize(24);
        cell.setTextColor(Color.WHITE);
        cell.setGravity(Gravity.CENTER);
        // The item is the asset path, and the typeface is read from assets again each time a cell
        // is bound.
        cell.setTypeface(Typeface.createFromAsset(getContext().getAssets(), getItem(position)));
        return cell;
    }
}
