/*
 * Static helpers used across the app: big-endian integer reads and byte copies, string checks,
 * address lookup from Wi-Fi and DHCP state, typed SharedPreferences access in the file "meeCast",
 * private-file and asset reading, toasts, vibration and duration formatting. The methods keep no
 * state of their own, and persistent values live in preferences, so getPref and putPref must be
 * given the same value type for a key. Most I/O failures are caught and turned into a default
 * return.
 */
package com.dralerex.meecast.common;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.dralerex.meecast.MyApplication;
import com.dralerex.rsa.RsaCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppUtils {

    /**
     * 申请写文件权限
     */
    public static void requestStoragePermission(Activity activity) {
        // 6.0运行时动态获取 SD卡 写入权限
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Runtime permission checks exist from Android 6.0 (API 23). On older versions the
        // permission is granted at install, so nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 4 is what the activity's onRequestPermissionsResult receives to
                // match this request. The call returns at once, and the user's answer arrives
                // later.
                ActivityCompat.requestPermissions(activity, permissions, 4);
            }
        }
    }

    /**
     * Reads four bytes at pos as a big-endian signed int. For example, bytes 00 00 01 02 give 258,
     * and a first byte of 0x80 or more gives a negative value. pos+3 must lie inside the array.
     */
    public static int readInt(byte[] data, int pos) {
        int v = 0;
        v += (data[pos] & 0xFF) << 24;
        v += (data[pos + 1] & 0xFF) << 16;
        v += (data[pos + 2] & 0xFF) << 8;
        v += (data[pos + 3] & 0xFF);
        return v;
    }


    /**
     * True for null, empty or whitespace-only text such as "  ". trim removes characters up to
     * U+0020.
     */
    public static boolean isBlank(String str) {
        return str == null || "".equals(str.trim());
    }


    public static void vibrate(Context ctx) {
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        // Devices without vibration hardware are skipped, and the others get a single 100 ms
        // pulse.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(100);
        }
    }

    /**
     * 判断是否开启了WIFI热点
     */
    private static boolean isWifiApEnabled(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            // getWifiApState and WIFI_AP_STATE_ENABLED are hidden from the public SDK, so they are
            // looked up by reflection. The field is static, so the instance passed to get is
            // ignored.
            Method method = manager.getClass().getDeclaredMethod("getWifiApState");
            int state = (Integer) method.invoke(manager);
            Field field = manager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLED");
            int value = (Integer) field.get(manager);
            return state == value;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // Any reflection failure counts as hotspot off, which sends getLocalIp to its second fixed
        // address.
        return false;
    }

    /**
     * 获取连接状态
     */
    private static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = cm.getActiveNetworkInfo();
        // Only an active network of Wi-Fi type in CONNECTED state counts, so mobile data or a
        // Wi-Fi link still connecting gives false.
        return networkinfo != null && networkinfo.getType() == ConnectivityManager.TYPE_WIFI && networkinfo.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * 加载JS文件
     */
    public static String loadDecryptedJs() {
        Resources resources = MyApplication.getAppContext().getResources();
        AssetManager assets = resources.getAssets();
        try {
            InputStream stream = assets.open("js.bin");      //与布局功能不一样，该方法只能获取 assets 目录下的文件
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[200 * 1024];
            int len;
            // Reads the whole asset into memory in chunks of up to 200 KB, then hands all the
            // bytes to the native routine in one call.
            while ((len = stream.read(buffer, 0, buffer.length)) > 0) {
                output.write(buffer, 0, len);
            }
            RsaCode rsaCode = new RsaCode();
            byte[] data = output.toByteArray();
            data = rsaCode.nativeDecryptUrl(data, data.length);
            // Decodes with the platform default charset. Any IOException above yields the empty
            // string instead.
            String res = new String(data);

            output.close();
            stream.close();
            return res;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 添加日志
     */
    public static void appendLog(Context context, String content) {
        try {
            String rt = content + "\r\n";
            // Appends one CRLF-terminated line to "mylog" in the external cache. A null cache dir
            // throws inside the try, and the line is dropped.
            String cacheDirPath = context.getExternalCacheDir().getPath();
            File file = new File(cacheDirPath + File.separator + "mylog");
            FileOutputStream stream = new FileOutputStream(file, true);
            stream.write(rt.getBytes());
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动组件
     */
    public static void startComponent(Context context, String cls, String name) {
        Intent intent = new Intent();
        // ComponentName takes the package first and the class second, so cls must hold the package
        // name and name must hold the full class name.
        intent.setComponent(new ComponentName(cls, name));
        // NEW_TASK lets a non-Activity context, such as the application or a service, start an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 拷贝内容
     */
    public static byte[] copyBytes(byte[] data, int start, int len) {
        byte[] temp = new byte[len];
        // Throws if start or start+len falls outside data. A len of 0 gives an empty array.
        System.arraycopy(data, start, temp, 0, len);
        return temp;
    }

    /**
     * 将得到的int类型的IP转换为String类型
     */
    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    /**
     * 获取Getway
     */
    public static String getGatewayIp(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager != null) {
            // Returns null only when the Wi-Fi service is unavailable. Otherwise the gateway comes
            // from the current DHCP info.
            DhcpInfo mDhcp = manager.getDhcpInfo();
            return intToIp(mDhcp.gateway);
        }
        return null;
    }

    /**
     * 写入本地属性
     */
    public static void putPref(String key, Object value) {

        try {
            // The value's runtime class picks the editor method. A Double or any other type
            // matches nothing, so commit writes no change, and a null value throws inside the try
            // and is only logged.
            String type = value.getClass().getSimpleName();
            SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences("meeCast", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if ("String".equals(type)) {
                editor.putString(key, (String) value);
            } else if ("Integer".equals(type)) {
                editor.putInt(key, (Integer) value);
            } else if ("Boolean".equals(type)) {
                editor.putBoolean(key, (Boolean) value);
            } else if ("Float".equals(type)) {
                editor.putFloat(key, (Float) value);
            } else if ("Long".equals(type)) {
                editor.putLong(key, (Long) value);
            }
            // commit writes synchronously on the calling thread, so a getPref right after sees the
            // new value.
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error("utils", ex.toString());
        }
    }

    /**
     * 显示提示信息
     */
    public static void showToast(Context context, String text) {
        // Toast.makeText throws on a thread with no Looper. The fallback shows the toast from the
        // main thread, so the calling thread goes on.
        try {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Logger.error(context.getPackageName(), ex.toString());
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * 获取当前时间按yyyy-MM-dd HH:mm:ss格式
     */
    public static String currentDateTime() {
        long time = System.currentTimeMillis();
        // A new formatter is made on each call, since SimpleDateFormat is not thread-safe. It uses
        // the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(time));
    }

    /**
     * 动态获取内置储存位置文件
     */
    public static String readInternalFile(Context context, String filename) {
        String res = "";
        try {
            //输入流
            FileInputStream fin = context.openFileInput(filename);
            //根据流的大小新建相应大小的字节缓存区
            byte[] buffer = new byte[fin.available()];
            //将内容读取到缓存区中
            fin.read(buffer);
            //将其转换为UTF-8编码的字符串
            res = org.apache.http.util.EncodingUtils.getString(buffer, "UTF-8");
            //关闭输入流
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static boolean isIpv4(String ipAddress) {
        // The string must be non-empty, because charAt(0) on "" throws. A leading or trailing dot
        // is rejected at once.
        if (ipAddress.charAt(0) == '.' || ipAddress.charAt(ipAddress.length() - 1) == '.') {
            return false;
        }
        String tmpStr = "";
        int num = 0;

        for (int i = 0; i < ipAddress.length(); i++) {
            if (ipAddress.charAt(i) == '.') {
                num++;
                // Each dot closes a segment, which must hold 1 to 3 digits with a value of at most
                // 255. For example, "1..2.3" fails here on its empty segment. Allowing at most
                // three digits keeps parseInt from overflowing.
                if (TextUtils.isEmpty(tmpStr) || tmpStr.length() > 3 || Integer.parseInt(tmpStr) > 255) {
                    return false;
                }
                tmpStr = "";
            } else if (ipAddress.charAt(i) >= '0' && ipAddress.charAt(i) <= '9') {
                tmpStr += String.valueOf(ipAddress.charAt(i));
            } else {
                return false;
            }
        }
        // 最后一段也需要校验范围
        if (tmpStr.length() > 3 || Integer.parseInt(tmpStr) > 255) {
            return false;
        }
        if (num == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies length bytes from pos and decodes them with the platform default charset. The range
     * must lie inside data.
     */
    public static String bytesToString(byte[] data, int pos, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = data[pos + i];
        }
        return new String(bytes);
    }

    /**
     * Big-endian unsigned 16-bit read: FF FF gives 65535, and the result is never negative.
     */
    public static int readShort(byte[] data, int pos) {
        int v = 0;
        v += (data[pos] & 0xFF) << 8;
        v += (data[pos + 1] & 0xFF);
        return v;
    }

    /**
     * 日志追踪
     */
    public static void logRunningTasks(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Lists at most 10 tasks. Each class name goes to Logger.error, whose private log method
        // discards it.
        List<ActivityManager.RunningTaskInfo> infos = manager.getRunningTasks(10);
        for (ActivityManager.RunningTaskInfo taskInfo : infos) {
            Logger.error("utils", taskInfo.topActivity.getClassName());
        }
    }

    public static boolean gatewayChanged() {
        boolean isChanged = false;
        try {
            String ip = AppUtils.getGatewayIp(MyApplication.getAppContext());
            String oldIP = (String) AppUtils.getPref("gateway", "0.0.0.0");
            if (ip == null || !ip.equals(oldIP)) { //IP变更
                isChanged = true;
            }
            // Stores the new gateway for the next call. When ip is null, putPref throws inside its
            // own try and keeps the old value, so every later call with a null gateway also
            // reports a change.
            AppUtils.putPref("gateway", ip);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isChanged;
    }


    /**
     * 当前时间是否已到 2020年7月1号（含）之后
     */
    public static boolean isBeforeCutoff() {
        Date date = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar cutoff = Calendar.getInstance();
        // The cutoff is built in the default time zone. The method returns true once the current
        // time is at or past it, and false before it.
        cutoff.set(2020, Calendar.JULY, 1, 0, 0, 0);
        if (calendar.getTimeInMillis() >= cutoff.getTimeInMillis()) {
            return true;
        }
        return false;
    }

    /**
     * 获取本地属性
     */
    public static Object getPref(String key, Object defValue) {
        // The default's runtime class picks the getter, so the default must be a String, Integer,
        // Boolean, Float or Long. Any other type returns null, and a null default throws. If the
        // key holds a value of a different type, the getter throws ClassCastException.
        String type = defValue.getClass().getSimpleName();
        Object res = null;
        SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences("meeCast", Context.MODE_PRIVATE);
        if ("String".equals(type)) {
            res = sharedPreferences.getString(key, (String) defValue);
        } else if ("Integer".equals(type)) {
            res = sharedPreferences.getInt(key, (Integer) defValue);
        } else if ("Boolean".equals(type)) {
            res = sharedPreferences.getBoolean(key, (Boolean) defValue);
        } else if ("Float".equals(type)) {
            res = sharedPreferences.getFloat(key, (Float) defValue);
        } else if ("Long".equals(type)) {
            res = sharedPreferences.getLong(key, (Long) defValue);
        }
        return res;
    }

    /**
     * 获取META
     */
    public static int getMetaDataInt(Context ctx, String key) {
        try {
            ApplicationInfo info = ctx.getApplicationContext().getPackageManager()
                    .getApplicationInfo(ctx.getApplicationContext().getPackageName(),
                            PackageManager.GET_META_DATA);
            // metaData is null when the app declares no meta-data; the resulting
            // NullPointerException is caught and gives -1. A key missing from a present bundle
            // gives 0.
            return info.metaData.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 解析URL中的参数
     */
    public static String getQueryParam(String url) {
        String[] urlParts = url.split("\\?");
        if (urlParts.length >= 2) {
            //解析参数
            String[] params = urlParts[1].split("&"); // 这里需要 &是因为url中传递多个参数
            for (String p : params) {
                // 每个参数的值
                String[] pair = p.split("=");
                if (2 == pair.length) //要求参数必须有一个
                    return pair[1];
            }
        }
        return null;
    }


    /**
     * 写入文件
     */
    public static void writeInternalFile(Context context, String filename, String content) {
        try {
            //输出流
            FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            // MODE_PRIVATE replaces any earlier content. Bytes use the platform default charset,
            // and failures are swallowed.
            out.write(content.getBytes());
            //关闭输出流
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 格式化时间
     */
    public static String formatDuration(long time) {
        StringBuilder builder = new StringBuilder();
        // Milliseconds are truncated to whole seconds, then split into hours, minutes and seconds.
        int duration = (int) (time / 1000);
        // Hours appear only from one hour up and are zero-padded to two digits below 100. For
        // example, 3725000 ms gives "01:02:05".
        if (duration >= 3600) {
            int h = duration / 3600;
            duration = duration % 3600;
            if (h < 100) {
                builder.append(String.format("%02d", h));
                builder.append(":");
            } else {
                builder.append(String.format("%d", h));
                builder.append(":");
            }
        }
        if (duration >= 60) {
            int m = duration / 60;
            duration = duration % 60;
            builder.append(String.format("%02d", m));
            builder.append(":");
        } else {
            // Minutes are always shown, so 5000 ms gives "00:05" and 65000 ms gives "01:05".
            builder.append("00:");
        }
        // True for any non-negative input. A negative time leaves only "00:".
        if (duration >= 0) {
            builder.append(String.format("%02d", duration));
        }
        return builder.toString();
    }

    /**
     * 获取IP地址
     */
    public static String getLocalIp(Context context) {
        String ip = null;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A connected Wi-Fi network gives the device's own address from the connection info.
        // Otherwise a fixed address is chosen by whether the hotspot is on.
        if (isWifiConnected(context)) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                ip = intToIpAlt(wifiInfo.getIpAddress());
            }
        } else {
            // 并未连接成功
            if (isWifiApEnabled(context)) { // 有没有打开热点
                ip = "192.168.43.1";
            } else {
                ip = "192.168.42.129";
            }
        }
        return ip;
    }

    /**
     * 提取资源ID
     */
    public static int getResourceId(String resName, String resType, int defId) {
        // getIdentifier returns 0 when no resource in this package matches the name and type, so
        // defId is used instead.
        int result = MyApplication.getAppContext().getResources().getIdentifier(resName, resType, MyApplication.getAppContext().getPackageName());
        if (result <= 0) {
            result = defId;
        }
        return result;
    }

    /**
     * 子串匹配是否存在
     */
    public static boolean containsAnyResource(String s, int resId) {
        String[] array = MyApplication.getAppContext().getResources().getStringArray(resId);
        boolean result = false;
        for (String item : array) {
            // Stops at the first non-null entry found inside s. An empty entry matches any s, an
            // empty array gives false, and s must not be null.
            if (item != null && s.contains(item)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 子串匹配是否存在
     */
    public static boolean containsAny(String s, String[] array) {
        boolean result = false;
        for (String item : array) {
            // Same rule as containsAnyResource, applied to the given array instead of a
            // string-array resource.
            if (item != null && s.contains(item)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 提取文件名
     */
    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * 生成Create URL
     */
    public static String buildUrl(String host, int port, int index, String name) {
        return "http://" + host + ":" + port + "/" + index + name;
    }

    /**
     * 将得到的int类型的IP转换为String类型
     */
    private static String intToIpAlt(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }
}
