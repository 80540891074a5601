/*
 * Shows a list of app entries, each as a name and an icon loaded over the network, and opens the
 * entry's link when its row is tapped. RecyclerView asks onCreateViewHolder for rows inflated from
 * item_app. It then calls onBindViewHolder, which fills a row from the shared items list, queues
 * one Volley ImageRequest for the icon and sets the click handler. getItemCount reports the list
 * size, which bounds every position passed in.
 */
package com.sollario.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.sollario.gesturelock.R;
import com.sollario.model.AppItem;

import java.util.ArrayList;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppHolder> {

    private final Context context;
    private final ArrayList<AppItem> items;
    /**
     * Built from the given context in the constructor, so each adapter instance keeps one queue
     * for all its icon requests.
     */
    private final RequestQueue queue;

    public AppListAdapter(Context context, ArrayList<AppItem> items) {
        this.context = context;
        this.items = items;
        this.queue = Volley.newRequestQueue(context);
    }

    /**
     * Looks up the icon and name views once per inflated row, so binding a recycled row does not
     * search the view tree again.
     */
    static class AppHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        AppHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.ivAppIcon);
            name = (TextView) v.findViewById(R.id.tvAppName);
        }
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppHolder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(final AppHolder holder, int position) {
        final AppItem item = items.get(position);
        holder.name.setText(item.getName());
        // The request runs asynchronously and sets the bitmap when it arrives. Max width and
        // height of 0 ask Volley not to scale the image down. The error listener is null, so a
        // failed load leaves whatever image the row already shows.
        queue.add(new ImageRequest(item.getIcon(), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                holder.icon.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, null));
        // The listener captures the item of this bind. A tap parses its link into an ACTION_VIEW
        // intent and starts it from the adapter's context.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
