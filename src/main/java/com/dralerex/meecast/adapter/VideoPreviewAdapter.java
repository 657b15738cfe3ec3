package com.dralerex.meecast.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import b.a.a.c_2;
import b.a.a.e.f_2;

import com.dralerex.meecast.R;
import com.dralerex.meecast.client.VideoData;
import com.dralerex.meecast.common.AppUtils;

/**
 * Shows video previews from file paths. Only the play button reacts to taps.
 */
public class VideoPreviewAdapter extends RecyclerAdapter<VideoData, VideoPreviewAdapter.VideoHolder> {

    public VideoPreviewAdapter(Context context) {
        super(context);
    }

    @Override
    public void b(VideoHolder holder, int position) {
        VideoData videoData = items.get(position);
        // A null item or blank path skips the load and leaves the view as it was.
        if (videoData != null && !AppUtils.isBlank(videoData.getFilePath())) {
            c_2.b(context)
                    .a(videoData.getFilePath())
                    .a(new f_2().a(480, 480))
                    .a(holder.preview);
        }

        holder.playButton.setVisibility(View.VISIBLE);
        holder.playButton.setOnClickListener(v -> {
            if (null != listener) {
                // Position and item are both read through holder.f() at tap time, so they match
                // after the list changes.
                listener.onItemClick(holder.f(), items.get(holder.f()), 0, holder);
            }
        });
    }

    @Override
    public VideoHolder b(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_preview_layout, parent, false);
        return new VideoHolder(view);
    }

    public class VideoHolder extends RecyclerView.v {
        ImageView preview;
        ImageView playButton;
        public VideoHolder(View itemView) {
            super(itemView);
            preview = (ImageView) itemView.findViewById(R.id.image_preview);
            playButton = (ImageView) itemView.findViewById(R.id.preview_video_play);
        }
    }
}
