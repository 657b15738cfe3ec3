/*
 * Parses packets handed over by PacketReceiverService and posts the results on the bus.
 * onIptvPacket turns a channel-list reply into an IptvPacketEvent. onPacket turns an "ack" or
 * "info" box descriptor into a DeviceModel and checks the box's tag against a white list, read
 * from a downloaded XML file or from a bundled array resource. Accepted tags collect in the tags
 * field and are saved to the "customTags" preference. Each read is checked with fits first; a
 * packet that is too short ends parsing and nothing is posted.
 */
package com.dralerex.meecast.communication;

import com.dralerex.meecast.MyApplication;
import com.dralerex.meecast.R;
import com.dralerex.meecast.event.IptvPacketEvent;
import com.dralerex.meecast.client.IptvModel;
import com.dralerex.meecast.client.DeviceModel;
import com.dralerex.meecast.common.AppUtils;
import com.dralerex.meecast.common.BusHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class PacketDispatcher implements PacketListener {

    @Override
    public void onIptvPacket(byte[] bytes) {
        int offset = 0;
        // Skips the 8-byte header that holds the tag.
        offset += 8;

        // Eleven bytes: action, max size, current size and two 4-byte lengths, covering offsets 8
        // to 18.
        if (!fits(bytes, offset, 11)) {
            return;
        }

        byte action = bytes[offset];
        // The sizes are signed bytes, so 200 reads as -56; a negative current size makes the loop
        // below run zero times.
        byte stbMaxSize = bytes[++offset];
        byte stbCurrentSize = bytes[++offset];
        // The pre-increment moves past the current size byte before the first 4-byte read.
        int maxNameLength = AppUtils.readInt(bytes, ++offset);
        offset += 4;
        int maxUrlLength = AppUtils.readInt(bytes, offset);
        offset += 4;

        List<IptvModel> models = new ArrayList<>();
        // Only action 2 carries entries; any other action posts the event with an empty list.
        if (action == 2) {
            for (int i = 0; i < stbCurrentSize; i++) {
                // A truncated entry returns at once, so the entries already parsed are dropped and
                // no event is posted.
                if (!fits(bytes, offset, 4)) {
                    return;
                }
                int nameLength = AppUtils.readInt(bytes, offset);
                offset += 4;
                if (!fits(bytes, offset, nameLength)) {
                    return;
                }
                String name = AppUtils.bytesToString(bytes, offset, nameLength).trim();
                offset += nameLength;

                if (!fits(bytes, offset, 4)) {
                    return;
                }
                int urlLength = AppUtils.readInt(bytes, offset);
                offset += 4;
                if (!fits(bytes, offset, urlLength)) {
                    return;
                }
                String url = AppUtils.bytesToString(bytes, offset, urlLength).trim();
                offset += urlLength;
                IptvModel model = new IptvModel(name, url, false);
                models.add(model);
            }
        }

        IptvPacketEvent event = new IptvPacketEvent();
        event.setAction(action);
        event.setMaxNameSize(maxNameLength);
        event.setMaxUrlSize(maxUrlLength);
        event.setStbCurrentSize(stbCurrentSize);
        event.setStbMaxSize(stbMaxSize);
        event.setModels(models);

        BusHelper.post(event);
    }


    /**
     * Comma-terminated list of accepted tags, for example "abc,def,". It lives as long as this
     * dispatcher and is rebuilt from empty when the gateway changes.
     */
    StringBuilder tags;

    @Override
    public void onPacket(String type, byte[] bytes, String ip) {
        // The white list file is read again for every packet.
        String[] fileWhiteList = loadWhiteList();
        boolean support = false;

        if (!fits(bytes, 0, 16)) {
            return;
        }

        // bytes[15] sets how far the later fields start: a value of 10 gives position 25 and
        // offset 30. It is a signed byte, so a value over 127 makes the offset negative, and fits
        // then rejects the packet.
        int position = bytes[15] + 15;
        int offset = position + 5;

        if (!fits(bytes, offset, 5)) {
            return;
        }
        byte boxType = bytes[offset];
        int len = AppUtils.readInt(bytes, ++offset);
        offset += 4;
        if (!fits(bytes, offset, len)) {
            return;
        }
        String boxName = AppUtils.bytesToString(bytes, offset, len);
        // Four bytes after the name are skipped. Each later field is also followed by skipped
        // bytes: the order id and svn id by four each after their two bytes, the box code by four
        // and the model by four.
        offset += len + 4;
        if (!fits(bytes, offset, 2)) {
            return;
        }
        int orderId = AppUtils.readShort(bytes, offset);
        offset += 6;
        if (!fits(bytes, offset, 2)) {
            return;
        }
        int svnId = AppUtils.readShort(bytes, offset);
        offset += 6;
        if (!fits(bytes, offset, 8)) {
            return;
        }
        byte[] boxCode = AppUtils.copyBytes(bytes, offset, 8);
        offset += 8 + 4;
        if (!fits(bytes, offset, 16)) {
            return;
        }
        String boxModel = AppUtils.bytesToString(bytes, offset, 16);
        offset += 16 + 4;

        // bytes[11] gates the trailing fields: at 8 or more a 2-byte language follows and is saved
        // to preferences; at 9 or more a length-prefixed tag follows as well.
        if (bytes[11] >= 8) {
            if (!fits(bytes, offset, 2)) {
                return;
            }
            String language = AppUtils.bytesToString(bytes, offset, 2).trim();
            AppUtils.putPref("language", language);
            offset += 2;
        }

        String customTag = null;

        if (bytes[11] >= 9) {
            //get name length.
            if (!fits(bytes, offset, 4)) {
                return;
            }
            int nameLength = AppUtils.readInt(bytes, offset);
            offset += 4;
            if (!fits(bytes, offset, nameLength)) {
                return;
            }

            //get name tag.
            customTag = AppUtils.bytesToString(bytes, offset, nameLength).trim().toLowerCase();
        }


        // white list from mee_web.xml, or the bundled one if that file is missing
        String[] whiteList = (fileWhiteList == null ? MyApplication.getAppContext().getResources().getStringArray(AppUtils.getResourceId("mee_cast_white_list", "array", R.array.mee_cast_white_list)) : fileWhiteList);
        // Only a box whose tag matches the list gets show set; a box without a tag is never shown.
        if (customTag != null && AppUtils.containsAny(customTag, whiteList)) {
            support = true;


            if (AppUtils.gatewayChanged() || null == tags) {
                tags = new StringBuilder();
            }

            // Wrapping the tag in commas and putting a comma in front of tags matches whole
            // entries only. With tags "abc,", searching ",ab," in ",abc," fails, so "ab" is
            // appended.
            int pos = ("," + tags).indexOf("," + customTag + ",");
            if (pos < 0) {
                tags.append(customTag).append(",");
            }
        }

        // Once tags exists, it is saved on every packet, even when it did not change.
        if (null != tags) {
            AppUtils.putPref("customTags", tags.toString());
        }

        DeviceModel deviceModel = new DeviceModel();
        // "ack" fills ip, type, name, show and tag; "info" adds box id, order id, svn id and
        // model. Any other type posts a DeviceModel with none of these set.
        if (type.equals("ack")) {
            deviceModel.setIp(ip);
            deviceModel.setType((int) boxType);
            deviceModel.setName(boxName);
            deviceModel.setShow(support);

            if (customTag != null) {
                deviceModel.setCustomerId(customTag);
            }
        } else if (type.equals("info")) {
            deviceModel.setIp(ip);
            deviceModel.setType((int) boxType);
            deviceModel.setName(boxName);
            deviceModel.setBoxId(boxCode);
            deviceModel.setOrderId(orderId);
            deviceModel.setSvnId(svnId);
            deviceModel.setBoxModel(boxModel);
            deviceModel.setShow(support);

            if (customTag != null) {
                deviceModel.setCustomerId(customTag);
            }
        }
        BusHelper.post(deviceModel);

    }

    /**
     * True when len bytes starting at offset lie inside the array. Comparing against length minus
     * offset avoids int overflow. For example, with length 20, offset 16 and len 5, 5 <= 4 fails.
     */
    private static boolean fits(byte[] bytes, int offset, int len) {
        return offset >= 0 && len >= 0 && len <= bytes.length - offset;
    }

    /**
     * Returns null when the file is missing or not a regular file. It also returns null on any
     * exception, including a missing rea_white element. The caller then falls back to the bundled
     * resource array.
     */
    private String[] loadWhiteList() {
        try {
            File mee_web = new File(MyApplication.getAppContext().getFilesDir() + File.separator + AppUtils.getFileName("http://downloads.example/apk/website/mee_web.xml"));
            if ((!mee_web.exists()) || (!mee_web.isFile())) {
                return null;
            } else {
                FileInputStream is = new FileInputStream(mee_web);

                SAXReader reader = new SAXReader();
                // external entities are never resolved
                reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                Document document;
                try {
                    document = reader.read(is);
                } finally {
                    is.close();
                }
                Element rootElement = document.getRootElement();

                Element ea_white = rootElement.element("rea_white");
                // Only the ends of the whole text are trimmed, so "a, b" splits into "a" and " b".
                return ea_white.getTextTrim().split(",");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
