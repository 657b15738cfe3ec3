/*
 * Callbacks for received packets: an IPTV reply, and a typed packet with its sender's address.
 */
package com.dralerex.meecast.communication;

public interface PacketListener {

    void onIptvPacket(byte[] bytes);

    void onPacket(String type, byte[] bytes, String ip);

}
