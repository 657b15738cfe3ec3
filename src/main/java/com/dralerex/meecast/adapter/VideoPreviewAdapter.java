/*
 * Shows video previews that Glide loads from each item's file path at a 480 by 480 size. A play
 * button forwards taps to the listener, and only that button is clickable, not the whole row.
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
import com.dralerex.meecast.client.VideoData;
import com.dralerex.meecast.common.AppUtils;

public class VideoPreviewAdapter extends RecyclerAdapter<VideoData, VideoPreviewAdapter.VideoHolder> {

    public VideoPreviewAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        VideoData videoData = items.get(position);
        // A null item or blank path skips the load and clears the view.
        if (videoData != null && !AppUtils.isBlank(videoData.getFilePath())) {
            Glide.with(context)
                    .load(videoData.getFilePath())
                    .apply(new RequestOptions().override(480, 480))
                    .into(holder.preview);
        } else {
            // Clearing cancels any load still pending for the recycled view and removes its old
            // image.
            Glide.with(context).clear(holder.preview);
        }

        // The play button is made visible on every bind, including rows whose preview was cleared.
        holder.playButton.setVisibility(View.VISIBLE);
        holder.playButton.setOnClickListener(v -> {
            if (null != listener && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                // Position and item are both read through holder.getAdapterPosition() at tap time, so they match
                // after the list changes; a tap while the row has no position yet is ignored.
                listener.onItemClick(holder.getAdapterPosition(), items.get(holder.getAdapterPosition()), 0, holder);
            }
        });
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot set to false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_preview_layout, parent, false);
        return new VideoHolder(view);
    }

    /**
     * Holds the preview image and the play button found in item_video_preview_layout.
     */
    public class VideoHolder extends RecyclerView.ViewHolder {
        ImageView preview;
        ImageView playButton;
        public VideoHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.image_preview);
            playButton = itemView.findViewById(R.id.preview_video_play);
        }
    }
}
