/*
 * Supplies the grid of built-in wallpapers: count, item and view all index the one array
 * AppConfig.wallpaperResIds, and the item id is just the position. Each cell is an ImageView a
 * third of the screen tall, created once and reused through convertView.
 */
package com.sollario.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sollario.util.AppConfig;

public class WallpaperAdapter extends BaseAdapter {

    private final Context context;
    private final Activity activity;

    public WallpaperAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return AppConfig.wallpaperResIds.length;
    }

    @Override
    public Object getItem(int position) {
        return AppConfig.wallpaperResIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because getView never returns any view other than an ImageView, so any
        // recycled view is one.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(context);
            // Height comes from the activity's display metrics: on a screen 1920 pixels tall each
            // cell is 640 pixels, and CENTER_CROP fills the full width.
            int height = activity.getResources().getDisplayMetrics().heightPixels / 3;
            image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        image.setImageResource(AppConfig.wallpaperResIds[position]);
        return image;
    }
}
