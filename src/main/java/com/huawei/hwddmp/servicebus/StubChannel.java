/*
 * Carries a session's data over a proxy channel run by NearbyInterface, in one of two modes chosen
 * by hasPriority(). With priority, send cuts each message into slices of at most MAX_SEND_LENGTH
 * bytes, each behind a 16-byte slice head, and the receiver rebuilds them per slice index in a
 * SliceProcessor before handing the packet to processData. Without priority, plain chunks are
 * sent, and incoming bytes are treated as a stream of packets (a 16-byte packet head plus data),
 * with a partial packet kept in recvBuffer across calls. A channel must be made alive by
 * setChannelId or readFromParcel, then enabled, before send accepts data.
 */
package com.huawei.hwddmp.servicebus;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.huawei.hwddmp.sessionservice.NearbyInterface;
import com.huawei.hwddmp.sessionservice.SessionImpl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Defines a StubChannel, which sends and receives data through the proxy channel.
 */

public class StubChannel extends Channel implements Parcelable {
    private static final String TAG = "StubChannel";

    private static final int PRIORITY_MESSAGE = 0;

    private static final int PRIORITY_NUM = 3;

    private static final int PRIORITY_FILE = 2;

    private static final int PRIORITY_BYTES = 1;

    /**
     * Length of the slice head in priority mode; each sliced message carries up to MAX_SEND_LENGTH
     * payload bytes after it.
     */
    private final static int SLICE_HEAD_LEN = 16;

    public static final Parcelable.Creator<StubChannel> CREATOR = new StubChannelCreator();

    // max send data length (32K)
    private static final int MAX_SEND_LENGTH = 32 * 1024;

    /**
     * One lock per slice index, so the slices of one message are not interleaved with another
     * message of the same priority, which the receiver's per-index SliceProcessor would reject as
     * out of order.
     */
    private final ReentrantLock[] sendLock = new ReentrantLock[PRIORITY_NUM];

    /**
     * Serializes unsliced sends so that chunks from two callers do not mix in the stream.
     */
    private final ReentrantLock noPrioritySendLock = new ReentrantLock();

    /**
     * Reassembly state per slice index, so slices of different priorities may arrive interleaved.
     */
    private SliceProcessor[] sliceProcessors = new SliceProcessor[PRIORITY_NUM];

    /**
     * -1 until setChannelId or readFromParcel sets it, and again after close.
     */
    private long channelId = -1L;

    /**
     * Set true by setChannelId and readFromParcel and cleared by close; enable and disable fail
     * while it is false.
     */
    private AtomicBoolean aliveState = new AtomicBoolean(false);

    private AtomicBoolean enableState = new AtomicBoolean(false);

    /**
     * Holds the bytes of an incomplete packet between calls in the unsliced mode; created lazily
     * by allocateBuf, and getUsed() of 0 means nothing is pending.
     */
    private DataBuffer recvBuffer;

    /**
     * Fills slots 0 to 2 through the priority constants, which cover every index priorityToIndex
     * can return.
     */
    public StubChannel() {
        sendLock[PRIORITY_MESSAGE] = new ReentrantLock();
        sendLock[PRIORITY_BYTES] = new ReentrantLock();
        sendLock[PRIORITY_FILE] = new ReentrantLock();

        sliceProcessors[PRIORITY_MESSAGE] = new SliceProcessor();
        sliceProcessors[PRIORITY_BYTES] = new SliceProcessor();
        sliceProcessors[PRIORITY_FILE] = new SliceProcessor();
    }

    /**
     * Maps a send priority to the slice index used for the lock, the slice head and the receiver's
     * processor: PRIORITY_BYTES (1) gives 0, PRIORITY_FILE (2) gives 1, and PRIORITY_MESSAGE (0)
     * or any other value gives 2.
     */
    private int priorityToIndex(int priority) {
        switch (priority) {
            case PRIORITY_BYTES:
                return 0;
            case PRIORITY_FILE:
                return 1;
            default:
                return 2;

        }
    }

    /**
     * Rebuilds one multi-slice message for a single slice index; slices must arrive with the same
     * slice number and in sequence 0, 1, 2 and so on, and any mismatch resets the state. Each
     * stored slice keeps its 16-byte slice head, which is skipped when the payloads are joined.
     */
    private class SliceProcessor {
        private int sliceNumber = 0;

