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
    public void b(ImageHolder holder, final int position) {
        final ImageData imageData = items.get(position);

        // A null item or blank path skips the load. The click handler is still attached, so the
        // listener can receive a null item.
        if (imageData != null && !AppUtils.isBlank(imageData.getImagePath())) {
            k<Drawable> requestBuilder = c_2.b(context)
                    .a(imageData.getImagePath()).a(new f_2().a(30).b(R.mipmap.default_error).b());
            requestBuilder.b(0.1f);
            requestBuilder.a(holder.image);
        }

        holder.b.setOnClickListener(v -> {
            if (null != listener) {
                // The position comes from holder.f() at click time. The item is the one captured
                // at bind time.
                listener.onItemClick(holder.f(), imageData, 0, holder);
            }
        });


    }

    @Override
    public ImageHolder b(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_image, parent, false);
        return new ImageHolder(view);
    }

    public class ImageHolder extends RecyclerView.v {

        ImageView image;

        public ImageHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
