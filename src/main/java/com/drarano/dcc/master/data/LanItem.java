/*
 * Carries a set of traffic statistics and two flags as a Serializable bean. Counters such as
 * bytes, packets, errors, discards, collisions and per-size packet counts are held as strings,
 * next to an alias string and the status and is_wan booleans. Values enter either all at once
 * through the positional constructor or one at a time through setters after the empty constructor,
 * and getters return them exactly as stored. No method converts, sums or checks any value, so
 * every numeric reading happens in the caller.
 */
package com.drarano.dcc.master.data;

import java.io.Serializable;

/**
 * Java serialization writes all these fields by default; with no serialVersionUID declared, the
 * JVM computes one from the class shape, so adding, removing or renaming a field makes streams
 * written before the change fail to deserialize with InvalidClassException.
 */
public class LanItem implements Serializable {
    /**
     * Counters are Strings rather than numbers, so any text is kept as given and nothing can
     * overflow here; a caller parsing one must expect failure, e.g.
     * Long.parseLong("18446744073709551615") throws NumberFormatException because it exceeds
     * Long.MAX_VALUE 9223372036854775807, while new BigInteger("18446744073709551615") succeeds.
     */
    private String errorsReceived;
    private String packets256to511Bytes;
    private String broadcastPacketsSent;
    private String unicastPacketsSent;
    private String CRCErroredPackets;
    private String discardPacketsSent;
    private String pauseFramesSent;
    /**
     * Bytes and packets sent and received each have a plain field here and a separate _u64str
     * field further down; the class never copies one into the other, so a producer must set both
     * and a reader must choose which one to read.
     */
    private String bytesSent;
    private String bytesReceived;
    private String packetsSent;
    /**
     * mBytesReceived_u64str and mBytesSent_u64str are independent of bytesReceived, bytesSent and
     * their _u64str forms; no getter derives one from another.
     */
    private String mBytesReceived_u64str;
    private String lateCollisions;
    private String dropEvents;
    private String broadcastPacketsReceived;
    private String discardPacketsReceived;
    private String packets1024to1518Bytes;
    private String oversizePackets;
    private String errorsSent;
    private String alias;
    private String unicastPacketsReceived;
    /**
     * status is a primitive boolean, so after the empty constructor it reads false rather than
     * null, and a false here cannot tell an unset object from one explicitly set false.
     */
    private boolean status;
    private String packetsReceived;
    private String multicastPacketsSent;
    private String multicastPacketsReceived;
    private String mBytesSent_u64str;
    private String unknownProtoPacketsReceived;
    private String undersizePackets;
    private String pauseFramesReceived;
    private String fragments;
    private String collisions;
    private String jabbers;
    /**
     * The six per-size packet counts are separate strings whose total is never formed here; a
     * caller adding them must parse each, e.g. "5", "7" and four "0" values give 12, while a null
     * bucket left by the empty constructor makes Long.parseLong throw NumberFormatException.
     */
    private String packets64Bytes;
    private String packets65to127Bytes;
    private String packets128to255Bytes;
    private String bytesSent_u64str;
    private String packets512to1023Bytes;
    private String excessiveCollisions;
    private String bytesReceived_u64str;
    private String packetsSent_u64str;
    private String packetsReceived_u64str;
    /**
     * Like status, is_wan defaults to false and changes only through the full constructor or
     * setIs_wan.
     */
    private boolean is_wan;

