/*
 * Serves local media over HTTP with NanoHTTPD. serve reads a one-digit type code from the second
 * character of the request path and treats the rest as a MediaStore id. queryMediaPath resolves
 * that id to a file path, except for the M3U8 type, which maps to a file in the app's files
 * directory. buildResponse picks a MIME type per code, shrinks images first through compressFile
 * or compressImage, and hands the file to serveFileWithRange. That method answers range and ETag
 * conditions with 200, 206, 304 or 416. A path that resolves to no existing file gets a small HTML
 * page echoing the path.
 */
package com.dralerex.meecast.httpserver;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dralerex.meecast.MyApplication;
import com.dralerex.meecast.client.PlayData;
import com.dralerex.meecast.common.AppUtils;
import com.dralerex.meecast.common.Logger;
import com.dralerex.meecast.common.compress.ImageCompressor;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class MediaFileServer extends NanoHTTPD {

    /**
     * Application context used for MediaStore queries and as the cache directory for compressed
     * images.
     */
    private Context context;

    public MediaFileServer(Context applicationContext, int port) {
        super(port);
        this.context = applicationContext;
    }

    /**
     * Looks up the DATA column, the absolute file path, of the MediaStore row whose _ID equals
     * mediaId, in the image, video or audio table chosen by type. Returns null when the row is
     * missing, when no table matches the type, or when the query throws.
     */
    private String queryMediaPath(Context mContext, int type, String mediaId) {
        String fileName = null;
        try {
            Cursor cursor;
            Uri mediaContentUri = null;
            String[] data = null;
            String selection = null;
            String[] selectionArgs = null;
            switch (type) {
                case PlayData.TYPE_IMAGE:
                    mediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    data = new String[]{
                            MediaStore.Images.ImageColumns._ID,
                            MediaStore.Images.ImageColumns.DATA
                    };
                    selection = MediaStore.Images.ImageColumns._ID + "=?";
                    selectionArgs = new String[]{
                            mediaId
                    };
                    break;
                case PlayData.TYPE_VIDEO:
                    mediaContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    data = new String[]{
                            MediaStore.Video.VideoColumns._ID,
                            MediaStore.Video.VideoColumns.DATA
                    };
                    selection = MediaStore.Video.VideoColumns._ID + "=?";
                    selectionArgs = new String[]{
                            mediaId
                    };
                    break;
                case PlayData.TYPE_AUDIO:
                    mediaContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    data = new String[]{
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.DATA
                    };
                    selection = MediaStore.Audio.Media._ID + "=?";
                    selectionArgs = new String[]{
                            mediaId
                    };
                    break;
                case PlayData.TYPE_M3U8:
                    /* need do nothing */
                    break;
                // Code 5 queries the same image table as TYPE_IMAGE.
                case 5:
                    mediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    data = new String[]{MediaStore.Images.ImageColumns._ID,
                            MediaStore.Images.ImageColumns.DATA};
                    selection = MediaStore.Images.ImageColumns._ID + "=?";
                    selectionArgs = new String[]{mediaId};
                    break;
            }
            // With no table selected (M3U8 or an unmatched code) no query runs and null is
            // returned.
            if (mediaContentUri != null) {
                cursor = mContext.getContentResolver().query(
                        mediaContentUri, data, selection, selectionArgs, null);
                // Only the first row is used; an empty cursor leaves fileName null.
                if (cursor.moveToFirst()) {
                    int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    fileName = cursor.getString(dataColumn);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Plain-text 403, used whenever a file cannot be read or compressed.
     */
    private Response forbiddenResponse(String info) {
        return newFixedLengthResponse(
                Response.Status.FORBIDDEN,
                "text/plain",
                "FORBIDDEN: " + info
        );
    }

    /**
     * Drops the leading slash and the type digit, e.g. "/3123" becomes "123"; a null uri is caught
     * and yields null.
     */
    private String trimPrefix(String uri) {
        String output = null;
        try {
            output = uri.substring(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Parses the single character after the leading slash, e.g. "/3123" gives 3. A non-digit, or a
     * path shorter than two characters, throws inside and yields -1, which serve treats as no
     * media.
     */
    private int parseTypeCode(String uri) {
        int output = -1;
        try {
            output = Integer.parseInt(uri.substring(1, 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    @Override
    public Response serve(IHTTPSession session) {
        // Header names are looked up in lower case later (e.g. "range"), matching how NanoHTTPD
        // stores them.
        Map<String, String> header = session.getHeaders();
        String mediaId = session.getUri();
        String msg = "<html><body><h1>Hello server</h1>\n";
        // The path is HTML-encoded before being echoed into the fallback page.
        msg += "<p>We serve " + TextUtils.htmlEncode(session.getUri()) + " !</p>";
        msg += "</body></html>\n";
        int type = parseTypeCode(mediaId);
        // Only positive codes are media requests; -1 from a bad prefix falls through to the HTML
        // page.
        if (type > 0) {
            mediaId = trimPrefix(mediaId);
            String mediaPath = queryMediaPath(context, type, mediaId);
            // queryMediaPath returns null for this type, so the path is rebuilt from the untrimmed
            // URI.
            if (type == PlayData.TYPE_M3U8) {
                // type 4 is served from the app's files directory
                mediaPath = getHashedFilePath(session.getUri());
            }
            if (mediaPath != null) {
                File requestedFile = new File(mediaPath);
                // Directories and files that do not exist fall back to the HTML page rather than
                // an error status.
                if (requestedFile.exists() && requestedFile.isFile()) {
                    return buildResponse(type, requestedFile, header, mediaId, mediaPath);
                }
            }
        }
        return newFixedLengthResponse(msg);
    }

    /**
     * Builds a path in the app's files directory from the file name AppUtils derives from the
     * request URI.
     */
    private String getHashedFilePath(String uri) {
        return MyApplication.getAppContext().getFilesDir() + File.separator
                + AppUtils.getFileName(uri);
    }

    /**
     * Decodes the image, scales it so its shorter side is at most 720 px, and rotates it by its
     * EXIF orientation. It then writes a JPEG to the cache directory under the name mediaId and
     * returns that file, or null on any failure.
     */
    private File compressImage(File file, String mediaId) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            String inputPath = file.getAbsolutePath();
            String outPath = context.getCacheDir().getAbsolutePath() + File.separator + mediaId;
            fis = new FileInputStream(inputPath);
            Bitmap inputBitmap = BitmapFactory.decodeStream(fis);
            int inputHeight = inputBitmap.getHeight();
            int inputWidth = inputBitmap.getWidth();
            Bitmap outputBitmap = null;
            float scaleFactor = 1.0f;
            // Example: a 4000x3000 landscape image has height 3000 > 720, so the factor is 0.24
            // and the result is 960x720. Portrait and square images test the width instead, so
            // 1000x1000 scales by 0.72. Smaller images keep factor 1.
            if (inputWidth > inputHeight) {
                if (inputHeight > 720) {
                    scaleFactor = 720f / inputHeight;
                }
            } else {
                if (inputWidth > 720) {
                    scaleFactor = 720f / inputWidth;
                }
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scaleFactor, scaleFactor);
            // Rotation is appended to the same matrix, so one createBitmap call both scales and
            // turns the pixels; orientations other than 90, 180 and 270 leave the image unrotated.
            ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
            int orientation =
                    exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            outputBitmap = Bitmap.createBitmap(inputBitmap, 0, 0,
                    inputWidth, inputHeight, matrix, false);
            fos = new FileOutputStream(outPath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int quality = 100;
            outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // lower the JPEG quality until the output fits into 100 KB
            while (baos.toByteArray().length > 100 * 1024L && quality > 10) {
                // Quality steps 100, 90, … down to 10, so there are at most nine re-encodes; if
                // quality 10 is still above 100 KB, that output is written anyway.
                quality -= 10;
                baos.reset();
                outputBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }
            fos.write(baos.toByteArray());
            fos.flush();
            // createBitmap may return the source itself when the matrix changes nothing, so the
            // isRecycled checks keep the same bitmap from being recycled twice.
            if (!inputBitmap.isRecycled()) {
                inputBitmap.recycle();
            }
            if (!outputBitmap.isRecycled()) {
                outputBitmap.recycle();
            }
            return new File(outPath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the MIME type per code and serves through serveFileWithRange; for image codes the
     * compressed copy is served instead of requestedFile.
     */
    private Response buildResponse(int type, File requestedFile, Map<String, String> headers, String mediaId, String imagePath) {
        Response response = null;
        File outputFile = null;
        switch (type) {
            case PlayData.TYPE_VIDEO:
                response = serveFileWithRange(headers, requestedFile, "video/mp4");
                break;
            case PlayData.TYPE_IMAGE:
            case 5:
                // customer_id defaults to "0", which falls outside 20000–59999 and selects
                // compressImage; ids in that range use ImageCompressor instead.
                String appType = (String) AppUtils.getPref("customer_id", "0");
                if (appType != null && (Integer.parseInt(appType.trim()) >= 20000 && Integer.parseInt(appType.trim()) < 60000)) {
                    //compressor
                    outputFile = compressFile(requestedFile);
                } else {
                    //original
                    outputFile = compressImage(requestedFile, mediaId);
                }
                // Both compressors return null on failure, which is answered with 403.
                if (outputFile == null) {
                    response = forbiddenResponse("Reading file failed.");
                    break;
                }
                Logger.error("HttpServer", "the length with file is " + outputFile.length());
                response = serveFileWithRange(headers, outputFile, "image/jpeg");
                break;
            case PlayData.TYPE_AUDIO:
                response = serveFileWithRange(headers, requestedFile, "audio/mpeg");
                break;
            case PlayData.TYPE_M3U8:
                response = serveFileWithRange(headers,
                        requestedFile, "application/vnd.apple.mpegurl");
                break;
        }
        return response;
    }

    /**
     * Runs ImageCompressor on one file and returns its first output; an IOException is logged and
     * yields null.
     */
    private File compressFile(File requestedFile) {
        File outFile = null;
        try {
            ImageCompressor.Builder builder = ImageCompressor.with(context);
            builder.load(requestedFile);
            outFile = builder.get().get(0);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("HttpServer", "==compressor==" + e.toString());
        }
        return outFile;
    }

    /**
     * Serves the file, honouring the range, if-range and if-none-match headers.
     */
    private Response serveFileWithRange(Map<String, String> header,
                                   File file, String mime) {
        // The ETag is the hex hashCode of path + modification time + length, so it changes when
        // the file at the same path is rewritten or resized.
        Response res;
        try {
            // Calculate etag
            String etag = Integer.toHexString((file.getAbsolutePath() +
                    file.lastModified() + file.length()).hashCode());
            // Support (simple) skipping:
            long startFrom = 0;
            // -1 marks an open end, which is replaced by the last byte further down.
            long endAt = -1;
            String range = header.get("range");
            if (range != null) {
                if (range.startsWith("bytes=")) {
                    range = range.substring("bytes=".length());
                    int minus = range.indexOf('-');
                    try {
                        // Only the "start-end" and "start-" forms are parsed. "bytes=100-" sets
                        // startFrom to 100, then the empty end throws and is ignored, leaving
                        // endAt at -1. A suffix range such as "bytes=-500" has minus at 0, so
                        // nothing is parsed and the response starts at byte 0.
                        if (minus > 0) {
                            startFrom = Long.parseLong(range.substring(0, minus));
                            endAt = Long.parseLong(range.substring(minus + 1));
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            // Change return code and add Content-Range header when skipping is
            // requested
            final long fileLen = file.length();
            String ifRange = header.get("if-range");
            boolean headerIfRangeMissingOrMatching =
                    ifRange == null || etag.equals(ifRange);
            String ifNoneMatch = header.get("if-none-match");
            boolean headerIfNoneMatchPresentAndMatching = ifNoneMatch != null
                    && ("*".equals(ifNoneMatch) || ifNoneMatch.equals(etag));
            // Taken by a range request whose If-Range is absent or equals the ETag and whose start
            // lies inside the file.
            if (headerIfRangeMissingOrMatching && range != null
                    && startFrom >= 0 && startFrom < fileLen) {
                // range request that matches
                if (headerIfNoneMatchPresentAndMatching) {
                    // Return 'not modified' for ETag hit
                    res = newFixedLengthResponse(
                            Response.Status.NOT_MODIFIED,
                            mime,
                            ""
                    );
                    res.addHeader("ETag", etag);
                } else {
                    // Open or overlong ends are clamped to the last byte. With fileLen 1000,
                    // "bytes=100-" gives endAt 999, length 900 and Content-Range "bytes
                    // 100-999/1000".
                    if (endAt < 0 || endAt >= fileLen) {
                        endAt = fileLen - 1;
                    }
                    long newLen = endAt - startFrom + 1;
                    // An end before the start yields a zero-length body instead of a negative
                    // length.
                    if (newLen < 0) {
                        newLen = 0;
                    }
                    final long dataLen = newLen;
                    FileInputStream fis = new FileInputStream(file);
                    // Positions the stream at startFrom; the response then sends dataLen bytes
                    // from there.
                    fis.skip(startFrom);
                    res = newFixedLengthResponse(
                            Response.Status.PARTIAL_CONTENT,
                            mime,
                            fis,
                            dataLen
                    );
                    res.addHeader("Accept-Ranges", "bytes");
                    res.addHeader("Content-Length", "" + dataLen);
                    res.addHeader("Content-Range",
                            "bytes " + startFrom + "-" +
                                    endAt + "/" + fileLen);
                    res.addHeader("ETag", etag);
                }
            } else {
                // A start at or past the end, e.g. "bytes=1000-" on a 1000-byte file, gets 416
                // with the total size.
                if (headerIfRangeMissingOrMatching && range != null &&
                        startFrom >= fileLen) {
                    // return the size of the file
                    // 4xx responses are not trumped by if-none-match
                    res = newFixedLengthResponse(
                            Response.Status.RANGE_NOT_SATISFIABLE,
                            "text/plain",
                            ""
                    );
                    res.addHeader("Content-Range", "bytes */" + fileLen);
                    res.addHeader("ETag", etag);
                } else if (range == null && headerIfNoneMatchPresentAndMatching) {
                    // full-file-fetch request
                    // return 'not modified'
                    res = newFixedLengthResponse(
                            Response.Status.NOT_MODIFIED,
                            mime,
                            ""
                    );
                    res.addHeader("ETag", etag);
                } else if (!headerIfRangeMissingOrMatching &&
                        headerIfNoneMatchPresentAndMatching) {
                    // return 'not modified'
                    res = newFixedLengthResponse(
                            Response.Status.NOT_MODIFIED,
                            mime,
                            ""
                    );
                    res.addHeader("ETag", etag);
                } else {
                    // supply the file
                    res = serveWholeFile(file, mime);
                    // Reached for plain requests, for an If-None-Match that does not match, and
                    // for ranges whose If-Range differs from the ETag; each of these gets the
                    // whole current file.
                    res.addHeader("Content-Length", "" + fileLen);
                    res.addHeader("ETag", etag);
                }
            }
        } catch (IOException ioe) {
            // A file that vanished or cannot be opened becomes a 403 instead of an exception.
            res = forbiddenResponse("Reading file failed.");
        }
        // Keep-alive is set on every outcome, including 304, 416 and 403.
        res.setKeepAlive(true);
        return res;
    }

    /**
     * Serves the whole file with status OK.
     */
    private Response serveWholeFile(File file, String mime)
            throws FileNotFoundException {
        Response res;
        FileInputStream fis = new FileInputStream(file);
        res = newFixedLengthResponse(Response.Status.OK, mime, fis, (int) file.length());
        // Advertises that the client may follow up with Range requests, which serveFileWithRange
        // answers with 206.
        res.addHeader("Accept-Ranges", "bytes");
        return res;
    }
}
