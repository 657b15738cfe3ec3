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
import com.dralerex.meecast.client.ImageData;
import com.dralerex.meecast.common.AppUtils;

/**
 * Grid of local images. Tapping a cell passes the ImageData bound to it.
 */
public class LocalImageAdapter extends RecyclerAdapter<ImageData, LocalImageAdapter.ImageHolder> {

    public LocalImageAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, final int position) {
        final ImageData imageData = items.get(position);

        // A null item or blank path skips the load and clears the view. The click handler is still
        // attached, so the listener can receive a null item.
        if (imageData != null && !AppUtils.isBlank(imageData.getImagePath())) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                    .load(imageData.getImagePath()).apply(new RequestOptions().encodeQuality(30).error(R.mipmap.default_error).centerCrop());
            requestBuilder.thumbnail(0.1f);
            requestBuilder.into(holder.image);
        } else {
            Glide.with(context).clear(holder.image);
        }

        holder.itemView.setOnClickListener(v -> {
            if (null != listener) {
                // The position comes from holder.getAdapterPosition() at click time. The item is the one captured
                // at bind time.
                listener.onItemClick(holder.getAdapterPosition(), imageData, 0, holder);
            }
        });


    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_image, parent, false);
        return new ImageHolder(view);
    }

    public class ImageHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }
}