    /**
     * Every argument is positional and 39 of the 41 are Strings, so the compiler cannot catch a
     * swap such as bytesSent with bytesReceived; the order matches the field declarations above,
     * and status (21st) and is_wan (41st) are the only boolean slots.
     */
    public LanItem(String errorsReceived, String packets256to511Bytes, String broadcastPacketsSent, String unicastPacketsSent, String CRCErroredPackets, String discardPacketsSent, String pauseFramesSent, String bytesSent, String bytesReceived, String packetsSent, String mBytesReceived_u64str, String lateCollisions, String dropEvents, String broadcastPacketsReceived, String discardPacketsReceived, String packets1024to1518Bytes, String oversizePackets, String errorsSent, String alias, String unicastPacketsReceived, boolean status, String packetsReceived, String multicastPacketsSent, String multicastPacketsReceived, String mBytesSent_u64str, String unknownProtoPacketsReceived, String undersizePackets, String pauseFramesReceived, String fragments, String collisions, String jabbers, String packets64Bytes, String packets65to127Bytes, String packets128to255Bytes, String bytesSent_u64str, String packets512to1023Bytes, String excessiveCollisions, String bytesReceived_u64str, String packetsSent_u64str, String packetsReceived_u64str, boolean is_wan) {
        this.errorsReceived = errorsReceived;
        this.packets256to511Bytes = packets256to511Bytes;
        this.broadcastPacketsSent = broadcastPacketsSent;
        this.unicastPacketsSent = unicastPacketsSent;
        this.CRCErroredPackets = CRCErroredPackets;
        this.discardPacketsSent = discardPacketsSent;
        this.pauseFramesSent = pauseFramesSent;
        this.bytesSent = bytesSent;
        this.bytesReceived = bytesReceived;
        this.packetsSent = packetsSent;
        this.mBytesReceived_u64str = mBytesReceived_u64str;
        this.lateCollisions = lateCollisions;
        this.dropEvents = dropEvents;
        this.broadcastPacketsReceived = broadcastPacketsReceived;
        this.discardPacketsReceived = discardPacketsReceived;
        this.packets1024to1518Bytes = packets1024to1518Bytes;
        this.oversizePackets = oversizePackets;
        this.errorsSent = errorsSent;
        this.alias = alias;
        this.unicastPacketsReceived = unicastPacketsReceived;
        this.status = status;
        this.packetsReceived = packetsReceived;
        this.multicastPacketsSent = multicastPacketsSent;
        this.multicastPacketsReceived = multicastPacketsReceived;
        this.mBytesSent_u64str = mBytesSent_u64str;
        this.unknownProtoPacketsReceived = unknownProtoPacketsReceived;
        this.undersizePackets = undersizePackets;
        this.pauseFramesReceived = pauseFramesReceived;
        this.fragments = fragments;
        this.collisions = collisions;
        this.jabbers = jabbers;
        this.packets64Bytes = packets64Bytes;
        this.packets65to127Bytes = packets65to127Bytes;
        this.packets128to255Bytes = packets128to255Bytes;
        this.bytesSent_u64str = bytesSent_u64str;
        this.packets512to1023Bytes = packets512to1023Bytes;
        this.excessiveCollisions = excessiveCollisions;
        this.bytesReceived_u64str = bytesReceived_u64str;
        this.packetsSent_u64str = packetsSent_u64str;
        this.packetsReceived_u64str = packetsReceived_u64str;
        this.is_wan = is_wan;
    }

    /**
     * Leaves every String field null and both booleans false, so each getter returns null until
     * its setter runs; callers using this form must set each needed field before reading it.
     */
    public LanItem() {

    }

    public String getErrorsReceived() {
        return errorsReceived;
    }

    public void setErrorsReceived(String errorsReceived) {
        this.errorsReceived = errorsReceived;
    }

    public String getPackets256to511Bytes() {
        return packets256to511Bytes;
    }

    public void setPackets256to511Bytes(String packets256to511Bytes) {
        this.packets256to511Bytes = packets256to511Bytes;
    }

    public String getBroadcastPacketsSent() {
        return broadcastPacketsSent;
    }

    public void setBroadcastPacketsSent(String broadcastPacketsSent) {
        this.broadcastPacketsSent = broadcastPacketsSent;
    }

    public String getUnicastPacketsSent() {
        return unicastPacketsSent;
    }

    public void setUnicastPacketsSent(String unicastPacketsSent) {
        this.unicastPacketsSent = unicastPacketsSent;
    }

