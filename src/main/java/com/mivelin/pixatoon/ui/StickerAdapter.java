/*
 * Adapter over a list of drawable resource ids, each bound to a padded ImageView;
 * MagicBrushAdapter reuses these cells and adds a highlight.
 */
package com.mivelin.pixatoon.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/*
 * One picture cell per drawable id.
 */
public class StickerAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Integer> drawableIds;

    public StickerAdapter(Context context, ArrayList<Integer> drawableIds) {
        this.context = context;
        this.drawableIds = drawableIds;
    }

    @Override
    public int getCount() {
        return drawableIds.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the boxed resource id; item ids are just positions.
        return drawableIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are cast to ImageView, which holds because this getView is what builds
        // every cell.
        ImageView cell = convertView != null ? (ImageView) convertView : new ImageView(context);
        cell.setPadding(4, 4, 4, 4);
        cell.setImageResource(drawableIds.get(position));
        return cell;
    }
}
