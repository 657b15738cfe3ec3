/*
 * Shows local video thumbnails that Glide loads from each file path, using the same
 * list_item_image layout as LocalImageAdapter, with the play button made visible. Row taps report
 * the video item to the listener set on the base adapter.
 */
package com.dralerex.meecast.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.dralerex.meecast.R;
import com.dralerex.meecast.client.VideoData;
import com.dralerex.meecast.common.AppUtils;

public class LocalVideoAdapter extends RecyclerAdapter<VideoData, LocalVideoAdapter.VideoHolder> {

    public LocalVideoAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        VideoData videoData = items.get(position);
        // The thumbnail is loaded from the video file path. A null item or blank path skips it and
        // clears the view, but the click handler still passes that item.
        if (videoData != null && !AppUtils.isBlank(videoData.getFilePath())) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                    .load(videoData.getFilePath()).apply(new RequestOptions().encodeQuality(30).error(R.mipmap.default_error).centerCrop());
            requestBuilder.thumbnail(0.1f);
            requestBuilder.into(holder.thumbnail);
        } else {
            // Clearing cancels any load still pending for the recycled view and drops its old
            // image.
            Glide.with(context).clear(holder.thumbnail);
        }
        // Set visible on every bind so each video row shows its play button.
        holder.playButton.setVisibility(View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            if (null != listener) {
                // Position from holder.getAdapterPosition() when tapped, item captured at bind.
                listener.onItemClick(holder.getAdapterPosition(), videoData, 0, holder);
            }
        });
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_image, parent, false);
        return new VideoHolder(view);
    }

    /**
     * Reads the image and preview_video_play views from the shared layout.
     */
    public class VideoHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;

        ImageView playButton;

        public VideoHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.image);
            playButton = itemView.findViewById(R.id.preview_video_play);
        }


    }
}
