/*
 * Builds a device identifier by trying sources in order: the Android ID setting, the Wi-Fi MAC
 * address, the ro.serialno property, and finally a random value stored in a "uuid" preferences
 * file. The first non-empty value is passed through hexEncode, and writeDeviceIdFile saves the
 * result to a file.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import prop.SystemPropertyReader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class DeviceIds {

    public static String getDeviceId(Context context) {
        String deviceId;
        String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(!TextUtils.isEmpty(androidId)) {
            deviceId = hexEncode(androidId);
        } else {
            deviceId = getMacAddress(context);
            if(!TextUtils.isEmpty(deviceId)) {
                deviceId = hexEncode(deviceId);
            } else {
                deviceId = readSerialNumber();
                if(!TextUtils.isEmpty(deviceId)) {
                    deviceId = hexEncode(deviceId);
                } else {
                    deviceId = hexEncode(getOrCreateUuid(context));
                }
            }
        }
        return deviceId;
    }

    private static String readSerialNumber() {
        // The default comes back when the property is unset, and it is treated as no serial.
        String serial = SystemPropertyReader.getSystemProperty("ro.serialno", "0123456789abcdef");
        if("0123456789abcdef".equals(serial)) {
            return null;
        }
        return serial;
    }

    private static String getOrCreateUuid(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("uuid",
                Context.MODE_PRIVATE);
        String uuid = sharedPreferences.getString("uuid", "unknown");
        if(uuid.equals("unknown")) {
            // Generated once and committed, so later calls return the same value while the
            // preferences file survives.
            uuid = generateRandomId();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("uuid", uuid);
            editor.commit();
        }
        return uuid;
    }

    private static String getMacAddress(Context context) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        // A null result sends getDeviceId on to the serial number.
        if(wifiInfo != null) {
            return wifiInfo.getMacAddress();
        } else {
            return null;
        }
    }

    public static void writeDeviceIdFile(Context context) {
        try {
            File idFile = new File("/data/data/com.dralerex.meecast/files/device_id");
            // The old file is removed, then rewritten with the id's bytes in the default charset.
            if(idFile.exists() && idFile.isFile()) {
                idFile.delete();
            }
            FileOutputStream fileStream = new FileOutputStream(idFile);
            fileStream.write(getDeviceId(context).getBytes());
            fileStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String generateRandomId() {
        // Unpadded hex of a random int, e.g. 255 gives "ff" and -1 gives "ffffffff".
        return String.format("%x", new Random().nextInt());
    }

    // folds the bytes into 8 slots and prints them as hex
    private static String hexEncode(String value) {
        // Bytes wrap around the 8 slots, with later ones overwriting earlier ones: "abcdefghij"
        // leaves i j c d e f g h, giving "696a636465666768".
        byte[] inData = value.getBytes();
        // Unfilled slots stay 0, so "ab" yields "6162000000".
        byte[] data = new byte[8];
        int count=0;
        for(byte b:inData) {
            data[count] = b;
            if(count<7)
                count ++;
            else
                count = 0;
        }

        StringBuilder builder=new StringBuilder();
        for(int n=0;n<data.length;n++)
        {
            // No zero padding: a byte under 16 prints one digit, and a negative byte prints as its
            // unsigned value, e.g. -1 as "ff".
            builder.append(String.format("%x", data[n]));
        }
        return builder.toString();
    }
}
