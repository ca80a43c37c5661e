/*
 * Stand-in for the map view of Baidu's map SDK, a renderer that can't be had here: a plain
 * placeholder that shows a solid area where the map would be drawn.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Solid fill only, unlike Baidu's drawn map.
        setBackgroundColor(0xFFB3E5FC);
    }
}
