/*
 * Decodes a player status packet from raw bytes and exposes the result. parse reads fixed offsets
 * in big-endian order through readLong, readInt and readString. The active flag is not touched by
 * parse; only setActive changes it.
 */
package com.dralerex.meecast.client;

public class PlayerStatus {
    private int status;
    private long duration;
    private long position;
    private int volume;
    private String mediaName;
    private long timestamp;
    private boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getPosition() {
        return position;
    }

    public int getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        return "PlayerStatus{" +
                "mStatus=" + status +
                ", mDuration=" + duration +
                ", mPosition=" + position +
                ", mVolume=" + volume +
                ", mMediaName='" + mediaName + '\'' +
                ", mTimestamp=" + timestamp +
                '}';
    }

    private long readLong(byte[] data, int start) {
        // Combines eight bytes, most significant first; masking each byte with 0xff stops sign
        // extension, e.g. bytes 00 00 00 00 00 00 01 2C give 300.
        return (long) (data[start++] & 0xff) << 56 | (long) (data[start++] & 0xff) << 48
                | (long) (data[start++] & 0xff) << 40 | (long) (data[start++] & 0xff) << 32
                | (long) (data[start++] & 0xff) << 24 | (long) (data[start++] & 0xff) << 16
                | (long) (data[start++] & 0xff) << 8 | (long) (data[start] & 0xff);
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Layout: bytes 0 to 7 are skipped, status is at 8, volume at 9, duration at 10-17, position
     * at 18-25, timestamp at 26-33, name length at 34-37, and the name starts at 38. Input shorter
     * than 38 bytes throws ArrayIndexOutOfBoundsException. Status and volume are read as signed
     * bytes, so 0xFF becomes -1.
     */
    public void parse(byte[] data) {
        //status
        status = data[8];
        //volume
        volume = data[9];
        //duration
        duration = readLong(data, 10);
        //position
        position = readLong(data, 18);
        //timestamp
        timestamp = readLong(data, 26);
        //mediaName length
        int strLength = readInt(data, 34);
        //mediaName
        mediaName = readString(data, 38, strLength);
    }

    private int readInt(byte[] data, int start) {
        // Same big-endian order as readLong over four bytes, e.g. 00 00 00 05 gives 5.
        int value = (data[start] & 0xff) << 24;
        value |= (data[start + 1] & 0xff) << 16;
        value |= (data[start + 2] & 0xff) << 8;
        value |= (data[start + 3] & 0xff);
        return value;
    }

    private String readString(byte[] data, int start, int length) {
        // The length is clamped to the bytes left after start: a negative or too-large length
        // falls back to everything after start. For example, 40 bytes with start 38 and length 10
        // yield 2 bytes, and a start past the end yields an empty string.
        int available = Math.max(0, data.length - start);
        if (length < 0 || length > available) {
            length = available;
        }
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = data[start + i];
        }
        // Decodes with the platform default charset.
        return new String(bytes);
    }
}
