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
import com.dralerex.meecast.client.ImageData;
import com.dralerex.meecast.common.AppUtils;

/**
 * Shows each image item as a preview loaded from its file path.
 */
public class ImagePreviewAdapter extends RecyclerAdapter<ImageData, ImagePreviewAdapter.ImagePreviewHolder> {

    public ImagePreviewAdapter(Context context) {
        super(context);
    }

    @Override
    public void b(ImagePreviewHolder holder, int position) {
        ImageData imageData = items.get(position);
        // A null item or blank path skips the load, so the view is left untouched.
        if(imageData != null && !AppUtils.isBlank(imageData.getImagePath())){
            c_2.b(context)
                    .a(imageData.getImagePath())
                    .a(new f_2().a(560, 560))
                    .a(holder.previewImage);
        }

    }

    @Override
    public ImagePreviewHolder b(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_preview_layout, parent, false);
        return new ImagePreviewHolder(view);
    }

    class ImagePreviewHolder extends RecyclerView.v {
        ImageView previewImage;
        ImagePreviewHolder(View itemView) {
            super(itemView);
            previewImage = (ImageView) itemView.findViewById(R.id.image_preview);
        }
    }
}