        private int expectedSeq = 0;

        private int dataLength = 0;

        private List<byte[]> slices = new ArrayList<byte[]>();

        /**
         * Only reached for slice numbers above 1, so sequence 0 and the last sequence differ; with
         * 3 slices, seq 0 starts, seq 1 is normal and seq 2 completes.
         */
        private int sliceProcess(SessionImpl stubSession, byte[] data, int sliceNum, int seq) {
            if (seq == 0) {
                return firstSliceProcess(data, sliceNum, seq);
            }

            if (sliceNum == seq + 1) {
                return lastSliceProcess(stubSession, data, sliceNum, seq);
            }

            return normalSliceProcess(data, sliceNum, seq);
        }

        /**
         * A new first slice always restarts reassembly, dropping any unfinished message on this
         * index.
         */
        private int firstSliceProcess(byte[] data, int sliceNum, int seq) {
            if (this.expectedSeq > 0) {
                Log.e(TAG, "firstSliceProcess: uncomplete slices dropped");
            }

            clear();

            this.sliceNumber = sliceNum;
            this.expectedSeq = 1;
            // dataLength counts payload bytes only, without the slice heads.
            this.dataLength = data.length - SLICE_HEAD_LEN;
            this.slices.add(data);

            return 0;
        }

        private int normalSliceProcess(byte[] data, int sliceNum, int seq) {
            // A slice number or sequence that does not match the message in progress discards
            // everything gathered so far.
            if (sliceNum != this.sliceNumber || seq != this.expectedSeq) {
                Log.e(TAG, "normalSliceProcess: unmatched normal slice received");
                clear();
                return -1;
            }

            this.expectedSeq++;
            this.dataLength += (data.length - SLICE_HEAD_LEN);
            this.slices.add(data);

            return 0;
        }

        private int lastSliceProcess(SessionImpl stubSession, byte[] data, int sliceNum, int seq) {
            if (sliceNum != this.sliceNumber || seq != this.expectedSeq) {
                Log.e(TAG, "lastSliceProcess: unmatched last slice received");
                clear();
                return -1;
            }

            // Example: a 70000-byte message arrives as slices of 32784, 32784 and 4480 bytes;
            // dataLength is 65536 after two, so fullLength = 65536 + 4480 - 16 = 70000.
            int fullLength = this.dataLength + data.length - SLICE_HEAD_LEN;
            this.slices.add(data);

            byte[] fullPacket = new byte[fullLength];
            int pos = 0;
            Iterator<byte[]> iter = this.slices.iterator();
            while (iter.hasNext()) {
                byte[] eachSlice = iter.next();
                // copied length must not exceed the full length
                if (eachSlice.length + pos - SLICE_HEAD_LEN > fullLength) {
                    Log.e(TAG, "lastSliceProcess: data length error");
                    clear();
                    return -1;
                }

                Util.arraycopy(eachSlice, SLICE_HEAD_LEN, fullPacket, pos,
                        eachSlice.length - SLICE_HEAD_LEN);
                pos += (eachSlice.length - SLICE_HEAD_LEN);
            }
            // State is cleared before parsing, so a failing packet does not hold up the next
            // message.
            clear();

            // The joined payload is itself a packet with its own 16-byte head, parsed from offset
            // 0.
            Packet packet = Packet.parseHead(fullPacket, 0, fullLength);
            if (packet == null) {
                Log.e(TAG, "lastSliceProcess: parseHead failed");
                return -1;
            }

            // data follows the 16-byte packet head
            if (processData(stubSession, fullPacket, 16, packet) < 0) {
                Log.e(TAG, "lastSliceProcess: processData failed");
                return -1;
            }

            return 0;
        }

        private void clear() {
            this.slices.clear();
            this.sliceNumber = 0;
            this.expectedSeq = 0;
            this.dataLength = 0;
        }
    }

    @Override
    public int getChannelType() {
        return 2;
    }

    @Override
    public long getChannelId() {
        return channelId;
    }

    /**
     * Setting an id is what makes the channel alive; enable still has to be called before send
     * works.
     */
    public void setChannelId(long channelId) {
        this.channelId = channelId;
        this.aliveState.set(true);
    }

