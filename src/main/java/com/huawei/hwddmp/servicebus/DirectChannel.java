/*
 * Socket-backed session channel that owns a ParcelFileDescriptor, can be passed between processes
 * as a Parcelable, and feeds received bytes into a session as framed packets. Three atomic flags
 * track state: alive while a descriptor is held, enabled while the fd is registered one-shot with
 * the EpollListener singleton, and failure after a send or receive error. onDataAvailable drains
 * the socket into a DataBuffer, and processPackets splits the bytes into packets with a 16-byte
 * header for processData. close clears the alive and enabled flags before closing the descriptor,
 * so later sends, receives and enables fail.
 */
package com.huawei.hwddmp.servicebus;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.util.Log;

import com.huawei.hwddmp.sessionservice.NearbyInterface;
import com.huawei.hwddmp.sessionservice.SessionImpl;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class DirectChannel extends Channel implements Parcelable {
    /**
     * Builds an empty channel and fills it through readFromParcel, so the field order must match
     * writeToParcel.
     */
    public static final Parcelable.Creator<DirectChannel> CREATOR = new Parcelable.Creator<DirectChannel>() {
        @Override
        public DirectChannel createFromParcel(Parcel in) {
            DirectChannel instance = new DirectChannel();
            instance.readFromParcel(in);
            return instance;
        }

        @Override
        public DirectChannel[] newArray(int size) {
            return new DirectChannel[size];
        }
    };

    private static final String TAG = "DirectChannel";

    /**
     * Serialises native sends, so concurrent callers do not interleave bytes on one socket.
     */
    private final ReentrantLock sendLock = new ReentrantLock();
    private ParcelFileDescriptor pfd = null;
    private AtomicBoolean aliveState = new AtomicBoolean(false);
    private AtomicBoolean enableState = new AtomicBoolean(false);
    private AtomicBoolean failure = new AtomicBoolean(false);
    private DataBuffer recvBuffer = null;

    /**
     * The raw fd serves as the id; the result is -1 when the channel is closed or holds no
     * descriptor.
     */
    public long getChannelId() {
        if (!isAlive()) {
            return -1;
        }

        if (this.pfd == null) {
            return -1;
        }

        return getFd();
    }

    /**
     * adoptFd takes ownership of fd, so closing the channel closes it. Negative values are ignored
     * and leave the channel not alive.
     */
    public void setFileDescriptor(int fd) {
        if (fd >= 0) {
            this.pfd = ParcelFileDescriptor.adoptFd(fd);
            this.aliveState.set(true);
        }
    }

    @Override
    public String toString() {
        String securityPeerDeviceId = toSecurityDeviceId(getPeerDeviceId());
        return "[DirectChannel]id=" + getChannelId() + " serverSide=" + isServerSide() + " myBusName="
                + getMyBusName() + " busVersion=" + getBusVersion() + " groupId=" + getGroupId() + " routeType="
                + getRouteType() + " peerDeviceId=" + securityPeerDeviceId + " p2pBand=" + getP2pBand();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Layout: a presence int, the descriptor, a server-side int, the session key bytes, then the
     * channel property string.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (this.pfd != null) {
            out.writeInt(1);
            this.pfd.writeToParcel(out, flags);
        } else {
            out.writeInt(0);
        }

        out.writeInt(isServerSide() ? 1 : 0);
        out.writeByteArray(getSessionKey());
        out.writeString(getChannelProp());
    }

    /**
     * The parcelled descriptor is duplicated and the original closed, so this channel owns its own
     * copy. If reading or dup fails, the channel stays not alive, but the remaining fields are
     * still read.
     */
    public void readFromParcel(Parcel in) {
        this.pfd = null;
        try {
            if (in.readInt() != 0) {
                ParcelFileDescriptor readfd = ParcelFileDescriptor.CREATOR.createFromParcel(in);
                try {
                    this.pfd = readfd.dup();
                    Log.v(TAG, "dupfd=" + this.pfd.getFd() + ", closing readfd=" + readfd.getFd());
                } finally {
                    readfd.close();
                }
                this.aliveState.set(true);
            }
        } catch (IllegalStateException | IOException e) {
            Log.e(TAG, "read or dup pfd failed");
        }

        boolean val = (in.readInt() != 0);
        byte[] sessionKey = in.createByteArray();
        String channelProp = in.readString();

        setServerSide(val);
        setSessionKey(sessionKey);
        setChannelProp(channelProp);
    }

    /**
     * Returns -1 for a bad range or a disabled channel. Any native result other than dataLen,
     * short or negative, sets the failure flag.
     */
    public int send(byte[] data, int start, int dataLen, int timeoutMs) {
        if ((data == null) || (data.length == 0) || (start < 0) || (start > data.length) || (dataLen <= 0)
                || (start + dataLen > data.length)) {
            Log.e(TAG, "send: invalid param");
            return -1;
        }

        if (!isEnabled()) {
            Log.e(TAG, "send: already disabled");
            return -1;
        }

        long ret = 0;
        this.sendLock.lock();
        try {
            ret = DataBusSessionNative.sendDataNative(getFd(), data, start, dataLen, 0);
        } finally {
            this.sendLock.unlock();
        }

        if (ret != dataLen) {
            setFailure();
        }

        return (int) ret;
    }

    /**
     * The sum check also catches int overflow of start plus dataLen. A negative native result sets
     * failure, and 0 is passed back unchanged.
     */
    public int recv(byte[] data, int start, int dataLen) {
        if ((data == null) || (start < 0) || (dataLen <= 0) || ((start + dataLen) <= 0) || ((start + dataLen) > data.length)) {
            return -1;
        }

        if (!isEnabled()) {
            return -1;
        }

        long ret = DataBusSessionNative.recvDataNative(getFd(), data, start, dataLen, 0);
        if (ret < 0) {
            setFailure();
        }

        return (int) ret;
    }

    /**
     * Only the first enable on a live channel registers the fd as one-shot; a repeat call returns
     * -1 without registering again.
     */
    public int enable() {
        if (!isAlive()) {
            return -1;
        }

        boolean before = this.enableState.getAndSet(true);
        if (before) {
            return -1;
        }

        EpollListener ref = EpollListener.getInstance();
        if (ref == null) {
            Log.e(TAG, "enable: EpollListener getInstance null");
            return -1;
        }

        if (!ref.addTrigger(getFd(), BaseListener.ONESHOT_TRIGGERED)) {
            Log.e(TAG, "enable: addTrigger failed");
            return -1;
        }

        return 0;
    }

    /**
     * Returns -1 unless the channel was enabled. The fd is unregistered when the listener exists.
     */
    public int disable() {
        if (!isAlive()) {
            return -1;
        }

        boolean before = this.enableState.getAndSet(false);
        if (!before) {
            return -1;
        }

        EpollListener ref = EpollListener.getInstance();
        if (ref != null) {
            ref.delTrigger(getFd());
        } else {
            Log.w(TAG, "disable: EpollListener getInstance null");
        }
        return 0;
    }

    /**
     * getAndSet on aliveState lets close run only once, and a second call returns -1. The fd is
     * removed from the listener before the descriptor closes, because getFd fails on a closed pfd.
     */
    @Override
    public int close(boolean p2pDisconnect) {
        boolean before = this.aliveState.getAndSet(false);
        if (!before) {
            Log.e(TAG, "already closed " + toString());
            return -1;
        }

        if (this.enableState.getAndSet(false)) {
            EpollListener ref = EpollListener.getInstance();
            if (ref != null) {
                ref.delTrigger(getFd());
            } else {
                Log.w(TAG, "close: EpollListener getInstance null");
            }
        }
        try {
            if (this.pfd == null) {
                Log.e(TAG, "The object definition is empty");
                return -1;
            }
            this.pfd.close();
        } catch (IOException e) {
            Log.e(TAG, "Failed to close pfd");
        }
        clearWaitQueue();
        clearSessionKey();

        // route type 2 is a p2p route
        if ((getRouteType() == 2) && p2pDisconnect && !isServerSide()) {
            int ret = NearbyInterface.getInstance().closeChannel(getMyBusName(), getPeerDeviceId(),
                    getRouteType());
            Log.i(TAG, "close: close p2p channel ret=" + ret);
        }

        return 0;
    }

    @Override
    public int getChannelType() {
        return 1;
    }

    @Override
    public boolean isAlive() {
        return this.aliveState.get();
    }

    public boolean isEnabled() {
        return this.enableState.get();
    }

    /**
     * Reads and clears the flag, so each failure is reported once.
     */
    public boolean hasFailure() {
        return this.failure.getAndSet(false);
    }

    public void setFailure() {
        this.failure.set(true);
    }

    /**
     * Reads until recv returns 0 or less, parsing complete packets after each read. Example: with
     * size 4140 and used 100, up to 4040 bytes are read at offset 100. Returns 0 when recv
     * returned 0, and -1 on a read error, a disabled channel or a parse failure.
     */
    public int onDataAvailable(SessionImpl session) {
        long ret;
        if (this.recvBuffer == null) {
            this.recvBuffer = new DataBuffer();
        }

        do {
            byte[] data = this.recvBuffer.getBuf();
            if (data == null) {
                Log.e(TAG, "processDataEvent: getBuf failed");
                return -1;
            }

            int totalSize = this.recvBuffer.getSize();
            int used = this.recvBuffer.getUsed();
            ret = recv(data, used, totalSize - used);
            if (ret <= 0) {
                break;
            }

            this.recvBuffer.setUsed(used + (int) ret);
            int parsed = processPackets(session);
            if (parsed < 0) {
                return -1;
            }
        } while (true);

        return ret == 0 ? 0 : -1;
    }

    /**
     * Returns -1 when there is no descriptor or when getFd throws on a closed one.
     */
    private int getFd() {
        int fd = -1;

        try {
            if (this.pfd == null) {
                Log.e(TAG, "The object definition is empty");
                return -1;
            }
            fd = this.pfd.getFd();
        } catch (IllegalStateException e) {
            Log.e(TAG, "pfd has been closed");
        }
        return fd;
    }

    /**
     * parseHead reads each header at parsed, and a full packet is 16 bytes plus its data length.
     * Each complete packet's payload, starting after the header, goes to processData. A partial
     * packet stops the loop, and resize then drops the parsed bytes, growing the buffer if pktLen
     * needs it. Example: with used 100 and packets of 16+30 and 16+50, parsed becomes 46. 46+66
     * exceeds 100, so resize(46, 66) keeps 54 bytes.
     */
    private int processPackets(SessionImpl session) {
        byte[] data = this.recvBuffer.getBuf();
        int used = this.recvBuffer.getUsed();
        int pktLen = 0;
        int parsed = 0;
        int totalSize;

        // packet header length
        totalSize = 16;
        while ((parsed + totalSize) < used) {
            Packet pkt = Packet.parseHead(data, parsed, used - parsed);
            if (pkt == null) {
                Log.e(TAG, "processPackets parseHead failed");
                return -1;
            }

            int dataLen = pkt.getDataLen();
            totalSize = 16;
            pktLen = totalSize + dataLen;
            // pktLen at or below 16 means a data length of zero or less.
            if ((pktLen <= totalSize) || (pktLen > DataBuffer.MAX_PKT_SIZE)) {
                Log.e(TAG, "invalid pktLen=" + pktLen);
                return -1;
            }

            if ((parsed + pktLen) <= used) {
                int ret = processData(session, data, parsed + 16, pkt);
                if (ret != 0) {
                    return -1;
                }
                parsed += 16 + dataLen;
            } else {
                break;
            }
        }
        return this.recvBuffer.resize(parsed, pktLen);
    }

    /**
     * This channel reads from its own socket, so the stream overload only logs and returns -1.
     */
    public int onDataAvailable(SessionImpl session, byte[] dataStream) {
        Log.e(TAG, "onDataAvailable should not be called");
        return -1;
    }
}
