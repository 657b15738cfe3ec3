package com.dralerex.meecast.common.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片压缩
 */
public class ImageCompressor {

    /**
     * Shorter side the image is scaled down towards, as in MediaFileServer.compressImage.
     */
    private static final int TARGET_SIDE = 720;

    /**
     * JPEG quality of the compressed files.
     */
    private static final int QUALITY = 60;

    /**
     * 创建构建器
     */
    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * 压缩构建器
     */
    public static class Builder {
        /**
         * 上下文
         */
        private final Context context;
        /**
         * 待压缩文件
         */
        private final List<File> files = new ArrayList<>();

        Builder(Context context) {
            this.context = context;
        }

        /**
         * 加载文件
         */
        public Builder load(File file) {
            files.add(file);
            return this;
        }

        /**
         * Compresses each loaded image into the cache dir and returns the compressed files in the
         * order they were loaded.
         */
        public List<File> get() throws IOException {
            List<File> results = new ArrayList<>();
            for (File file : files) {
                results.add(compress(file));
            }
            return results;
        }

        /**
         * Decodes with a power-of-two sample size that keeps the shorter side at TARGET_SIDE or
         * more, then writes a JPEG named after the source path, so a new request replaces it.
         */
        private File compress(File file) throws IOException {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int shorter = Math.min(options.outWidth, options.outHeight);
            int sampleSize = 1;
            while (shorter / (sampleSize * 2) >= TARGET_SIDE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (bitmap == null) {
                throw new IOException("cannot decode " + file.getAbsolutePath());
            }
            File outFile = new File(context.getCacheDir(),
                    Integer.toHexString(file.getAbsolutePath().hashCode()) + ".jpg");
            FileOutputStream fos = new FileOutputStream(outFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
                fos.flush();
            } finally {
                fos.close();
                bitmap.recycle();
            }
            return outFile;
        }
    }
}