    @Override
    public String toString() {
        String securityId = null;

        // The peer device id goes through toSecurityDeviceId before it is printed.
        securityId = toSecurityDeviceId(getPeerDeviceId());

        return (new StringBuilder()).append("[StubChannel]id=").append(getChannelId())
                .append(" serverSide=").append(isServerSide()).append(" myBusName=")
                .append(getMyBusName()).append(" busVersion=").append(getBusVersion())
                .append(" groupId=").append(getGroupId()).append(" routeType=").append(getRouteType())
                .append(" peerDeviceId=").append(securityId).append(" p2pBand=").append(getP2pBand())
                .toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the id, the server-side flag as an int, the session key and the channel property;
     * readFromParcel must read them in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (null == dest) {
            return;
        }

        dest.writeLong(channelId);
        dest.writeInt(isServerSide() ? 1 : 0);
        dest.writeByteArray(getSessionKey());
        dest.writeString(getChannelProp());
    }

    /**
     * Restores the fields written by writeToParcel and marks the channel alive without enabling
     * it; StubChannelCreator calls it on a new instance.
     */
    public void readFromParcel(Parcel source) {
        if (null == source) {
            return;
        }

        this.channelId = source.readLong();
        boolean isServerSide = (source.readInt() != 0);
        byte[] sessionkey = source.createByteArray();
        String channelProp = source.readString();

        setServerSide(isServerSide);
        setSessionKey(sessionkey);
        setChannelProp(channelProp);

        aliveState.set(true);
    }

