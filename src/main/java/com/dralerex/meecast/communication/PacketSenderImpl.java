package com.dralerex.meecast.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.dralerex.meecast.common.AppState;
import com.dralerex.meecast.common.Logger;
import com.dralerex.meecast.client.PlayData;
import com.dralerex.rsa.RsaCode;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PacketSenderImpl implements CommandSender {

	/**
	 * The discovery packet. Format:
	 *
	 * [0] 4B: Command flag
	 * [1] 8B: Request flag
	 * [2] 4B: Size of the ip field
	 * [3] 18B: Local ip
	 *
	 * Command Flag:
	 * scan- 0x73, 0x63, 0x61, 0x6E
	 * info-0x69, 0x6E, 0x66, 0x6F
	 * 
	 * Request Flag:
	 * 00000001
	 */
	private byte[] buildDiscoveryPacket(Context context, boolean isInfo) {
		byte[] data = new byte[34];
		for (int i = 0; i < data.length; i++) {
			data[i] = 0;// Reset request flag and local ip address.
		}

		if (isInfo) {
			// Add info command flag
			data[0] = 0x69;
			data[1] = 0x6E;
			data[2] = 0x66;
			data[3] = 0x6F;
		} else {
			// Add scan command flag
			data[0] = 0x73;
			data[1] = 0x63;
			data[2] = 0x61;
			data[3] = 0x6E;
		}

		// Put in request flag
		data[11] = 0x01;

		// Put in the size reserved for the ip
		data[15] = 0x11;

		// Get the ip
		String ip = getLocalAddress(context);
		byte[] ipData = ip.getBytes();

		// Put in the ip address
		if (ipData.length > 0 && ipData.length <= 17) {

			// Start from the index of 16 which is the starting address to put in the ip
			System.arraycopy(ipData, 0, data, 16, ipData.length);
		}

		return data;
	}

	private boolean isHotspotActive(Context context) {

		try {
			WifiManager wifiM
					= (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

			Method getWifiApState= wifiM.getClass().getDeclaredMethod("getWifiApState");
			int wifiApState= (Integer) getWifiApState.invoke(wifiM);
			int ENABLED= (Integer) wifiM.getClass().getDeclaredField("WIFI_AP_STATE_ENABLED").get(wifiM);
			if (wifiApState == ENABLED)
				return true;

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
        return false;
	}

	private boolean isOnWifi(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();

		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			if (info.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void scanDevices(Context context) {
		broadcastDiscovery(context, true);
		broadcastDiscovery(context, false);
	}

	@Override
	public void requestInfo(Context context, String ip) {
		sendPacket(buildDiscoveryPacket(context, true), ip);
	}

	/**
	 * The key packet. Format:
	 *
	 * [0] 4B: Command flag
	 * [1] 8B: number of keys
	 * [2] 4B: key code size
	 * [3] 2B: key code
	 *
	 * Command Flag:
	 * key- 0x6B, 0x65, 0x79
	 */
	@Override
	public void sendCommand(int command, String ip) {
		sendPacket(buildKeyPacket(command), ip);
	}

	private byte[] buildKeyPacket(int command) {
		byte[] data = new byte[18];

		// Add key command flag
		data[0] = 0x6B;
		data[1] = 0x65;
		data[2] = 0x79;

		// Add the number of keys
		data[11] = 0x01;

		// Add the size of the key code
		data[15] = 0x02;

		// Put in actually command
		data[16] = (byte) ((command >> 8) & 0xFF);
		data[17] = (byte) (command & 0xFF);

		return data;
	}

	/**
	 * The text packet. Format:
	 *
	 * [0] 4B: Command flag
	 * [1] 8B: number of data
	 * [2] 4B: text data size
	 * [3] Variable Length: text data
	 *
	 * Command Flag:
	 * text- 0x74, 0x65, 0x78, 0x74
	 */
	private byte[] buildTextPacket(String text) {
		byte[] textData = text.getBytes();
		byte[] data = new byte[textData.length + 16];

		// Add text command flag
		data[0] = 0x74;
		data[1] = 0x65;
		data[2] = 0x78;
		data[3] = 0x74;

		// Add the number of text data
		data[11] = 0x01;

		// Add the size of the text data
		writeInt(data, 12, textData.length);
		copyBytes(data, 16, textData, textData.length);
		return data;
	}

	/**
	 * The play packet. Format:
	 *
	 * [0] 4B: Command flag
	 * [1] 8B: number of play data
	 * [2] 1B: play data type
	 * [3] 4B: play data name size
	 * [4] Variable Length: play data name
	 * [5] 4B: play data url size
	 * [6] Variable Length: play data url
	 * [7] 4B: play data header or subtitle size
	 * [8] Variable Length: play data header or subtitle
	 *
	 * Command Flag:
	 * play(vod or live)- 0x70, 0x6C, 0x61, 0x79
	 */
	@Override
	public void sendPlaylist(List<PlayData> list, String ip) {
        sendPacket(buildPlayPacket(list), ip);
	}

	@Override
	public void sendText(String value, String ip) {
		sendPacket(buildTextPacket(value), ip);
	}

	/**
	 * The connect packet. Format:
	 *
	 * [0] 4B: Command flag
	 * [1] 8B: Request flag
	 *
	 * Command Flag:
	 * connect- 0x63, 0x6F, 0x6E, 0x6E
	 */
	@Override
	public void connect(String ip) {
		sendPacket(buildConnectPacket(), ip);
	}

	/**
	 * The control packet. Format:
	 *
	 * [0] 8B: Command flag
	 * [1] 1B: control flag
	 * [2] 8B: timestamp of control
	 * [3] 8B: local timestamp
	 *
	 * Command Flag:
	 * control- 0x63, 0x74, 0x72
	 */
	@Override
	public void sendControl(int control, String ip, long timestamp) {
		sendPacket(buildControlPacket(control, timestamp), ip);
	}

	private void broadcastDiscovery(Context context, boolean isInfo) {
		DatagramSocket ds = null;
		try {
			InetAddress broad;
				if (isOnWifi(context))
					broad = InetAddress.getByName("255.255.255.255");
				else if(isHotspotActive(context))
					broad = InetAddress.getByName("192.168.43.255");
				else
					broad = InetAddress.getByName("192.168.42.255");

			byte data[] = buildDiscoveryPacket(context, isInfo);
			DatagramPacket pack = new DatagramPacket(data, data.length, broad,
					18920);
			ds = new DatagramSocket();
			ds.setReuseAddress(true);
			ds.send(pack);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (ds != null)
				ds.close();
		}
	}

	private String getLocalAddress(Context context) {
		int ip = 0;
		String localAddress = null;
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		if (isOnWifi(context)) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				// Format IP address.
				ip = wifiInfo.getIpAddress();
				localAddress = ipToString(ip);
			}
		}
		else
			if(isHotspotActive(context))
				localAddress = "192.168.43.1";
		else
			localAddress = "192.168.42.129";


        return localAddress;
	}

	/**
	 * Get the current time in milliseconds
	 */
	private long getCurrentMillis() {
		//1.取时间
		Date date = new Date(System.currentTimeMillis());
		Calendar cal = Calendar.getInstance();
		//2.使用calendar
		cal.setTime(date);
		return cal.getTimeInMillis();
	}

	private void sendPacket(byte[] data, String ip) {
		DatagramSocket ds = null;
		try {
			DatagramPacket pack = new DatagramPacket(data, data.length,
					InetAddress.getByName(ip), 18920);
			ds = new DatagramSocket();
			ds.send(pack);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (ds != null)
				ds.close();
		}
	}

	private byte[] buildPlayPacket(List<PlayData> list) {
		Logger.debug("ISendPacketImpl", list.toString());
		int count = list.size();
		int mHeaderCount = 0;

		int dataLength = 0;
		for (PlayData pdata : list) {
			byte nameData[] = pdata.mName.getBytes();
			byte urlData[] = pdata.mUrl.getBytes();
			int urlLen = (urlData.length / 53 + 1) * 64;
			int len = urlLen;

			if (!TextUtils.isEmpty(pdata.mHeader)) {
				byte headerData[] = pdata.mHeader.getBytes();
				int headerLen = (headerData.length / 53 + 1) * 64;
				len += headerLen;
				mHeaderCount = 1;
			}

			if (!TextUtils.isEmpty(pdata.mSubtitle)) {
				byte subData[] = pdata.mSubtitle.getBytes();
				int subLen = (subData.length / 53 + 1) * 64;
				len += subLen;
				mHeaderCount = 1;
			}

			dataLength += nameData.length + len + 9;
		}

		// Once one entry has a header or subtitle, every entry carries its size
		byte[] data = new byte[dataLength + 12 + mHeaderCount * 4 * count];

		if (list.get(0).mType == 5)
			AppState.getInstance().setHotspot(true);
		else
			AppState.getInstance().setHotspot(false);

		// Add play command flag
		data[0] = 0x70;
		data[1] = 0x6C;
		data[2] = 0x61;
		data[3] = 0x79;

		// Add the number of play data
		data[11] = (byte) count;

		// Set the initial index
		int index = 12;

		for (PlayData pdata : list) {
			byte nameData[] = pdata.mName.getBytes();
			byte urlData[] = pdata.mUrl.getBytes();

			// Put in the media type
			data[index] = (byte) pdata.mType;
			index += 1;

			// Put in the size of the name
			writeInt(data, index, nameData.length);
			index += 4;

			// Put in the name data
			copyBytes(data, index, nameData, nameData.length);
			index += nameData.length;

			// Put in the size of the key
			byte[] urlDataEncrypted = xorEncode(urlData);
            RsaCode rsaCode = new RsaCode();
			byte[] encrypted = rsaCode.encryptUrl(urlDataEncrypted, urlDataEncrypted.length);
			writeInt(data, index, encrypted.length);
			index += 4;

			// Put in the key data
            copyBytes(data, index, encrypted, encrypted.length);
            index += encrypted.length;

            if (!TextUtils.isEmpty(pdata.mHeader)) {
            	// Tell the service that there is a header or subtitle followed the key
                data[4] = '1';

                byte headerData[] = pdata.mHeader.getBytes();
                byte[] headerDataEncrypted = xorEncode(headerData);
                byte[] encryptedHeader = rsaCode.encryptUrl(headerDataEncrypted, headerDataEncrypted.length);

				// Put in the new header size
                writeInt(data, index, encryptedHeader.length);
                index += 4;

                // Put in the header
				copyBytes(data, index, encryptedHeader, encryptedHeader.length);
				index += encryptedHeader.length;
			} else if (!TextUtils.isEmpty(pdata.mSubtitle)) {
				data[4] = '1';
				byte subData[] = pdata.mSubtitle.getBytes();

				byte[] subDataEncrypted = xorEncode(subData);
				byte[] encryptedSubtitle = rsaCode.encryptUrl(subDataEncrypted, subDataEncrypted.length);

				// Put in the new subtitle size
				writeInt(data, index, encryptedSubtitle.length);
				index += 4;

				// Put in the subtitle
				copyBytes(data, index, encryptedSubtitle, encryptedSubtitle.length);
				index += encryptedSubtitle.length;
			} else if (mHeaderCount == 1) {
				// Neither: an empty one, its size 0
				index += 4;
			}
		}
		return data;
	}

	private byte[] buildConnectPacket() {
		byte[] data = new byte[12];

		// Add connect command flag
		data[0] = 0x63;
		data[1] = 0x6F;
		data[2] = 0x6E;
		data[3] = 0x6E;

		// Add the request flag
		data[11] = 0x00;

		return data;
	}

	private byte[] buildControlPacket(int control, long timestamp) {
		byte[] data = new byte[25];

		// Add control command flag
		data[0] = 0x63;
		data[1] = 0x74;
		data[2] = 0x72;

		// Add control flag
		data[8] = (byte) (control & 0xFF);

		// Put in the timestamp of control
		writeLong(data, 9, timestamp);

		// Add local timestamp
		long local = getCurrentMillis();
		writeLong(data, 17, local);

		return data;
	}

	private byte[] xorEncode(byte[] data) {
		byte[] encoded = new byte[data.length];
		byte factor = (byte) 0xcc;
		for (int i = 0; i < data.length; i++) {
			byte enc = (byte) (factor ^ data[i]);
			encoded[i] = enc;
			factor = enc;
		}
		return encoded;
	}

	private byte[] writeInt(byte[] data, int offset, int i) {
		data[offset] = (byte) ((i >> 24) & 0xFF);
		data[offset + 1] = (byte) ((i >> 16) & 0xFF);
		data[offset + 2] = (byte) ((i >> 8) & 0xFF);
		data[offset + 3] = (byte) (i & 0xFF);
		return data;
	}

	private byte[] copyBytes(byte[] dst, int offset, byte[] src, int len) {
		for (int i = 0; i < len; i++) {
			dst[offset + i] = src[i];
		}
		return dst;
	}

	private String ipToString(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	private byte[] writeLong(byte[] data, int offset, long i) {
		data[offset] = (byte) ((i >> 56) & 0xFF);
		data[offset + 1] = (byte) ((i >> 48) & 0xFF);
		data[offset + 2] = (byte) ((i >> 40) & 0xFF);
		data[offset + 3] = (byte) ((i >> 32) & 0xFF);
		data[offset + 4] = (byte) ((i >> 24) & 0xFF);
		data[offset + 5] = (byte) ((i >> 16) & 0xFF);
		data[offset + 6] = (byte) ((i >> 8) & 0xFF);
		data[offset + 7] = (byte) (i & 0xFF);
		return data;
	}
}
