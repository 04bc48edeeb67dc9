/*
 * The deprecated Gallery widget under another name; the two-argument constructor lets layouts
 * declare it in XML.
 */
package com.mivelin.pixatoon.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/*
 * A horizontal, scrolling list of the adapter's items; a tap on an item calls the item click
 * listener with its position.
 */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