    /**
     * Returns the number of payload bytes handed to the proxy, which is less than length if a
     * slice fails part way, or -1 on bad arguments, a disabled channel or no NearbyInterface.
     */
    @Override
    public int send(byte[] message, int offset, int length, int priority) {
        if ((message == null)
                || (message.length == 0)
                || (offset < 0)
                || (offset > message.length)
                || (length <= 0)
                || (offset + length > message.length)) {
            Log.e(TAG, "send: invalid param");
            return -1;
        }

        if (!isEnabled()) {
            Log.e(TAG, "send: already disabled");
            return -1;
        }

        // Channels without priority skip slicing and the slice head.
        if (!this.hasPriority()) {
            return noPrioritySend(message, offset, length);
        }

        NearbyInterface serverManager = NearbyInterface.getInstance();
        if (serverManager == null) {
            Log.e(TAG, "send: get serverManager failed");
            return -1;
        }

        int index = priorityToIndex(priority);
        ReentrantLock lock = sendLock[index];
        lock.lock();
        try {
            // Ceiling division: a 70000-byte message gives 3 slices of 32768, 32768 and 4464
            // bytes.
            int totalSliceNum = (length + MAX_SEND_LENGTH - 1) / MAX_SEND_LENGTH;
            int sentLength = 0;
            for (int i = 0; i < totalSliceNum; i++) {
                int sliceLength = (i == totalSliceNum - 1 ? (length - i * MAX_SEND_LENGTH)
                        : MAX_SEND_LENGTH);
                int sliceBufLength = SLICE_HEAD_LEN + sliceLength;

                ByteBuffer sliceData = ByteBuffer.allocate(sliceBufLength);
                sliceData.order(ByteOrder.LITTLE_ENDIAN);
                // Slice head in little-endian order: slice index, slice count, sequence and a
                // zero, matching what processPackets reads.
                sliceData.putInt(index);
                sliceData.putInt(totalSliceNum);
                sliceData.putInt(i);
                sliceData.putInt(0);

                // offset advances after each slice, so each copy takes the next part of the
                // message.
                Util.arraycopy(message, offset, sliceData.array(), SLICE_HEAD_LEN, sliceLength);

                StubMessage sendMessage = new StubMessage();
                sendMessage.setBuf(sliceData.array());
                sendMessage.setLength(sliceBufLength);

                // The priority itself, not the slice index, goes to the proxy.
                int ret = serverManager.sendProxyMessage(channelId, sendMessage, priority);
                if (ret != 0) {
                    Log.e(TAG, "send: sendProxyMessage failed, ret=" + ret);
                    // Only the bytes already sent are reported; on the receiver the unfinished
                    // slices stay pending until a new first slice on that index replaces them.
                    return sentLength;
                }

                sentLength += sliceLength;
                offset += sliceLength;
            }

            return sentLength;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends the message in chunks of at most MAX_SEND_LENGTH without a slice head, always at
     * PRIORITY_FILE, so the receiver sees one byte stream that processNoPriorityPackets splits by
     * packet heads.
     */
    private int noPrioritySend(byte[] message, int offset, int length) {
        NearbyInterface serverManager = NearbyInterface.getInstance();
        if (serverManager == null) {
            Log.e(TAG, "noPrioritySend: get serverManager failed");
            return -1;
        }

        int sendLength = 0;
        noPrioritySendLock.lock();

        try {
            // One StubMessage wraps the caller's array for all chunks; only its offset and length
            // change per chunk.
            StubMessage sendMessage = new StubMessage();
            sendMessage.setBuf(message);
            while (length > 0) {
                int curSendLength = length > MAX_SEND_LENGTH ? MAX_SEND_LENGTH : length;
                sendMessage.setOffset(offset);
                sendMessage.setLength(curSendLength);

                int ret = serverManager
                        .sendProxyMessage(this.channelId, sendMessage, PRIORITY_FILE);
                if (ret != 0) {
                    Log.e(TAG, "noPrioritySend: sendProxyMessage failed, ret=" + ret);
                    return sendLength;
                }

                offset += curSendLength;
                length -= curSendLength;
                sendLength += curSendLength;
            }
        } finally {
            noPrioritySendLock.unlock();
        }

        return sendLength;
    }

    @Override
    public int recv(byte[] message, int timeout, int fetchFlags) {
        Log.e(TAG, "recv not implemented yet");
        return -1;
    }

    /**
     * Fails with -1 if the channel is not alive or is already enabled, so a second enable reports
     * failure.
     */
    @Override
    public int enable() {
        if (!isAlive()) {
            return -1;
        }

        if (this.enableState.getAndSet(true)) {
            return -1;
        }

        return 0;
    }

    /**
     * Fails with -1 if the channel is not alive or is already disabled.
     */
    @Override
    public int disable() {
        if (!isAlive()) {
            return -1;
        }

        if (!this.enableState.getAndSet(false)) {
            return -1;
        }

        return 0;
    }

    @Override
    public int close(boolean forceClose) {
        // Only the first close succeeds, since getAndSet clears the alive flag atomically; the
        // proxy channel is closed through NearbyInterface only when forceClose is true, while the
        // id, wait queue and session key are reset either way.
        if (!this.aliveState.getAndSet(false)) {
            Log.e(TAG, "already closed " + this.toString());
            return -1;
        }

        this.enableState.set(false);
        if (forceClose) {
            NearbyInterface serverManager = NearbyInterface.getInstance();
            if (serverManager != null) {
                serverManager.closeProxyChannel(this.channelId);
            } else {
                Log.e(TAG, "close: get serverManager failed");
            }
        }
        this.channelId = -1L;
        clearWaitQueue();
        clearSessionKey();
        return 0;
    }

    @Override
    public boolean isAlive() {
        return this.aliveState.get();
    }

    @Override
    public boolean isEnabled() {
        return this.enableState.get();
    }

    @Override
    public int onDataAvailable(SessionImpl session) {
        Log.e(TAG, "onDataAvailable should not be called");
        return -1;
    }

    /*
     * Process the packets from daemon.
     *
     * With priority, each packet starts with a 16-byte little-endian slice head:
     * priority index, slice number, slice sequence and a reserved 0,
     * followed by the slice data.
     */
    @Override
    public int onDataAvailable(SessionImpl session, byte[] data) {
        // With priority, failures are only logged and 0 is returned; without priority, the result
        // of processNoPriorityPackets is passed back.
        if (!this.hasPriority()) {
            return processNoPriorityPackets(session, data);
        }
        int ret = processPackets(session, data);
        if (ret != 0) {
            Log.w(TAG, "processPackets failed, result=" + ret);
        }

        return 0;
    }

    /**
     * Parses one slice: it needs more than the 16-byte slice head, an index below PRIORITY_NUM, a
     * positive slice count and a sequence inside it, otherwise -1 is returned without touching
     * reassembly state.
     */
    private int processPackets(SessionImpl session, byte[] data) {
        if (data.length <= SLICE_HEAD_LEN) {
            Log.e(TAG, "processPackets: invalid data length " + data.length);
            return -1;
        }

        ByteBuffer buffer = ByteBuffer.wrap(data, 0, SLICE_HEAD_LEN);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        int priority = buffer.getInt();
        if (priority < 0 || priority >= PRIORITY_NUM) {
            Log.e(TAG, "processPackets: invalid index " + priority);
            return -1;
        }

        int sliceNum = buffer.getInt();
        if (sliceNum <= 0) {
            Log.e(TAG, "processPackets: invalid slice number " + sliceNum);
            return -1;
        }

        int sliceSeq = buffer.getInt();
        if (sliceSeq < 0 || sliceSeq >= sliceNum) {
            Log.e(TAG, "processPackets: invalid slice sequence " + sliceSeq + ", slice number "
                    + sliceNum);
            return -1;
        }

        // A single slice is a whole packet and bypasses the SliceProcessor, leaving any message
        // being rebuilt on this index untouched.
        if (sliceNum == 1) {
            Packet packet = Packet.parseHead(data, SLICE_HEAD_LEN, data.length - SLICE_HEAD_LEN);
            if (packet == null) {
                Log.e(TAG, "processPackets: parseHead failed");
                return -1;
            }

            // data follows the slice head and the 16-byte packet head
            int ret = processData(session, data, 16 + SLICE_HEAD_LEN, packet);
            if (ret < 0) {
                Log.e(TAG, "processPackets: processData failed");
                return -1;
            }

            return 0;
        }

        return sliceProcessors[priority].sliceProcess(session, data, sliceNum, sliceSeq);
    }

    /**
     * Splits a stream of packets, each a 16-byte head plus getDataLen() bytes, that may be cut
     * anywhere between calls. Bytes pending in recvBuffer are completed first, then whole packets
     * in data are processed in place, and a trailing partial packet is copied into recvBuffer.
     * Example: a packet with 100 data bytes (116 in all) arriving as 50 then 80 bytes is cached on
     * the first call; on the second, processBufPkt appends the missing 66 bytes and processes it,
     * and the last 14 bytes are cached.
     */
    private int processNoPriorityPackets(SessionImpl session, byte[] data) {
        if (data == null || data.length == 0) {
            Log.e(TAG, "The data array is invalid!");
            return -1;
        }
        int ret = 0;
        int pos = 0;
        // packet head length is 16 bytes
        int pktLen = 16;
        // try to process buf first
        if (recvBuffer != null && recvBuffer.getUsed() > 0) {
            // ret is the number of bytes of data used by the buffered packet; parsing of data
            // resumes after them.
            ret = processBufPkt(session, data);
            if (ret < 0) {
                return -1;
            }

            if (ret == data.length) {
                return 0;
            }
            pos += ret;
        }
        // The loop needs more than 16 bytes left, so a remainder of 16 bytes or fewer is cached
        // rather than parsed.
        while (pos + 16 < data.length) {
            Packet packet = Packet.parseHead(data, pos, data.length - pos);
            if (packet == null) {
                Log.e(TAG, "processNoPriorityPackets parseHead failed");
                return -1;
            }
            int dataLen = packet.getDataLen();
            pktLen = dataLen + 16;
            // Packets with no data are refused as well as oversized ones.
            if (pktLen <= 16 || pktLen > 4194348) {
                Log.e(TAG, "invalid pktLen=" + pktLen);
                return -1;
            }
            // complete packet
            if (pos + pktLen <= data.length) {
                if (processData(session, data, pos + 16, packet) < 0) {
                    return -1;
                }
                pos += pktLen;
                continue;
            }
            // The packet runs past the end of data, so it waits for the next call.
            break;
        }

        // If the loop broke on an incomplete packet, pktLen is that packet's full length, so the
        // buffer can later hold all of it; otherwise pktLen is the last parsed packet's length, or
        // 16 if none was parsed.
        if (pos == data.length) {
            return 0;
        } else {
            // cache data to buf
            ret = allocateBuf(pktLen);
            if (ret < 0) {
                return -1;
            }

            ret = copyDataToBuf(data, pos, data.length - pos);
            if (ret != 0) {
                return -1;
            }
        }

        return 0;
    }

    /**
     * Finishes the packet held in recvBuffer and returns how many bytes of data it used, or a
     * negative value on failure. With fewer than 16 bytes buffered, the head is completed first;
     * if data runs out or still leaves the head short, only those head bytes count as used.
     */
    private int processBufPkt(SessionImpl session, byte[] data) {
        int offset = 0;
        int ret = 0;
        if (recvBuffer.getUsed() < 16) {
            ret = copyPktHeadToBuf(data);
            if (ret < 0) {
                return ret;
            }
            offset += ret;
            if (ret == data.length || recvBuffer.getUsed() < 16) {
                return ret;
            }
        }
        return processBufData(session, data, offset);
    }

    /**
     * With the buffered head parsed, either caches all of data when the packet is still short, or
     * takes just the missing bytes, processes the packet and empties recvBuffer. Returns the new
     * offset into data.
     */
    private int processBufData(SessionImpl session, byte[] data, int offset) {
        Packet packet = Packet.parseHead(recvBuffer.getBuf(), 0, recvBuffer.getUsed());
        if (packet == null) {
            return -1;
        }

        int ret = 0;
        int pktLen = packet.getDataLen() + 16;
        if (pktLen <= 16 || pktLen > 4194348) {
            Log.e(TAG, "invalid pktLen=" + pktLen);
            return -1;
        }

        // Still not enough: all of data is appended and reported as used.
        if (recvBuffer.getUsed() + data.length - offset < pktLen) {
            ret = allocateBuf(pktLen);
            if (ret != 0) {
                return ret;
            }

            ret = copyDataToBuf(data, offset, data.length - offset);
            if (ret != 0) {
                return ret;
            }
            offset = data.length;
        } else {
            // Part of the body is already buffered, so the rest is appended and the packet is
            // processed from the buffer.
            if (recvBuffer.getUsed() > 16) {
                ret = allocateBuf(pktLen);
                if (ret != 0) {
                    return ret;
                }

                int dataLen = pktLen - recvBuffer.getUsed();
                ret = copyDataToBuf(data, offset, dataLen);
                if (ret != 0) {
                    return ret;
                }

                if (processData(session, recvBuffer.getBuf(), 16, packet) < 0) {
                    return -1;
                }

                offset += dataLen;
            } else {
                // only the packet head is buffered, the data starts at offset
                if (processData(session, data, offset, packet) < 0) {
                    return -1;
                }

                offset += packet.getDataLen();
            }
            // Emptying the buffer lets the caller go on parsing from the returned offset.
            recvBuffer.setUsed(0);
        }

        return offset;
    }

    /**
     * Copies at most the bytes still missing from the 16-byte head, fewer if data is shorter, and
     * returns how many were taken.
     */
    private int copyPktHeadToBuf(byte[] data) {
        int cpyLen = 16 - recvBuffer.getUsed();
        if (cpyLen < 0) {
            return 0;
        }
        if (cpyLen > data.length) {
            cpyLen = data.length;
        }
        int ret = copyDataToBuf(data, 0, cpyLen);
        if (ret < 0) {
            Log.e(TAG, "copyPktHeadToBuf: failed ret=" + ret);
            return ret;
        }
        return cpyLen;
    }

    /**
     * Creates recvBuffer on first use and makes it at least size bytes; returns 0 if it is already
     * large enough, else the result of resize.
     */
    private int allocateBuf(int size) {
        if (recvBuffer == null) {
            recvBuffer = new DataBuffer(size);
        }
        if (recvBuffer.getSize() >= size) {
            return 0;
        }

        int ret = recvBuffer.resize(0, size);
        if (ret < 0) {
            Log.e(TAG, "allocateBuf: resize failed ret=" + ret);
        }
        return ret;
    }

    /**
     * Appends dataLen bytes from data at offset to the used end of recvBuffer and advances its
     * used count; a bad range, a negative sum from int overflow, or anything past the buffer size
     * returns -1.
     */
    private int copyDataToBuf(byte[] data, int offset, int dataLen) {
        if (data == null || offset < 0 || dataLen < 0 || dataLen > data.length
                || (offset + dataLen) < 0 || (offset + dataLen) > data.length) {
            Log.e(TAG, "copyDataToBuf: invalid param");
            return -1;
        }
        byte[] buf = recvBuffer.getBuf();
        if (buf == null) {
            Log.e(TAG, "copyDataToBuf: buf is null");
            return -1;
        }
        int used = recvBuffer.getUsed();
        int size = recvBuffer.getSize();
        if (used + dataLen > size) {
            Log.e(TAG, "copyDataToBuf: buf overflow, used=" + used + " length=" + dataLen
                    + " size=" + size);
            return -1;
        }

        System.arraycopy(data, offset, buf, used, dataLen);
        recvBuffer.setUsed(used + dataLen);
        return 0;
    }
}
