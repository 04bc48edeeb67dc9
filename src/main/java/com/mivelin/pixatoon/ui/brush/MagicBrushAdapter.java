/*
 * Sticker cells with a yellow background behind the selected brush icon.
 */
package com.mivelin.pixatoon.ui.brush;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.mivelin.pixatoon.ui.StickerAdapter;

import java.util.ArrayList;

/*
 * The brush icons; the chosen one shows on a highlight.
 */
public class MagicBrushAdapter extends StickerAdapter {

    /**
     * -1 matches no position, so no icon is highlighted until one is chosen.
     */
    private int selectedIndex = -1;

    public MagicBrushAdapter(Context context, ArrayList<Integer> iconIds) {
        super(context, iconIds);
    }

    /**
     * Shows once getView runs again for the cells, for instance after notifyDataSetChanged.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = super.getView(position, convertView, parent);
        cell.setBackgroundColor(position == selectedIndex ? Color.YELLOW : Color.TRANSPARENT);
        return cell;
    }
}
