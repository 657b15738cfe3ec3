package com.dralerex.meecast.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import b.a.a.c_2;
import b.a.a.k;
import b.a.a.e.f_2;

import com.dralerex.meecast.R;
import com.dralerex.meecast.client.VideoData;
import com.dralerex.meecast.common.AppUtils;

/**
 * Grid of local videos using the same list_item_image layout as images.
 */
public class LocalVideoAdapter extends RecyclerAdapter<VideoData, LocalVideoAdapter.VideoHolder> {

    public LocalVideoAdapter(Context context) {
        super(context);
    }

    @Override
    public void b(VideoHolder holder, int position) {
        VideoData videoData = items.get(position);
        // The thumbnail is loaded from the video file path. A null item or blank path skips it,
        // but the click handler still passes that item.
        if (videoData != null && !AppUtils.isBlank(videoData.getFilePath())) {
            k<Drawable> requestBuilder = c_2.b(context)
                    .a(videoData.getFilePath()).a(new f_2().a(30).b(R.mipmap.default_error).b());
            requestBuilder.b(0.1f);
            requestBuilder.a(holder.thumbnail);
        }
        // Shown on every bind, even when the thumbnail load was skipped.
        holder.playButton.setVisibility(View.VISIBLE);
        holder.b.setOnClickListener(v -> {
            if (null != listener) {
                // Position from holder.f() when tapped, item captured at bind.
                listener.onItemClick(holder.f(), videoData, 0, holder);
            }
        });
    }

    @Override
    public VideoHolder b(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_image, parent, false);
        return new VideoHolder(view);
    }

    public class VideoHolder extends RecyclerView.v {

        ImageView thumbnail;

        ImageView playButton;

        public VideoHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.image);
            playButton = (ImageView) itemView.findViewById(R.id.preview_video_play);
        }


    }
}
