/*
 * Parses stream parameter strings into FmtStreamMap objects and keeps static tables mapping itag
 * code strings to VideoEntry descriptions. parseStreamParams reads name=value pairs split on &
 * from a Scanner and URL-decodes each with urlDecode. It copies known names into FmtStreamMap
 * fields, and after each pair it looks up the current itag in itagFormats to fill resolution and
 * extension. findGroup is a separate regex helper that returns the first capture group. Both
 * tables are filled once in the static initializer and are public mutable maps shared by every
 * caller.
 */
package com.dralerex.meecast.extractor;

import android.text.TextUtils;
import android.util.Log;

import com.dralerex.meecast.common.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeUtils {
    /**
     * Keyed by the itag string; this is the only table parseStreamParams reads.
     */
    public static HashMap<String, VideoEntry> itagFormats = new HashMap<String, VideoEntry>();
    /**
     * Same shape as itagFormats, but shared codes carry a P label instead of a pixel size, e.g. 22
     * is 720P here and 1280x720 there; callers must pick the map they mean.
     */
    public static Map<String, VideoEntry> itagFormatsLegacy = new HashMap<String, VideoEntry>();

    static {
        // The static initializer runs once at class load, so both tables are full before any
        // method here can run.
        itagFormatsLegacy.put("22", new VideoEntry("22", "720P", "mp4", "normal", VideoQuality.HD));
        itagFormatsLegacy.put("18", new VideoEntry("18", "360P", "mp4", "normal", VideoQuality.MHD));

        itagFormatsLegacy.put("18", new VideoEntry("18", "360P", "mp4", "normal", VideoQuality.MHD));

        itagFormatsLegacy.put("136", new VideoEntry("136", "720P", "mp4", "normal", VideoQuality.MHD));
        itagFormatsLegacy.put("37", new VideoEntry("37", "1080P", "mp4", "normal", VideoQuality.XLHD));


        itagFormatsLegacy.put("136", new VideoEntry("136", "720P", "mp4", "normal", VideoQuality.MHD));
        itagFormatsLegacy.put("134", new VideoEntry("134", "360P", "mp4", "normal", VideoQuality.MHD));

        itagFormatsLegacy.put("59", new VideoEntry("59", "480P", "mp4", "normal", VideoQuality.LHD));
        itagFormatsLegacy.put("78", new VideoEntry("78", "480P", "mp4", "normal", VideoQuality.LHD));

        itagFormatsLegacy.put("135", new VideoEntry("135", "480P", "mp4", "normal", VideoQuality.LHD));
        itagFormatsLegacy.put("137", new VideoEntry("137", "1080P", "mp4", "normal", VideoQuality.XLHD));
        itagFormatsLegacy.put("212", new VideoEntry("212", "480P", "mp4", "normal", VideoQuality.LHD));
        itagFormatsLegacy.put("298", new VideoEntry("298", "720P", "mp4", "normal", VideoQuality.HD));
        itagFormatsLegacy.put("299", new VideoEntry("299", "1080P", "mp4", "normal", VideoQuality.XLHD));

        itagFormatsLegacy.put("93", new VideoEntry("93", "360P", "mp4", "normal", VideoQuality.LHD));
        itagFormatsLegacy.put("94", new VideoEntry("94", "480P", "mp4", "normal", VideoQuality.LHD));
        itagFormatsLegacy.put("95", new VideoEntry("95", "720P", "mp4", "normal", VideoQuality.LHD));
        itagFormatsLegacy.put("96", new VideoEntry("96", "1080P", "mp4", "normal", VideoQuality.LHD));

        // The second argument is a free-form label: a pixel size here, a p label for 82 through
        // 102, and "Audio only" further down.
        itagFormats.put("5", new VideoEntry("5", "400x240", "flv", "normal", VideoQuality.LHD));
        itagFormats.put("6", new VideoEntry("6", "450x270", "flv", "normal", VideoQuality.MHD));
        itagFormats.put("17", new VideoEntry("17", "176x144", "3gp", "normal", VideoQuality.LHD));
        itagFormats.put("18", new VideoEntry("18", "640x360", "mp4", "normal", VideoQuality.MHD));

        itagFormats.put("22", new VideoEntry("22", "1280x720", "mp4", "normal", VideoQuality.HD));
        itagFormats.put("34", new VideoEntry("34", "640x360", "flv", "normal", VideoQuality.MHD));
        itagFormats.put("35", new VideoEntry("35", "854x480", "flv", "normal", VideoQuality.MHD));

        itagFormats.put("36", new VideoEntry("36", "320x240", "3gp", "normal", VideoQuality.LHD));
        itagFormats.put("37", new VideoEntry("37", "1920x1080", "mp4", "normal", VideoQuality.XLHD));
        itagFormats.put("38", new VideoEntry("38", "4096x3072", "mp4", "normal", VideoQuality.XLHD));
        itagFormats.put("43", new VideoEntry("43", "640x360", "webm", "normal", VideoQuality.MHD));
        itagFormats.put("44", new VideoEntry("44", "854x480", "webm", "normal", VideoQuality.MHD));
        itagFormats.put("45", new VideoEntry("45", "1280x720", "webm", "normal", VideoQuality.HD));
        itagFormats.put("46", new VideoEntry("46", "1920x1080", "webm", "normal", VideoQuality.XLHD));

        itagFormats.put("167", new VideoEntry("167", "640x480", "webm", "video", VideoQuality.MHD));

        itagFormats.put("168", new VideoEntry("168", "854x480", "webm", "video", VideoQuality.MHD));

        itagFormats.put("169", new VideoEntry("169", "1280x720", "webm", "video", VideoQuality.HD));

        itagFormats.put("170", new VideoEntry("170", "1920x1080", "webm", "video", VideoQuality.XLHD));

        itagFormats.put("242", new VideoEntry("242", "360x240", "webm", "normal", VideoQuality.LHD));

        itagFormats.put("243", new VideoEntry("243", "480x360", "webm", "normal", VideoQuality.MHD));

        itagFormats.put("244", new VideoEntry("244", "640x480", "webm", "normal", VideoQuality.MHD));

        itagFormats.put("245", new VideoEntry("245", "640x480", "webm", "normal", VideoQuality.MHD));

        itagFormats.put("246", new VideoEntry("246", "640x480", "webm", "normal", VideoQuality.MHD));

        itagFormats.put("247", new VideoEntry("247", "720x480", "webm", "normal", VideoQuality.MHD));

        itagFormats.put("82", new VideoEntry("82", "360p", "mp4", "normal", VideoQuality.MHD));
        itagFormats.put("83", new VideoEntry("83", "480p", "mp4", "normal", VideoQuality.MHD));
        itagFormats.put("84", new VideoEntry("84", "720p", "mp4", "normal", VideoQuality.MHD));
        itagFormats.put("85", new VideoEntry("85", "1080p", "mp4", "normal", VideoQuality.MHD));
        itagFormats.put("100", new VideoEntry("100", "360p", "webm", "normal", VideoQuality.MHD));
        itagFormats.put("101", new VideoEntry("101", "480p", "webm", "normal", VideoQuality.MHD));
        itagFormats.put("102", new VideoEntry("102", "720p", "webm", "normal", VideoQuality.MHD));

        itagFormats.put("136", new VideoEntry("136", "720p", "mp4", "normal", VideoQuality.MHD));

        // audio only
        itagFormats.put("139", new VideoEntry("139", "Audio only", "m4a", "normal", VideoQuality.MHD));
        // Codes 139 through 172 carry "Audio only" as their resolution label, so a lookup gives a
        // container extension but no picture size.
        itagFormats.put("140", new VideoEntry("140", "Audio only", "m4a", "normal", VideoQuality.MHD));
        itagFormats.put("141", new VideoEntry("141", "Audio only", "m4a", "normal", VideoQuality.MHD));

        itagFormats.put("171", new VideoEntry("171", "Audio only", "webm", "normal", VideoQuality.MHD));
        itagFormats.put("172", new VideoEntry("172", "Audio only", "webm", "normal", VideoQuality.MHD));
    }


    /**
     * A null charset falls back to ISO-8859-1. An unknown charset name is rethrown as an unchecked
     * IllegalArgumentException. Plus signs become spaces and %XX escapes become bytes in that
     * charset, e.g. "a%20b+c" decodes to "a b c".
     */
    public static String urlDecode(String string, String charset) {
        if (charset == null) {
            charset = "ISO-8859-1";
        }

        try {
            return URLDecoder.decode(string, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String findGroup(String line, String rule) {
        // The rule is compiled again on every call.
        Pattern pattern = Pattern.compile(rule);
        Matcher matcher = pattern.matcher(line);
        // find matches anywhere in the line, not the whole line, and group 1 of the first match is
        // returned. For example, findGroup("x&itag=22&y", "itag=(\\d+)") returns "22". The rule
        // needs at least one capturing group, or group(1) throws IndexOutOfBoundsException; no
        // match returns null.
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    public static FmtStreamMap parseStreamParams(Scanner scanner, String charset) {
        FmtStreamMap fmtStreamMap = new FmtStreamMap();
        // Changes the delimiter on the caller's Scanner, and the change persists after return.
        scanner.useDelimiter("&");

        while (scanner.hasNext()) {
            // split drops trailing empty parts: "quality=" gives one part, so value stays null,
            // while "=" gives zero parts and "a=b=c" gives three, and both of those end the parse
            // with an exception.
            String[] nameValue = scanner.next().split("=");
            if (nameValue.length != 0 && nameValue.length <= 2) {
                String name = urlDecode(nameValue[0], charset);
                // Every decoded name, and then name with value, is written to the logs.
                Logger.error("YoutubeUtils", name);
                String value = null;
                if (nameValue.length == 2) {
                    value = urlDecode(nameValue[1], charset);
                }

                Log.d("YoutubeUtils", "name:" + name + ",values:" + value);

                // Later pairs overwrite earlier ones, so a repeated name keeps its last value.
                // Names that match none of these checks are ignored.
                if(TextUtils.equals("fallback_host", name)) {
                    fmtStreamMap.fallbackHost = value;
                }
                if(TextUtils.equals("s", name)) {
                    fmtStreamMap.signatureCipher = value;
                }
                if(TextUtils.equals("itag", name)) {
                    fmtStreamMap.itag = value;
                }
                if(TextUtils.equals("type", name)) {
                    fmtStreamMap.type = value;
                }
                if(TextUtils.equals("quality", name)) {
                    fmtStreamMap.quality = value;
                }
                if(TextUtils.equals("url", name)) {
                    fmtStreamMap.url = value;
                }
                if(TextUtils.equals("sig", name)) {
                    fmtStreamMap.signature = value;
                }
                if(TextUtils.equals("signature", name)) {

                }
                if (!TextUtils.isEmpty(fmtStreamMap.itag)) {
                    fmtStreamMap.resolution = itagFormats.get(fmtStreamMap.itag);
                }
                if (fmtStreamMap.resolution != null) {
                    fmtStreamMap.extension = fmtStreamMap.resolution.extension;
                }

            } else {
                // Throwing here discards everything parsed so far; the caller gets no partial map.
                throw new IllegalArgumentException("bad parameter");
            }
        }

        return fmtStreamMap;
    }

    /**
     * The declaration order HD, MHD, LHD, XLHD does not follow resolution, so ordinal() and
     * compareTo do not rank quality.
     */
    public enum VideoQuality {
        HD, // 720P
        MHD, // 360P
        LHD, // 240P
        XLHD // 1080P
    }
}