    public String getCRCErroredPackets() {
        return CRCErroredPackets;
    }

    public void setCRCErroredPackets(String CRCErroredPackets) {
        this.CRCErroredPackets = CRCErroredPackets;
    }

    public String getDiscardPacketsSent() {
        return discardPacketsSent;
    }

    public void setDiscardPacketsSent(String discardPacketsSent) {
        this.discardPacketsSent = discardPacketsSent;
    }

    public String getPauseFramesSent() {
        return pauseFramesSent;
    }

    public void setPauseFramesSent(String pauseFramesSent) {
        this.pauseFramesSent = pauseFramesSent;
    }

    public String getBytesSent() {
        return bytesSent;
    }

    /**
     * Stores the value without checking that it is numeric, so "" or "n/a" is accepted and fails
     * only later, when a caller parses it; every setter in the class behaves the same way.
     */
    public void setBytesSent(String bytesSent) {
        this.bytesSent = bytesSent;
    }

    public String getBytesReceived() {
        return bytesReceived;
    }

    public void setBytesReceived(String bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    public String getPacketsSent() {
        return packetsSent;
    }

    public void setPacketsSent(String packetsSent) {
        this.packetsSent = packetsSent;
    }

    /**
     * Returns the stored string as is; the accessor keeps the field's lowercase m right after get,
     * so code that looks it up by name must use getmBytesReceived_u64str exactly.
     */
    public String getmBytesReceived_u64str() {
        return mBytesReceived_u64str;
    }

    public void setmBytesReceived_u64str(String mBytesReceived_u64str) {
        this.mBytesReceived_u64str = mBytesReceived_u64str;
    }

    public String getLateCollisions() {
        return lateCollisions;
    }

    public void setLateCollisions(String lateCollisions) {
        this.lateCollisions = lateCollisions;
    }

    public String getDropEvents() {
        return dropEvents;
    }

    public void setDropEvents(String dropEvents) {
        this.dropEvents = dropEvents;
    }

    public String getBroadcastPacketsReceived() {
        return broadcastPacketsReceived;
    }

    public void setBroadcastPacketsReceived(String broadcastPacketsReceived) {
        this.broadcastPacketsReceived = broadcastPacketsReceived;
    }

    public String getDiscardPacketsReceived() {
        return discardPacketsReceived;
    }

    public void setDiscardPacketsReceived(String discardPacketsReceived) {
        this.discardPacketsReceived = discardPacketsReceived;
    }

    public String getPackets1024to1518Bytes() {
        return packets1024to1518Bytes;
    }

    public void setPackets1024to1518Bytes(String packets1024to1518Bytes) {
        this.packets1024to1518Bytes = packets1024to1518Bytes;
    }

    public String getOversizePackets() {
        return oversizePackets;
    }

    public void setOversizePackets(String oversizePackets) {
        this.oversizePackets = oversizePackets;
    }

    public String getErrorsSent() {
        return errorsSent;
    }

    public void setErrorsSent(String errorsSent) {
        this.errorsSent = errorsSent;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getUnicastPacketsReceived() {
        return unicastPacketsReceived;
    }

    public void setUnicastPacketsReceived(String unicastPacketsReceived) {
        this.unicastPacketsReceived = unicastPacketsReceived;
    }

    /**
     * The flag is read through getStatus, not isStatus, and setStatus only overwrites it, with no
     * other effect.
     */
    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getPacketsReceived() {
        return packetsReceived;
    }

    public void setPacketsReceived(String packetsReceived) {
        this.packetsReceived = packetsReceived;
    }

    public String getMulticastPacketsSent() {
        return multicastPacketsSent;
    }

    public void setMulticastPacketsSent(String multicastPacketsSent) {
        this.multicastPacketsSent = multicastPacketsSent;
    }

    public String getMulticastPacketsReceived() {
        return multicastPacketsReceived;
    }

    public void setMulticastPacketsReceived(String multicastPacketsReceived) {
        this.multicastPacketsReceived = multicastPacketsReceived;
    }

    public String getmBytesSent_u64str() {
        return mBytesSent_u64str;
    }

    public void setmBytesSent_u64str(String mBytesSent_u64str) {
        this.mBytesSent_u64str = mBytesSent_u64str;
    }

    public String getUnknownProtoPacketsReceived() {
        return unknownProtoPacketsReceived;
    }

    public void setUnknownProtoPacketsReceived(String unknownProtoPacketsReceived) {
        this.unknownProtoPacketsReceived = unknownProtoPacketsReceived;
    }

    public String getUndersizePackets() {
        return undersizePackets;
    }

    public void setUndersizePackets(String undersizePackets) {
        this.undersizePackets = undersizePackets;
    }

    public String getPauseFramesReceived() {
        return pauseFramesReceived;
    }

    public void setPauseFramesReceived(String pauseFramesReceived) {
        this.pauseFramesReceived = pauseFramesReceived;
    }

    public String getFragments() {
        return fragments;
    }

    public void setFragments(String fragments) {
        this.fragments = fragments;
    }

    public String getCollisions() {
        return collisions;
    }

    public void setCollisions(String collisions) {
        this.collisions = collisions;
    }

    public String getJabbers() {
        return jabbers;
    }

    public void setJabbers(String jabbers) {
        this.jabbers = jabbers;
    }

    public String getPackets64Bytes() {
        return packets64Bytes;
    }

    public void setPackets64Bytes(String packets64Bytes) {
        this.packets64Bytes = packets64Bytes;
    }

    public String getPackets65to127Bytes() {
        return packets65to127Bytes;
    }

    public void setPackets65to127Bytes(String packets65to127Bytes) {
        this.packets65to127Bytes = packets65to127Bytes;
    }

    public String getPackets128to255Bytes() {
        return packets128to255Bytes;
    }

    public void setPackets128to255Bytes(String packets128to255Bytes) {
        this.packets128to255Bytes = packets128to255Bytes;
    }

    /**
     * Returns the text unchanged; to compare it with bytesSent numerically, parse both first,
     * because comparing the strings lexically ranks "900" above "1500".
     */
    public String getBytesSent_u64str() {
        return bytesSent_u64str;
    }

    public void setBytesSent_u64str(String bytesSent_u64str) {
        this.bytesSent_u64str = bytesSent_u64str;
    }

    public String getPackets512to1023Bytes() {
        return packets512to1023Bytes;
    }

    public void setPackets512to1023Bytes(String packets512to1023Bytes) {
        this.packets512to1023Bytes = packets512to1023Bytes;
    }

    public String getExcessiveCollisions() {
        return excessiveCollisions;
    }

    public void setExcessiveCollisions(String excessiveCollisions) {
        this.excessiveCollisions = excessiveCollisions;
    }

    public String getBytesReceived_u64str() {
        return bytesReceived_u64str;
    }

    public void setBytesReceived_u64str(String bytesReceived_u64str) {
        this.bytesReceived_u64str = bytesReceived_u64str;
    }

    public String getPacketsSent_u64str() {
        return packetsSent_u64str;
    }

    public void setPacketsSent_u64str(String packetsSent_u64str) {
        this.packetsSent_u64str = packetsSent_u64str;
    }

    public String getPacketsReceived_u64str() {
        return packetsReceived_u64str;
    }

    public void setPacketsReceived_u64str(String packetsReceived_u64str) {
        this.packetsReceived_u64str = packetsReceived_u64str;
    }

    /**
     * Returns the flag last set by the constructor or setIs_wan; the read side is named is_wan()
     * and the write side setIs_wan.
     */
    public boolean is_wan() {
        return is_wan;
    }

    public void setIs_wan(boolean is_wan) {
        this.is_wan = is_wan;
    }
}
