/*
 * Stand-in for Android's media store (content provider "media"), which Robolectric lacks. It lists
 * the picture, video and audio files under one folder (setFolder, or -Dstandin.media), told apart by
 * extension, at content://media/external/{images,video,audio}/media and each item at .../media/<id>,
 * with the columns the app queries: _id (kept per file for the provider's life), _data,
 * _display_name, title, mime_type, _size, date_modified (s) and, for video and audio, duration (ms,
 * read from MP4 family, MP3 and WAV files, else 0) and artist (always "<unknown>": no tags are
 * read). It answers a selection of "column=?" terms joined by AND, and a sort order "column [asc|desc]".
 * Read-only. Register it with Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MediaStoreStandIn extends ContentProvider {

    private static final Map<String, List<String>> EXTENSIONS = new HashMap<>();

    static {
        EXTENSIONS.put("images", Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp"));
        EXTENSIONS.put("video", Arrays.asList("mp4", "m4v", "3gp", "mov", "mkv", "webm", "avi", "ts"));
        EXTENSIONS.put("audio", Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac", "amr"));
    }

    /** MPEG-1 Layer III bit rates in kbit/s, by the frame header's index. */
    private static final int[] MP3_KBITS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};

    private static File folder;
    private final Map<String, Long> ids = new HashMap<>();

    public static void setFolder(File dir) {
        folder = dir;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || !EXTENSIONS.containsKey(segments.get(1)) || !segments.get(2).equals("media")) {
            return null;
        }
        String kind = segments.get(1);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (File file : files(kind)) {
            Map<String, Object> row = describe(file, kind);
            if ((segments.size() < 4 || segments.get(3).equals(String.valueOf(row.get(MediaStore.MediaColumns._ID))))
                    && matches(row, selection, selectionArgs)) {
                rows.add(row);
            }
        }
        if (sortOrder != null) {
            String[] order = sortOrder.trim().split("\\s+");
            Comparator<Map<String, Object>> comparator = Comparator.comparing(row -> String.valueOf(row.get(order[0])));
            if (!rows.isEmpty() && rows.get(0).get(order[0]) instanceof Long) {
                comparator = Comparator.comparing(row -> (Long) row.get(order[0]));
            }
            rows.sort(order.length > 1 && order[1].equalsIgnoreCase("desc") ? comparator.reversed() : comparator);
        }
        // With no projection and no rows, this stub gives only the _id and _data columns, unlike
        // Android's media provider, which gives all of its columns.
        String[] columns = projection != null ? projection
                : rows.isEmpty() ? new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA}
                : rows.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // A column the stub does not fill comes back as null here, unlike Android's media
                // provider, which fails the query on an unknown column.
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static List<File> files(String kind) {
        File dir = folder != null ? folder : System.getProperty("standin.media") != null ? new File(System.getProperty("standin.media")) : null;
        if (dir == null || !dir.isDirectory()) {
            return Collections.emptyList();
        }
        try (Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())) {
            return paths.map(java.nio.file.Path::toFile).filter(File::isFile)
                    .filter(file -> EXTENSIONS.get(kind).contains(extension(file)))
                    .sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String extension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    private Map<String, Object> describe(File file, String kind) {
        String path = file.getAbsolutePath();
        String name = file.getName();
        Long id = ids.get(path);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(path, id);
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(MediaStore.MediaColumns._ID, id);
        row.put(MediaStore.MediaColumns.DATA, path);
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        row.put(MediaStore.MediaColumns.MIME_TYPE, (kind.equals("images") ? "image/" : kind + "/") + extension(file).replace("jpg", "jpeg").replace("mp3", "mpeg"));
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        if (!kind.equals("images")) {
            row.put(MediaStore.Audio.AudioColumns.DURATION, duration(file));
            row.put(MediaStore.Audio.AudioColumns.ARTIST, MediaStore.UNKNOWN_STRING);
        }
        return row;
    }

    private static boolean matches(Map<String, Object> row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        String[] terms = selection.split("(?i)\\s+and\\s+");
        for (int i = 0; i < terms.length; i++) {
            String[] parts = terms[i].split("=");
            if (parts.length != 2 || !parts[1].trim().equals("?")) {
                throw new IllegalArgumentException("media store stand-in: unsupported selection " + selection);
            }
            if (!String.valueOf(row.get(parts[0].trim())).equals(args[i])) {
                return false;
            }
        }
        return true;
    }

    /** The play time in ms: MP4 family from "mvhd", MP3 (MPEG-1 Layer III) from its first frame's bit rate, WAV from its byte rate. */
    private static long duration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            switch (extension(file)) {
                case "mp4":
                case "m4v":
                case "m4a":
                case "3gp":
                case "mov":
                    return mp4Duration(in, 0, in.length());
                case "mp3":
                    long start = 0;
                    byte[] header = new byte[10];
                    in.readFully(header);
                    if (header[0] == 'I' && header[1] == 'D' && header[2] == '3') {
                        start = 10 + ((header[6] & 0x7F) << 21 | (header[7] & 0x7F) << 14 | (header[8] & 0x7F) << 7 | header[9] & 0x7F);
                    }
                    in.seek(start);
                    int frame = in.readInt();
                    int kbits = MP3_KBITS[(frame >> 12) & 0xF];
                    return (frame & 0xFFFE0000) == 0xFFFA0000 && kbits > 0 ? (in.length() - start) * 8 / kbits : 0;
                case "wav":
                    in.seek(28);
                    int byteRate = Integer.reverseBytes(in.readInt());
                    return byteRate > 0 ? (in.length() - 44) * 1000 / byteRate : 0;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static long mp4Duration(RandomAccessFile in, long from, long to) throws IOException {
        for (long box = from; box + 8 <= to; ) {
            in.seek(box);
            long size = in.readInt() & 0xFFFFFFFFL;
            String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "US-ASCII");
            long body = box + 8;
            if (size == 1) {
                size = in.readLong();
                body += 8;
            } else if (size == 0) {
                size = to - box;
            }
            if (type.equals("moov")) {
                return mp4Duration(in, body, box + size);
            }
            if (type.equals("mvhd")) {
                int version = in.readByte();
                in.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = in.readInt() & 0xFFFFFFFFL;
                long length = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                return timescale > 0 ? length * 1000 / timescale : 0;
            }
            if (size < 8) {
                return 0;
            }
            box += size;
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // This stub stores nothing and returns null, unlike Android's media provider, which adds
        // the row and returns the new item's content URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is deleted and 0 is returned here, unlike Android's media provider, which
        // removes the matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is changed and 0 is returned here, unlike Android's media provider, which
        // updates the matching rows.
        return 0;
    }
}
