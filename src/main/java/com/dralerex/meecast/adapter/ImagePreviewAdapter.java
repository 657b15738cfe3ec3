/*
 * Shows image previews that Glide loads from each item's path at a fixed 560 by 560 size. No click
 * handler is set, so these rows only display images and the adapter's listener is never called
 * here.
 */
package com.dralerex.meecast.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.dralerex.meecast.R;
import com.dralerex.meecast.client.ImageData;
import com.dralerex.meecast.common.AppUtils;

public class ImagePreviewAdapter extends RecyclerAdapter<ImageData, ImagePreviewAdapter.ImagePreviewHolder> {

    public ImagePreviewAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(ImagePreviewHolder holder, int position) {
        ImageData imageData = items.get(position);
        // A null item or blank path skips the load and clears the view.
        if(imageData != null && !AppUtils.isBlank(imageData.getImagePath())){
            Glide.with(context)
                    .load(imageData.getImagePath())
                    .apply(new RequestOptions().override(560, 560))
                    .into(holder.previewImage);
        } else {
            // Clearing cancels any load still pending for the recycled view and drops its previous
            // image.
            Glide.with(context).clear(holder.previewImage);
        }

    }

    @Override
    public ImagePreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_preview_layout, parent, false);
        return new ImagePreviewHolder(view);
    }

    /**
     * Holds the image_preview view, which is looked up once when the row is created.
     */
    class ImagePreviewHolder extends RecyclerView.ViewHolder {
        ImageView previewImage;
        ImagePreviewHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.image_preview);
        }
    }
}
