/*
 * Carries a channel's traffic in both directions. Outgoing bytes, messages, file pieces, file
 * lists, acks and low-latency commands each get a sequence number. Each payload is then AES-GCM
 * encrypted with the session key and placed behind a 16-byte little-endian header before the
 * transport's send transmits it. Incoming packets enter through processData, which decrypts them,
 * drops repeats using a window of seen sequence numbers, and dispatches on the header flag to the
 * session, the file writer, the pending-reply table or the low-latency handler. A request that
 * needs a reply parks a PendingPacket under its sequence number until the peer's flag-1 reply with
 * that number arrives. Peer identity and route fields are parsed from the JSON string given to
 * setChannelProp.
 */
package com.huawei.hwddmp.servicebus;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.net.wifi.WifiManagerEx;
import com.huawei.hwddmp.sessionservice.IFileReceiveListener;
import com.huawei.hwddmp.sessionservice.IFileSendListener;
import com.huawei.hwddmp.sessionservice.SessionImpl;
import com.huawei.hwddmp.sessionservice.SessionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses provide the transport behind send, isAlive and getChannelId; this class does the
 * framing, encryption, receive ordering and file assembly on top of it.
 */
public abstract class Channel implements IChannel {

    private static final String TAG = "Channel";
    /**
     * An id of any other length is not masked by toSecurityDeviceId but replaced outright.
     */
    private static final int DEVICE_ID_LEN = 64;
    /**
     * Serves two purposes: it is the width of the receive window, and it caps sequenceToReceived,
     * which stops recording out-of-order numbers once it holds 5000.
     */
    private static final int LOST_PACKAGE_THRESHOLD = 5000;
    /**
     * File frame buffer size, 500 * 1024 = 512000 bytes, which includes the file-sequence prefix
     * written at the start of every frame.
     */
    private static final int PROXY_PACKET_MAX_SIZE = 500 * 1024;
    /**
     * Wait passed to PendingPacket.getData when a request expects a reply.
     */
    private static final int SEND_MSG_TIMEOUT = 20 * 1000;
    /**
     * Number of leading bytes the receiver skips in each file frame, where fileToFrames wrote the
     * file's own sequence number.
     */
    private static final int SEQUENCE_OFFSET = 4;
    private static final int SEQUENCE_STEP = 1;
    /**
     * Guards minSequence, maxSequence and sequenceToReceived as one unit; only
     * checkAndUpdateExpectedSeq takes it, and every *Locked helper relies on that.
     */
    private final ReentrantLock seqLock = new ReentrantLock();
    /**
     * Numbers already received ahead of minSequence, inside the gap below maxSequence. Values are
     * only ever stored as true, so presence alone marks a number as seen.
     */
    private final Map<Integer, Boolean> sequenceToReceived = new HashMap<>();
    /**
     * Replies being waited for, keyed by the request's sequence number; guarded by synchronizing
     * on the map itself, not by seqLock.
     */
    private final Map<Integer, PendingPacket> waitQueue = new HashMap<>();
    /**
     * Open output streams for incoming files, keyed by the file sequence in each frame's first 4
     * bytes; an entry lives from the path frame to the last data frame.
     */
    private final Map<Integer, FileOutputStream> fileMap = new HashMap<>();
    /**
     * JSON text from setChannelProp, parsed by unpackChannelProp into the peer and route fields
     * below.
     */
    private String channelProp = null;
    private String peerDeviceId = null;
    private String peerPkgName = null;
    private String peerBusName = null;
    private String peerCert;
    private int peerUid = -1;
    private int peerPid = -1;
    private String myBusName = null;
    private String groupId = null;
    /**
     * Key bytes for encrypt and decrypt, held by reference; clearSessionKey overwrites this same
     * array.
     */
    private byte[] sessionKey = null;
    private boolean serverSide = false;
    private int busVersion;
    private int routeType = 0;
    private int p2pBand = -1;
    private IFileSendListener sendListener;
    private IFileReceiveListener recvListener;
    private boolean hasPriority;
    /**
     * Canonical form of the save path given to setFileReceiveListener; incoming file paths must
     * resolve inside it.
     */
    private String rootDir;
    private String myIP = null;
    private String peerIP = null;
    /**
     * Outgoing counter; getSeq hands out consecutive values, so the peer receives numbers that
     * rise by one per packet and wrap at Integer.MAX_VALUE.
     */
    private AtomicInteger sequence = new AtomicInteger(0);
    /**
     * Three states for seqIsValid: -1 means not decided yet, 1 means the IV must carry the
     * sequence number, 0 means the check is off. The first packet that decrypts decides it.
     */
    private AtomicInteger checkSeqFromIV = new AtomicInteger(-1);
    /**
     * need add 1, mean next expected sequence which currently recv
     */
    private AtomicInteger minSequence = new AtomicInteger(0);
    /**
     * need add 1, mean next expected sequence
     */
    private AtomicInteger maxSequence = new AtomicInteger(0);

    /**
     * Payload values of flag-9 packets telling the peer to turn Wi-Fi low-latency mode off or on.
     */
    private static final int DISABLE_LOW_LATENCY = 0xDCBA;
    private static final int ENABLE_LOW_LATENCY = 0xABCD;
    /**
     * Passed to the local Wi-Fi low-latency setter, both when this side requests the mode and when
     * it serves the peer's command.
     */
    private Context context = null;

    @Override
    public boolean canRemoveFromMap() {
        return true;
    }

    @Override
    public void setRemoveCondition() {
    }

    protected int getSeq() {
        // Returns the value before the increment, so the first packet is numbered 0. After
        // Integer.MAX_VALUE the counter overflows to Integer.MIN_VALUE, and the receiver's
        // overturn case handles that wrap.
        return sequence.getAndAdd(SEQUENCE_STEP);
    }

    /**
     * the lock must be held
     *
     */
    private void updateMinSeqLocked(int newSeq) {
        // Stores one past the given number; receiving 7 makes the next expected value 8.
        minSequence.set(newSeq + 1);
    }

    /**
     * the lock of seqLock must be held
     *
     */
    private void updateMaxSeqLocked(int newSeq) {
        maxSequence.set(newSeq + 1);
    }

    /**
     * the lock of seqLock must be held
     */
    private void advanceMinSeqLocked(int sequence, int maxSeq) {
        // Starts just after the number received and walks forward over numbers already in the map,
        // removing each. It stops at the first missing number or at maxSeq. Example: minSeq 5,
        // maxSeq 9, map {6, 7}; receiving 5 removes 6 and 7, stops at 8, and minSequence becomes
        // 8.
        int next = sequence + 1;
        // The test uses != rather than <, so the walk can cross the wrap where next++ goes from
        // Integer.MAX_VALUE to Integer.MIN_VALUE.
        while (next != maxSeq && sequenceToReceived.remove(next) != null) {
            next++;
        }
        minSequence.set(next);
    }

    /**
     * the lock of seqLock must be held
     *
     * @return true if not dup
     */
    private boolean checkSeqMapLocked(int sequence) {
        // A full map rejects every in-gap number, new or repeated, until resetAllLocked or an
        // advancing minSequence frees room.
        if (sequenceToReceived.size() >= LOST_PACKAGE_THRESHOLD) {
            return false;
        }

        if (!sequenceToReceived.containsKey(sequence)) {
            sequenceToReceived.put(sequence, true);
            return true;
        }
        // Stored values are always true, so a key already present yields false and the packet
        // counts as a duplicate.
        return !sequenceToReceived.get(sequence);
    }

    /**
     * the lock of seqLock must be held
     */
    private void putSeqMapLocked(int sequence) {
        // At the cap the number is not recorded, though the callers still return true for the
        // packet.
        if (sequenceToReceived.size() >= LOST_PACKAGE_THRESHOLD) {
            return;
        }
        sequenceToReceived.put(sequence, true);
    }

    /**
     * the lock of seqLock must be held
     */
    private void clearSeqMapLocked(int sequence) {
        if (sequenceToReceived.isEmpty()) {
            return;
        }
        if (sequenceToReceived.containsKey(sequence)) {
            sequenceToReceived.remove(sequence);
        }
    }

    /**
     * the lock of seqLock must be held
     */
    private void resetAllLocked(int sequence, int minSeq, int maxSeq) {
        // Only a map holding exactly the threshold triggers a reset; with fewer entries the window
        // stays as it is.
        if (sequenceToReceived.size() != LOST_PACKAGE_THRESHOLD) {
            return;
        }

        // Jumps only when the number is at or beyond maxSeq, either in plain order or when maxSeq
        // has wrapped negative while minSeq is still positive. Both counters then move to one past
        // the number and all recorded gaps are forgotten.
        if ((maxSeq >= minSeq && sequence >= maxSeq) || (minSeq > 0 && maxSeq < 0 && sequence >= maxSeq)) {
            updateMinSeqLocked(sequence);
            updateMaxSeqLocked(sequence);
            sequenceToReceived.clear();
        }
    }

    private boolean checkNormalSeqCaseLocked(int sequence, int minSeq, int maxSeq) {
        // No gap: the expected number moves both counters together; with min = max = 7, receiving
        // 7 makes both 8.
        if (sequence == minSeq) {
            updateMinSeqLocked(sequence);
            updateMaxSeqLocked(sequence);
            return true;
        } else if (sequence > minSeq) {
            putSeqMapLocked(sequence);
            updateMaxSeqLocked(sequence);
            return true;
        } else if (sequence < minSeq) {
            // A number below minSeq is normally an old repeat. newMax < oldMax holds only when
            // maxSeq + 5000 overflows past Integer.MAX_VALUE; a number below that wrapped bound is
            // then taken as the sender's counter having wrapped. Example: maxSeq 2147483000 gives
            // newMax -2147479296, so Integer.MIN_VALUE is accepted.
            int oldMax = maxSeq;
            int newMax = maxSeq + LOST_PACKAGE_THRESHOLD;
            if (newMax < oldMax && sequence < newMax) {
                putSeqMapLocked(sequence);
                updateMaxSeqLocked(sequence);
                return true;
            } else {
                Log.i(TAG, "minSeq:" + minSeq + ", maxSeq:" + maxSeq + ", invalid recv seq:" + sequence);
                return false;
            }
        }

        return false;
    }

    /**
     * There are gaps between minSeq and maxSeq. Receiving minSeq advances only minSequence, past
     * any numbers already received. Numbers inside the gap go through the duplicate map. Numbers
     * at or above maxSeq become the new highest.
     */
    private boolean checkDisorderSeqCaseLocked(int sequence, int minSeq, int maxSeq) {
        if (sequence == minSeq) {
            advanceMinSeqLocked(sequence, maxSeq);
            clearSeqMapLocked(sequence);
            return true;
        } else if (sequence > minSeq && sequence < maxSeq) {
            return checkSeqMapLocked(sequence);
        } else if (sequence > minSeq && sequence >= maxSeq) {
            putSeqMapLocked(sequence);
            updateMaxSeqLocked(sequence);
            return true;
        } else if (sequence < minSeq) {
            int oldMax = maxSeq;
            int newMax = maxSeq + LOST_PACKAGE_THRESHOLD;
            // Same overflow test as the normal case, but the accepted numbers are bounded by
            // minSeq + 5000 instead of the wrapped maxSeq bound.
            if (newMax < oldMax && sequence < minSeq + LOST_PACKAGE_THRESHOLD) {
                putSeqMapLocked(sequence);
                updateMaxSeqLocked(sequence);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * maxSeq has wrapped to a negative value while minSeq is still large, so the window is split
     * in two: from minSeq up to Integer.MAX_VALUE, and from Integer.MIN_VALUE up to maxSeq.
     */
    private boolean checkOverturnSeqCaseLocked(int sequence, int minSeq, int maxSeq) {
        if (sequence == minSeq) {
            advanceMinSeqLocked(sequence, maxSeq);
            clearSeqMapLocked(sequence);
            return true;
        } else if (sequence > minSeq) {
            // Above minSeq lies the unwrapped tail of the window, so the number goes through the
            // duplicate map.
            return checkSeqMapLocked(sequence);
        } else if (sequence < minSeq) {
            // Below both counters lies the wrapped head of the window; e.g. minSeq 2147483640,
            // maxSeq -2147483640 and sequence -2147483645 take this branch.
            if (sequence < maxSeq) {
                return checkSeqMapLocked(sequence);
            } else if (sequence >= maxSeq) {
                // Between maxSeq and minSeq lies outside both halves; such a number is accepted as
                // new only when minSeq + 5000 overflows and the number is under maxSeq + 5000.
                int oldMin = minSeq;
                int newMin = minSeq + LOST_PACKAGE_THRESHOLD;
                if (newMin < oldMin && sequence < maxSeq + LOST_PACKAGE_THRESHOLD) {
                    putSeqMapLocked(sequence);
                    updateMaxSeqLocked(sequence);
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    private boolean checkAndUpdateExpectedSeq(int sequence) {
        // The two counters and the map are read and changed as one step under the lock, released
        // in finally on every return path.
        seqLock.lock();
        try {
            int minSeq = minSequence.get();
            int maxSeq = maxSequence.get();
            // A span of 5000 or more between the counters lets resetAllLocked jump the window, but
            // only if the map is also full.
            if (minSeq + LOST_PACKAGE_THRESHOLD <= maxSeq) {
                resetAllLocked(sequence, minSeq, maxSeq);
            }
            // How the counters compare picks the case: equal means nothing is outstanding, min
            // below max means gaps, and min above max means maxSequence has wrapped past
            // Integer.MAX_VALUE.
            if (minSeq == maxSeq) {
                return checkNormalSeqCaseLocked(sequence, minSeq, maxSeq);
            }
            if (minSeq < maxSeq) {
                // disorder case
                return checkDisorderSeqCaseLocked(sequence, minSeq, maxSeq);
            }
            if (minSeq > maxSeq) {
                // overturn case
                return checkOverturnSeqCaseLocked(sequence, minSeq, maxSeq);
            }
            return false;
        } finally {
            seqLock.unlock();
        }
    }

    private boolean seqIsValid(int sequence, byte[] iv) {
        int checkSequence = checkSeqFromIV.get();
        // The first packet to decrypt decides whether the peer puts its sequence number in the IV;
        // a mismatch turns the check off for the rest of the channel instead of rejecting the
        // packet.
        if (checkSequence < 0) {
            int seqFromIV = Util.byte2Int(iv);
            if (sequence != seqFromIV) {
                checkSeqFromIV.set(0);
                Log.w(TAG, "disable check,seq:" + sequence + ",seqFromIV:" + seqFromIV);
            } else {
                checkSeqFromIV.set(1);
            }
            return true;
        }

        // Once enabled, the header sequence must equal the IV value as read or as passed through
        // Util.reverseEndian; anything else rejects the packet.
        if (checkSequence > 0) {
            int seqFromIV = Util.byte2Int(iv);
            if (sequence == seqFromIV || sequence == Util.reverseEndian(seqFromIV)) {
                return true;
            } else {
                Log.e(TAG, "seq is invalid,seq:" + sequence + ",seqFromIV:" + seqFromIV);
                return false;
            }
        }
        return true;
    }

    public void setChannelProp(String prop) {
        // The result of unpackChannelProp is discarded, so a bad string only shows in the log.
        this.channelProp = prop;
        unpackChannelProp();
    }

    protected String getChannelProp() {
        return channelProp;
    }

    @Override
    public String getMyBusName() {
        return myBusName;
    }

    @Override
    public String getPeerBusName() {
        return peerBusName;
    }

    @Override
    public String getPeerPkgName() {
        return peerPkgName;
    }

    @Override
    public String getPeerDeviceId() {
        return peerDeviceId;
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public int getBusVersion() {
        return busVersion;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void clearSessionKey() {
        // Overwrites the key bytes in place; the field still refers to the same array.
        if (sessionKey != null) {
            Arrays.fill(sessionKey, (byte) 0);
        }
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }

    @Override
    public int getRouteType() {
        return routeType;
    }

    public int getP2pBand() {
        return p2pBand;
    }

    @Override
    public int getPeerUid() {
        return peerUid;
    }

    @Override
    public int getPeerPid() {
        return peerPid;
    }

    @Override
    public String getPeerCert() {
        return peerCert;
    }

    @Override
    public String getPeerIp() {
        return peerIP;
    }

    @Override
    public String getMyIp() {
        return myIP;
    }

    @Override
    public String getRootDir() {
        Log.i(TAG, "getRootDir: use not file channel");
        return rootDir;
    }

    @Override
    public boolean setFileReceiveListener(IFileReceiveListener listener, String savePath) {
        Log.i(TAG, "setFileReceiveListener: use common channel");
        // An empty path is refused before any listener is stored, so the previous listener stays.
        if (TextUtils.isEmpty(savePath)) {
            Log.e(TAG, "setFileReceiveListener: invalid root dir");
            return false;
        }

        File path = new File(savePath);
        try {
            // Kept in canonical form, so createFileFromFrame's prefix test compares two canonical
            // paths.
            this.rootDir = path.getCanonicalPath();
        } catch (IOException e) {
            Log.e(TAG, "setFileReceiveListener: failed to get canonical root dir path");
            return false;
        }

        this.recvListener = listener;
        return true;
    }

    @Override
    public boolean setFileSendListener(IFileSendListener listener) {
        Log.i(TAG, "setFileSendListener: use common channel");
        this.sendListener = listener;
        return true;
    }

    @Override
    public IFileReceiveListener getFileReceiveListener() {
        Log.i(TAG, "getFileReceiveListener: use common channel");
        return recvListener;
    }

    @Override
    public IFileSendListener getFileSendListener() {
        Log.i(TAG, "getFileSendListener: use common channel");
        return sendListener;
    }

    protected int unpackChannelProp() {
        if (TextUtils.isEmpty(channelProp)) {
            Log.e(TAG, "unpackChannelProp: invalid channelProp");
            return -1;
        }

        try {
            // getString and getInt throw JSONException on a missing key. That makes
            // PEER_DEVICE_ID, PEER_UID, PEER_PID, MY_BUS_NAME, GROUP_ID, BUS_VERSION and
            // ROUTE_TYPE required, while the opt* keys fall back to the defaults shown. Fields
            // assigned before a failing key keep their new values.
            JSONObject data = new JSONObject(channelProp);
            peerDeviceId = data.getString("PEER_DEVICE_ID");
            peerPkgName = data.optString("PEER_PKG_NAME", "");
            peerBusName = data.optString("PEER_BUS_NAME", "");
            peerUid = data.getInt("PEER_UID");
            peerPid = data.getInt("PEER_PID");
            peerCert = data.optString("PEER_CERT", "");
            myBusName = data.getString("MY_BUS_NAME");
            groupId = data.getString("GROUP_ID");
            busVersion = data.getInt("BUS_VERSION");
            routeType = data.getInt("ROUTE_TYPE");
            myIP = data.optString("MY_IP", "");
            peerIP = data.optString("PEER_IP", "");
            hasPriority = data.optBoolean("HAS_PRIORITY", false);
            p2pBand = data.optInt("P2P_BAND", -1);
            return 0;
        } catch (JSONException e) {
            Log.e(TAG, "unpackChannelProp:" + e.getMessage());
            return -1;
        }
    }

    protected String toSecurityDeviceId(String deviceId) {
        // A 64-character id becomes its first 4 characters, eight asterisks and its last 4, 16
        // characters in all; every other id, empty or not, becomes "unknow".
        if (TextUtils.isEmpty(deviceId) || deviceId.length() != DEVICE_ID_LEN) {
            return "unknow";
        }
        return deviceId.substring(0, 4) + "********" + deviceId.substring(DEVICE_ID_LEN - 4, DEVICE_ID_LEN);
    }

    protected boolean hasPriority() {
        return hasPriority;
    }

    @Override
    public int getEncryptOverhead() {
        // The 12-byte nonce plus the 16-byte tag add 28 bytes to every encrypted payload.
        return getGcmNonceLength() + getGcmMacLength();
    }

    @Override
    public int encrypt(byte[] inBuf, int inOffset, int inLen, byte[] outBuf, int outOffset, int seqNum) {
        // check parameters
        if (inBuf == null || inOffset < 0 || inLen <= 0 || inOffset + inLen <= 0 || inOffset + inLen > inBuf.length
                || outBuf == null || outOffset < 0) {
            Log.e(TAG, "encrypt: invalid parameter!");
            return -1;
        }
        // Output is the nonce followed by ciphertext with the GCM tag appended; for inLen 100 that
        // is 12 + 100 + 16 = 128 bytes written from outOffset. The <= 0 tests on the sums catch
        // int overflow.
        int encryptLen = inLen + getEncryptOverhead();
        if (encryptLen <= 0 || outOffset + encryptLen <= 0 || outOffset + encryptLen > outBuf.length) {
            Log.e(TAG, "encrypt: invalid out buffer length!");
            return -1;
        }
        int nonceLen = getGcmNonceLength();
        byte[] nonce = new byte[nonceLen];
        // Each call draws a fresh random nonce; Util.int2ByteArray then writes seqNum into it, and
        // the peer's seqIsValid reads it back with Util.byte2Int.
        SecureRandom random = new SecureRandom();
        random.nextBytes(nonce);
        Util.int2ByteArray(seqNum, nonce);
        if (sessionKey == null) {
            Log.e(TAG, "sessionKey is null");
            return -1;
        }
        SecretKeySpec key = new SecretKeySpec(sessionKey, "AES");
        int cipherLen;
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The tag length is given in bits: 16 bytes * 8 = 128.
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(getGcmMacLength() * 8/* TagLen */, nonce));
            // Ciphertext starts after the nonce slot; doFinal returns ciphertext plus tag, 116
            // bytes in the 100-byte example.
            cipherLen = cipher.doFinal(inBuf, inOffset, inLen, outBuf, outOffset + nonceLen);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalArgumentException | InvalidKeyException
            | InvalidAlgorithmParameterException | UnsupportedOperationException | IllegalStateException | IllegalBlockSizeException
            | BadPaddingException | ShortBufferException | OutOfMemoryError e) {
            Log.e(TAG, "encrypt fail:" + e.getMessage());
            return -1;
        }
        if (nonceLen + cipherLen != encryptLen) {
            Log.e(TAG, "cipherLen=" + cipherLen + " encryptLen=" + encryptLen);
            return -1;
        }

        try {
            // The nonce goes into the front of outBuf only after encryption has succeeded.
            Util.arraycopy(nonce, 0, outBuf, outOffset, nonceLen);
        } catch (IndexOutOfBoundsException | ArrayStoreException e) {
            Log.e(TAG, "encrypt copy fail:" + e.getMessage());
            return -1;
        }
        return encryptLen;
    }

    @Override
    public int decrypt(byte[] inBuf, int inOffset, int inLen, byte[] outBuf, int outOffset, int seqNum) {
        if (inBuf == null || inOffset < 0 || inLen <= 0 || inOffset + inLen <= 0 || inOffset + inLen > inBuf.length
                || outBuf == null || outOffset < 0) {
            Log.e(TAG, "decrypt: invalid parameter!");
            return -1;
        }

        // Reverses encrypt's layout: a 128-byte input yields 100 plaintext bytes.
        int plainLen = inLen - getEncryptOverhead();

        if (plainLen <= 0 || outOffset + plainLen <= 0 || outOffset + plainLen > outBuf.length) {
            Log.e(TAG, "decrypt: invalid out buffer length!");
            return -1;
        }

        // The first 12 input bytes are the nonce the sender wrote, used here as the GCM IV.
        int ivLen = getGcmNonceLength();
        byte[] iv = new byte[ivLen];
        try {
            Util.arraycopy(inBuf, inOffset, iv, 0, ivLen);
        } catch (IndexOutOfBoundsException | ArrayStoreException e) {
            Log.e(TAG, "decrypt copy fail:" + e.getMessage());
            return -1;
        }
        SecretKeySpec key = new SecretKeySpec(sessionKey, "AES");
        int decryptLen;
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(getGcmMacLength() * 8, iv));
            // doFinal checks the tag before writing any output; a packet that fails the check
            // throws a BadPaddingException subtype, and the method returns -1.
            decryptLen = cipher.doFinal(inBuf, inOffset + ivLen, inLen - ivLen, outBuf, outOffset);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalArgumentException | InvalidKeyException
            | InvalidAlgorithmParameterException | UnsupportedOperationException | IllegalStateException | IllegalBlockSizeException
            | BadPaddingException | ShortBufferException | OutOfMemoryError e) {
            Log.e(TAG, "decrypt fail:" + e.getMessage());
            return -1;
        }

        if (decryptLen != plainLen) {
            Log.e(TAG, "plainLen=" + decryptLen + " decryptLen=" + plainLen);
            return -1;
        }
        // The sequence check runs once the GCM tag has been verified.
        if (!seqIsValid(seqNum, iv)) {
            return -1;
        }
        return plainLen;
    }

    public void setServerSide(boolean serverSide) {
        this.serverSide = serverSide;
    }

    @Override
    public boolean isServerSide() {
        return serverSide;
    }

    private PendingPacket getPendingPacket(int sequenceNumber) {
        // Refuses to register a wait while isAlive reports the connection down, so callers fail at
        // once instead of waiting out the timeout.
        if (isAlive() == false) {
            Log.e(TAG, "getPendingPacket failed, conn not alive");
            return null;
        }

        synchronized (waitQueue) {
            // An entry already present for this number is kept as is, and the caller gets null,
            // which it treats as failure.
            Object packet = waitQueue.get(sequenceNumber);
            if (packet != null) {
                return null;
            }
            // Registered before the request is posted, so a fast reply already finds its entry.
            packet = new PendingPacket(sequenceNumber);
            waitQueue.put(sequenceNumber, (PendingPacket) packet);
            return (PendingPacket) packet;
        }
    }

    private void setPendingPacket(int sequenceNumber, byte[] data) {
        boolean result = false;
        synchronized (waitQueue) {
            PendingPacket packet = waitQueue.get(sequenceNumber);
            if (packet != null) {
                // Hands the data, or null, to the waiter and removes the entry, so a late or
                // repeated ack for the same number only logs ok=false.
                packet.setData(data);
                waitQueue.remove(sequenceNumber);
                result = true;
            }
        }
        Log.d(TAG, "setPendingPacket seq=" + sequenceNumber + " ok=" + result);
    }

    protected void clearWaitQueue() {
        // Every waiter is handed null before the table is emptied.
        synchronized (waitQueue) {
            Iterator<Map.Entry<Integer, PendingPacket>> it = waitQueue.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, PendingPacket> entry = it.next();
                PendingPacket packet = entry.getValue();
                if (packet != null) {
                    packet.setData(null);
                }
            }
            waitQueue.clear();
        }
    }

    private ByteBuffer packBytes(byte[] data, int offset, int dataLen, int sequenceNumber, int flag) {
        // Payloads above 4194304 bytes (4 MiB) are refused; a packet adds 16 header bytes and 28
        // crypto bytes to the payload.
        if (data == null || offset < 0 || dataLen <= 0 || dataLen > 4194304 || offset + dataLen <= 0
                || offset + dataLen > data.length) {
            Log.e(TAG, "packBytes: invalid param");
            return null;
        }

        int encyptDataLen = dataLen + getEncryptOverhead();
        if (encyptDataLen <= 0) {
            Log.e(TAG, "packBytes: dataLen=" + encyptDataLen);
            return null;
        }

        // 16-byte header: magic, sequence, flag, encrypted length
        ByteBuffer buf = ByteBuffer.allocate(16 + encyptDataLen);

        // Header fields are little-endian; a 100-byte payload gives a 16 + 128 = 144-byte packet.
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(0xBABEFACE);
        buf.putInt(sequenceNumber);
        buf.putInt(flag);
        // Holds the encrypted size, not the plaintext size.
        buf.putInt(encyptDataLen);

        // Encrypts straight into the backing array after the header. The sequence number is
        // carried both in the clear header and inside the nonce.
        int ret = encrypt(data, offset, dataLen, buf.array(), 16, sequenceNumber);
        if (ret != encyptDataLen) {
            Log.e(TAG, "packBytes: encryt failed exp=" + encyptDataLen + " ret=" + ret);
            return null;
        }
        return buf;
    }

    private int flagsToPriority(int flags) {
        // Maps the packet flag to send's priority argument: plain bytes (0) get 2; acks, replied
        // and unreplied messages and low-latency commands (1, 2, 8, 9) get 1; file frames and the
        // file list fall to 4.
        switch (flags) {
            case 0:
                return 2;
            case 1:
            case 2:
            case 8:
            case 9:
                return 1;
            default:
                return 4;
        }
    }

    private boolean postBytes(byte[] data, int offset, int dataLen, int sequenceNumber, int flag) {
        // Also refuses an empty array; dataLen 0 passes this test but packBytes then rejects it.
        if (data == null || data.length == 0 || offset < 0 || dataLen < 0 || offset + dataLen <= 0
                || offset + dataLen > data.length) {
            Log.e(TAG, "postBytes: invalid param");
            return false;
        }

        ByteBuffer buf = packBytes(data, offset, dataLen, sequenceNumber, flag);
        if (buf == null) {
            Log.e(TAG, "postBytes: packBytes failed");
            return false;
        }
        byte[] newData = buf.array();
        // send must report the whole packet length; a partial send counts as failure, and the
        // packet is not retried.
        long ret = send(newData, 0, newData.length, flagsToPriority(flag));
        if (ret != newData.length) {
            Log.e(TAG, "postBytes: send " + newData.length + " ret=" + ret);
            return false;
        } else {
            Log.d(TAG, "postBytes: send seq=" + sequenceNumber + " len=" + newData.length + " succ");
        }
        return true;
    }

    @Override
    public int sendBytes(byte[] data) {
        // The sequence number is used up even if posting fails, which the peer sees as a gap in
        // the numbers.
        int sequenceNumber = getSeq();
        boolean ret = postBytes(data, 0, data.length, sequenceNumber, 0);
        if (!ret) {
            Log.e(TAG, "sendBytes: postBytes failed");
            return -1;
        }
        return 0;
    }

    @Override
    public int sendBytes(byte[] data, int offset, int dataLen) {
        if (data == null || data.length == 0 || offset < 0 || dataLen < 0 || offset + dataLen <= 0
                || offset + dataLen > data.length) {
            Log.e(TAG, "sendBytes: invalid param");
            return -1;
        }

        int sequenceNumber = getSeq();
        boolean ret = postBytes(data, offset, dataLen, sequenceNumber, 0);
        if (!ret) {
            Log.e(TAG, "sendBytes: postBytes failed");
            return -1;
        }
        return 0;
    }

    //split files into pieces of frames
    private List<FileFrame> fileToFrames(String srcPath, String dstPath) {
        File file = new File(srcPath);
        if (file.exists() == false || file.isFile() == false) {
            Log.e(TAG, "fileToFrame: file not exist");
            return null;
        }

        List<FileFrame> files = new ArrayList<FileFrame>();
        long fileLength = file.length();
        //seqBuffer is a buffer which stores the sequence
        byte[] seqBuffer = Util.int2Byte(getSeq());
        // One sequence number per file is written at the start of every frame, so the receiver can
        // route each frame to the same stream in fileMap. Each frame still gets its own packet
        // number in sendSingleFile.
        if (seqBuffer.length >= PROXY_PACKET_MAX_SIZE) {
            return null;
        }
        // get the number of frames needed to send the file
        long frameNum = fileLength / (PROXY_PACKET_MAX_SIZE - seqBuffer.length);
        // With a 4-byte prefix each data frame holds 511996 file bytes. A 1000000-byte file gives
        // 1000000 / 511996 = 1 with a remainder, so 2 data frames; the path frame added below
        // makes 3, typed 3, 4, 5. An empty file gets one data frame and is sent as types 3 and 6.
        if (fileLength == 0 || (fileLength % (PROXY_PACKET_MAX_SIZE - seqBuffer.length)) != 0) {
            frameNum += 1;
        }
        // add a frame to store file' dstPath
        frameNum += 1;

        FileInputStream inputSteam = null;
        try {
            inputSteam = new FileInputStream(file);

            for (long i = 0; i < frameNum; i++) {
                // Every frame allocates the full 512000 bytes; frameLength is later cut to the
                // bytes used, and only that prefix is posted.
                FileFrame frame = new FileFrame(frameIndexToType(i, frameNum), PROXY_PACKET_MAX_SIZE, true);
                // every frame starts with the sequence
                Util.arraycopy(seqBuffer, 0, frame.data, 0, seqBuffer.length);
                //set destination path to the first frame 
                if (i == 0) {
                    // The path frame holds only the prefix and the UTF-8 destination path.
                    byte[] dstBytes = dstPath.getBytes("UTF-8");
                    Util.arraycopy(dstBytes, 0, frame.data, seqBuffer.length, dstBytes.length);
                    frame.setFrameLength(dstBytes.length + seqBuffer.length);
                } else {
                    // Reads at most what is left of the file; fileLength shrinks by what read
                    // returned, so a short read gives a shorter frame.
                    int frameDateLen = Math.min(frame.frameLength - seqBuffer.length, (int) fileLength);
                    int realLen = inputSteam.read(frame.data, seqBuffer.length, frameDateLen);
                    fileLength -= realLen;
                    frame.setFrameLength(realLen + seqBuffer.length);
                }
                files.add(frame);
            }
        } catch (IOException e) {
            Log.e(TAG, "FileNotFoundException in fileToFrames");
            return null;
        } finally {
            if (inputSteam != null) {
                try {
                    inputSteam.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException in fileToFrames");
                }
            }
        }
        return files;
    }

    private int checkValidFile(File file, File dirFile) {
        if (dirFile == null) {
            Log.e(TAG, "checkValidFile: parent dir is null");
            return -1;
        }

        // Missing parent directories are created.
        if (dirFile.exists() == false) {
            if (dirFile.mkdirs() == false) {
                Log.e(TAG, "checkValidFile: create dir failed");
                return -1;
            }
        }

        // Any existing file at the target is deleted, because the stream later opens in append
        // mode and would otherwise add to the old content.
        if (file.exists()) {
            if (file.delete() == false) {
                Log.e(TAG, "checkValidFile: failed to delete old file");
                return -1;
            }
        }
        return 0;
    }

    private int createFileFromFrame(int seqNum, FileFrame frame) {
        FileOutputStream fileOutputStream;
        // Needs at least one path byte after the 4-byte prefix.
        if (frame.data.length <= SEQUENCE_OFFSET) {
            Log.e(TAG, "frameToFile:frameLength less than or equal to seqOffset when creating file");
            return -1;
        }

        // Everything after the prefix is the path, matching the frame 0 that fileToFrames builds.
        byte[] byteBuffer = new byte[frame.data.length - SEQUENCE_OFFSET];
        Util.arraycopy(frame.data, SEQUENCE_OFFSET, byteBuffer, 0, frame.data.length - SEQUENCE_OFFSET);

        try {
            String path = new String(byteBuffer, "UTF-8");
            if (path.length() == 0) {
                Log.e(TAG, "frameToFile:file path is invalid");
                return -1;
            }
            String storeRoot = getRootDir();
            if (storeRoot == null || storeRoot.length() == 0) {
                Log.e(TAG, "frameToFile:roo dir is invalid");
                return -1;
            }
            // The path is joined with '/'; a result ending in the separator names a directory and
            // is refused.
            String fullPath = storeRoot + '/' + path;
            if (fullPath.endsWith(File.separator)) {
                Log.e(TAG, "frameToFile:root dir is invalid");
                return -1;
            }
            File newFile = new File(fullPath);
            String checkPath = newFile.getCanonicalPath();
            // the file must lie inside the root dir, not in a sibling sharing its name prefix
            String rootPrefix = storeRoot.endsWith(File.separator) ? storeRoot : storeRoot + File.separator;
            // Example: root /data/in with path ../in2/x resolves to /data/in2/x, which starts with
            // "/data/in" but not "/data/in/", so it is refused.
            if (!(checkPath.startsWith(rootPrefix))) {
                Log.e(TAG, "frameToFile: invalid storage path");
                return -1;
            }
            // The canonical file is used from here, so directory creation, deletion and the stream
            // all act on the location that was checked.
            newFile = newFile.getCanonicalFile();
            File dirFile = newFile.getParentFile();
            if (checkValidFile(newFile, dirFile) < 0) {
                Log.e(TAG, "frameToFile: checkValidFile fail");
                return -1;
            }
            if (!(newFile.isFile())) {
                boolean result = newFile.createNewFile();
                Log.i(TAG, "frameToFile:create new file :" + checkPath + "," + result);
                if (result == false) {
                    return -1;
                }
            }
            // Opened for append so later frames add to the end; the stream stays in fileMap, keyed
            // by the file sequence, until the last frame arrives.
            fileOutputStream = new FileOutputStream(newFile, true);
            fileMap.put(seqNum, fileOutputStream);
        } catch (IOException e) {
            Log.e(TAG, "FileNotFoundException in createFileFromFrame");
            fileMap.remove(seqNum);
            return -1;
        }

        return 0;
    }

    private int writeFrame2File(int seqNum, FileFrame frame) {
        // A data frame whose file sequence has no open stream, because its path frame never
        // created one, is rejected.
        FileOutputStream fileOutputStream = fileMap.get(seqNum);
        if (fileOutputStream == null) {
            Log.e(TAG, "frameToFile: file path not received");
            return -1;
        }
        if (frame.data.length < SEQUENCE_OFFSET) {
            Log.e(TAG, "frameToFile: frameLength less than seqOffset when writing frame");
            return -1;
        }

        try {
            // Writes everything after the prefix; on the receiving side frame.data is exactly the
            // decrypted length, so no buffer slack is written.
            fileOutputStream.write(frame.data, SEQUENCE_OFFSET, frame.data.length - SEQUENCE_OFFSET);
            // last frame or the only data frame closes the file
            if ((frame.frameType == 5) || (frame.frameType == 6)) {
                // Returns 1 for a finished file and 0 for a continued frame; callers treat only -1
                // as an error.
                fileMap.remove(seqNum);
                return 1;
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException in writeFrame2File:" + e);
            return -1;
        } finally {
            try {
                // Both final frame types close the stream here, whether the write succeeded or
                // threw.
                if ((frame.frameType == 5) || (frame.frameType == 6)) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "IOException in writeFrame2File:" + e);
            }
        }
        return 0;
    }

    //assemble files according to frames
    private int frameToFile(FileFrame frame) {
        //reassemble the file
        if (frame == null) {
            return -1;
        }

        // The first 4 bytes are the file sequence from fileToFrames, not the packet's own sequence
        // number.
        int seqNum = Util.byte2Int(frame.data);
        switch (frame.frameType) {
            case 3:
                return createFileFromFrame(seqNum, frame);
            case 4:
            case 5:
            case 6:
                return writeFrame2File(seqNum, frame);
            default:
                Log.e(TAG, "frame type is invalid");
                return -1;
        }
    }

    // 3: first frame (path), 6: single data frame, 5: last frame, 4: continued frame
    private int frameIndexToType(long index, long totalNum) {
        // Example: totalNum 2 gives types 3, 6; totalNum 4 gives 3, 4, 4, 5. The sender uses the
        // same function for the frame type and the packet flag, so the two agree.
        if (index == 0) {
            return 3;
        } else if (index == 1 && totalNum == 2) {
            return 6;
        } else if (index == totalNum - 1) {
            return 5;
        } else {
            return 4;
        }
    }

    // GCM authentication tag length in bytes
    private int getGcmMacLength() {
        return 16;
    }

    // GCM nonce length in bytes
    private int getGcmNonceLength() {
        return 12;
    }

    private int sendSingleFile(String srcPath, String dstPath) {
        if (srcPath == null || srcPath.length() == 0 || dstPath == null || dstPath.length() == 0) {
            Log.e(TAG, "sendBytes: invalid param");
            return -1;
        }

        List<FileFrame> files = fileToFrames(srcPath, dstPath);
        if (files == null || files.size() == 0) {
            Log.e(TAG, "sendSingleFile:file to frame failed");
            return -1;
        }
        // Each frame takes a new packet sequence number. The first failed post stops this file
        // with -1; frames already sent are not withdrawn.
        for (int i = 0; i < files.size(); i++) {
            int sequenceNumber = getSeq();
            // Computed from the list size, which equals the frameNum used in fileToFrames, so the
            // flag matches each frame's type.
            int flags = frameIndexToType(i, files.size());
            boolean ret = postBytes(files.get(i).data, 0, files.get(i).frameLength, sequenceNumber, flags);

            if (!ret) {
                Log.e(TAG, "sendFile: postBytes failed");
                return -1;
            }
        }
        return 0;
    }

    //change list<String> content to an array of buffer
    private byte[] fileList2Buffer(List<String> files) {
        if (files == null || files.size() == 0) {
            Log.e(TAG, "fileList2Buffer: invalid param");
            return null;
        }

        int bufSize = 0;
        for (int i = 0; i < files.size(); i++) {
            // Counts UTF-8 bytes, not characters, because the paths are encoded that way below.
            bufSize += files.get(i).getBytes(StandardCharsets.UTF_8).length;
        }
        //bufSize include the sum of files' path and
        //each file path length including 4 bytes used to describe sequence of that path
        //each file path length including 4 bytes used to describe the path length
        bufSize += files.size() * 8;
        // Example: ["a.txt", "dir/b"] gives 5 + 5 + 2 * 8 = 26 bytes: index 0, length 5, "a.txt",
        // then index 1, length 5, "dir/b".
        byte[] tmpFiles = new byte[bufSize];
        int size = 0;
        try {
            for (int i = 0; i < files.size(); i++) {
                byte[] sequence = Util.int2Byte(i);
                byte[] path = files.get(i).getBytes("UTF-8");
                byte[] pathLen = Util.int2Byte(path.length);

                Util.arraycopy(sequence, 0, tmpFiles, size, sequence.length);
                size += sequence.length;
                Util.arraycopy(pathLen, 0, tmpFiles, size, pathLen.length);
                size += pathLen.length;
                Util.arraycopy(path, 0, tmpFiles, size, path.length);
                size += path.length;
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException in fileList2Buffer");
            return null;
        }
        // Only the first size bytes, the ones actually written, are returned.
        byte[] fileBuffer = new byte[size];
        Util.arraycopy(tmpFiles, 0, fileBuffer, 0, size);
        return fileBuffer;
    }

    //change the buffer content to a list of paths
    private List<String> buffer2FileList(byte[] fileBuffer) {
        if (fileBuffer == null || fileBuffer.length == 0) {
            Log.e(TAG, "buffer2FileList: invalid param");
            return null;
        }

        List<String> files = new ArrayList<String>();
        try {
            int offset = 0;
            // Reads the same layout back: a 4-byte index that is skipped, a 4-byte length, then
            // that many path bytes; list order comes from position alone.
            while (offset < fileBuffer.length) {
                byte[] byteBuffer = new byte[4];
                Util.arraycopy(fileBuffer, offset, byteBuffer, 0, 4);
                offset += 4;
                byte[] fileLengthBuffer = new byte[4];
                Util.arraycopy(fileBuffer, offset, fileLengthBuffer, 0, 4);
                offset += 4;
                int fileLength = Util.byte2Int(fileLengthBuffer);
                // A negative length, or one running past the end of the buffer, rejects the whole
                // list.
                if (fileLength < 0 || fileLength > fileBuffer.length - offset) {
                    Log.e(TAG, "buffer2FileList: invalid fileLength");
                    return null;
                }
                byteBuffer = new byte[fileLength];
                Util.arraycopy(fileBuffer, offset, byteBuffer, 0, fileLength);
                offset += fileLength;
                files.add(new String(byteBuffer, "UTF-8"));
            }

        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException in fileList2Buffer");
            return null;
        }
        return files;
    }

    private int sendFileList(List<String> urlFiles) {
        byte[] data = fileList2Buffer(urlFiles);
        if (data == null) {
            return -1;
        }
        int sequenceNumber = getSeq();
        // Flag 7 goes out after every file's frames; its arrival is what makes the receiver report
        // the transfer as finished.
        boolean ret = postBytes(data, 0, data.length, sequenceNumber, 7);
        if (!ret) {
            Log.e(TAG, "sendFileList: postBytes failed");
            return -1;
        }
        return 0;
    }

    @Override
    public int sendMessage(byte[] data, boolean needReply) {
        boolean ret;
        // The number is taken before the needReply branch, so both kinds of message use one up.
        int sequenceNumber = getSeq();
        if (!needReply) {
            ret = postBytes(data, 0, data.length, sequenceNumber, 8);
            return !ret ? -1 : 0;
        }

        PendingPacket packet = getPendingPacket(sequenceNumber);
        if (packet == null) {
            Log.e(TAG, "sendMessage: getPendingPacket failed");
            return -1;
        }

        // Flag 2 asks the peer to answer with an ack carrying this sequence number; the pending
        // entry already exists, so a quick reply is not missed.
        ret = postBytes(data, 0, data.length, sequenceNumber, 2);
        if (!ret) {
            setPendingPacket(sequenceNumber, null);
            Log.e(TAG, "sendMessage: postBytes failed");
            return -1;
        }

        // A null result is treated as loss or timeout, and the entry is removed so a late ack is
        // ignored.
        byte[] newData = packet.getData(SEND_MSG_TIMEOUT);
        if (newData == null) {
            setPendingPacket(sequenceNumber, null);
            Log.e(TAG, "sendMessage: getData failed, message lost or timeout");
            return -1;
        }

        // The peer's ack payload is the acked sequence number in the form sendAck writes; any
        // other value fails the call.
        int seq = Util.byte2Int(newData);
        if (seq != sequenceNumber) {
            Log.e(TAG, "sendMessage: invalid ack = " + seq + ", send seq = " + sequenceNumber);
            return -1;
        }
        return 0;
    }

    private int sendAck(int seq) {
        // The ack reuses the acked message's number in both header and payload, which is why
        // processData keeps flag 1 out of the duplicate window: these numbers come from this
        // side's counter, not the peer's.
        byte[] data = Util.int2Byte(seq);
        boolean ret = postBytes(data, 0, data.length, seq, 1);
        if (!ret) {
            Log.e(TAG, "sendAck: failed seq = " + seq);
            return -1;
        }
        return 0;
    }

    @Override
    public int sendFile(List<String> srcPaths, List<String> dstPaths) {
        int retCode = 0;
        if (srcPaths == null || srcPaths.size() == 0 || dstPaths == null || dstPaths.size() == 0) {
            Log.e(TAG, "sendFile: invalid param");
            return -1;
        }

        if (srcPaths.size() != dstPaths.size()) {
            Log.e(TAG, "sendFile: source and destination FileList not equal");
            return -1;
        }

        // A single call sends at most 500 files.
        if (srcPaths.size() > 500) {
            Log.e(TAG, "sendFile: A maximum of 500 files can be sent at a time");
            return -1;
        }

        // Only destination paths are checked here; the receiver checks again, against its root
        // directory, in createFileFromFrame.
        if (!isValidFilePaths(dstPaths)) {
            Log.e(TAG, "sendFile: exists invalid file path");
            return -1;
        }

        for (int i = 0; i < srcPaths.size(); i++) {
            // Failures are summed and the remaining files are still sent. The result is 0 on full
            // success and minus the number of failed steps otherwise.
            retCode += sendSingleFile(srcPaths.get(i), dstPaths.get(i));
        }
        retCode += sendFileList(dstPaths);

        SessionImpl sessionImpl = SessionManager.getInstance().getSession(getChannelId());
        IFileSendListener listener = getFileSendListener();
        if (sessionImpl != null && listener != null) {
            if (retCode < 0) {
                // The listener gets one callback for the whole batch, named by the first source
                // path.
                listener.onSendFileFinished(sessionImpl, -1, srcPaths.get(0));
            } else {
                listener.onSendFileFinished(sessionImpl, 0, srcPaths.get(0));
            }
        }

        return retCode;
    }

    private boolean isValidFilePaths(List<String> files) {
        for (String filePath : files) {
            if (filePath == null) {
                return false;
            }
            // Rejects a leading "../" and any "/../" segment.
            if (filePath.startsWith("../") ||
                filePath.contains("/../"))
                return false;
        }
        return true;
    }

    protected int processData(SessionImpl sessionImpl, byte[] packetData, int inputOffset, Packet packet) {
        int dataLen = packet.getDataLen();
        int overhead = getEncryptOverhead();

        // A packet must carry at least one plaintext byte beyond the 28 bytes of nonce and tag.
        if (dataLen <= overhead) {
            Log.e(TAG, "processData: invalid cipher len");
            return -1;
        }

        // decrypt 
        int seqNum = packet.getSeq();
        int cipherOffset = inputOffset;
        int cipherLen = dataLen;
        int plainBufLen = cipherLen - overhead;
        byte[] plainBuf = new byte[plainBufLen];
        // Decryption comes before the duplicate check, so only packets that pass the GCM tag check
        // can move the receive window.
        int plainLen = decrypt(packetData, cipherOffset, cipherLen, plainBuf, 0, seqNum);

        if (plainLen != plainBufLen) {
            Log.e(TAG, "processData: decypt failed");
            return -1;
        }

        int flags = packet.getFlags();
        // acks skip the duplicate check
        if (flags != 1) {
            // Acks carry numbers from this side's own counter; letting them into the window for
            // the peer's numbers would shift it.
            if (!checkAndUpdateExpectedSeq(seqNum)) {
                Log.e(TAG, "duplicated! recv=" + seqNum + ",minSeq=" + minSequence.get() + ",maxSeq =" + maxSequence.get());
                // A duplicate or out-of-window packet returns 0, not -1, so it is dropped without
                // reporting an error.
                return 0;
            }
        }

        if (processDataReceived(sessionImpl, flags, plainBuf, plainBufLen, seqNum) < 0) {
            Log.e(TAG, "processDataReceived: failed");
            return -1;
        }
        return 0;
    }

    private int processDataReceived(SessionImpl sessionImpl, int flags, byte[] plainBuf, int plainBufLen, int seqNum) {
        switch (flags) {
            // Plain bytes go to the session as the whole decrypted buffer.
            case 0: {
                // bytes
                sessionImpl.onBytesReceived(plainBuf);
                break;
            }
            // Wakes the request waiting under this number; an ack with no waiting entry is only
            // logged.
            case 1: {
                // ack
                setPendingPacket(seqNum, plainBuf);
                break;
            }
            // The ack is sent before the session callback runs, so the sender's wait ends even if
            // onMessageReceived takes long.
            case 2: {
                // message that needs an ack
                sendAck(seqNum);
                sessionImpl.onMessageReceived(plainBuf);
                break;
            }
            case 3:
            case 4:
            case 5:
            case 6: {
                // file frames
                FileFrame frame = new FileFrame(flags, plainBufLen, false);
                // Uses the decrypted buffer directly; its first 4 bytes are the file sequence.
                frame.data = plainBuf;
                // Only -1 fails the packet; 0 and 1 from writeFrame2File both count as success.
                if (frameToFile(frame) == -1) {
                    return -1;
                }
                break;
            }
            case 7: {
                // file list
                List<String> fileList = buffer2FileList(plainBuf);
                // A list that cannot be decoded, or decodes to nothing, fails the packet.
                if (fileList == null || fileList.size() == 0) {
                    Log.e(TAG, "processData:can not receive file list");
                    return -1;
                }

                // Without a receive listener the list is decoded and then dropped.
                if (recvListener != null) {
                    String[] stringArray = fileList.toArray(new String[0]);
                    Log.i(TAG, "processData: receive filelist:" + fileList);
                    recvListener.onReceiveFileFinished(sessionImpl, stringArray);
                }
                break;
            }
            case 8: {
                // message without ack
                sessionImpl.onMessageReceived(plainBuf);
                break;
            }
            // Handles both enable and disable commands; only enable sends a reply.
            case 9: {
                // low latency mode command
                processSetLowLatencyMsg(seqNum, plainBuf);
                break;
            }
            default:
                // Unknown flags are logged, yet the method still returns 0.
                Log.e(TAG, "processData: unkowned flag:" + flags);
        }
        return 0;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int setWifiLowLatencyMode(boolean enable) {
        // The mode is offered only on route types 1 and 2.
        if (routeType != 2
            && routeType != 1) {
            Log.e(TAG, "setWifiLowLatencyMode: route type is " + routeType);
            return -1;
        }

        int ret;
        // The remote side is switched first and must confirm before the local side changes; if the
        // local change then fails, the remote side is switched back.
        if (enable) {
            // enable remote device
            ret = setRemoteWifiLowLatencyMode(true);
            if (ret != 0) {
                return -1;
            }

            // enable local device
            ret = WifiManagerEx.setWifiLowLatencyMode(context, true);
            if (ret != 0) {
                setRemoteWifiLowLatencyMode(false);
            }
            Log.w(TAG, "setWifiLowLatencyMode: enable wifi low latency, ret = " + ret);
            return ret;
        }

        // disable remote device, always return success
        setRemoteWifiLowLatencyMode(false);

        // disable local device
        ret = WifiManagerEx.setWifiLowLatencyMode(context, false);
        // The remote disable was fire-and-forget, so only the local result is returned.
        Log.i(TAG, "setWifiLowLatencyMode: disable wifi low latency, ret = " + ret);
        return ret;
    }

    private int setRemoteWifiLowLatencyMode(boolean enable) {
        int sequenceNumber = getSeq();

        if (enable == false) {
            // Disable does not wait for a reply and returns 0 even if posting fails.
            boolean result = postBytes(Util.int2Byte(DISABLE_LOW_LATENCY), 0, 4, 
                                       sequenceNumber, 9);
            if (result == false) {
                Log.e(TAG, "setRemoteWifiLowLatencyMode: disable remote device low latency failed");
            }
            return 0;
        }

        // Enable registers a wait first, because the peer answers with its own result under this
        // sequence number.
        PendingPacket packet = getPendingPacket(sequenceNumber);
        if (packet == null) {
            Log.e(TAG, "setRemoteWifiLowLatencyMode: getPendingPacket failed");
            return -1;
        }

        boolean ret = postBytes(Util.int2Byte(ENABLE_LOW_LATENCY), 0, 4, 
                                sequenceNumber, 9);
        if (!ret) {
            setPendingPacket(sequenceNumber, null);
            Log.e(TAG, "setRemoteWifiLowLatencyMode: postBytes failed");
            return -1;
        }

        byte[] newData = packet.getData(SEND_MSG_TIMEOUT);
        if (newData == null) {
            setPendingPacket(sequenceNumber, null);
            Log.e(TAG, "setRemoteWifiLowLatencyMode: getData failed, message lost or timeout");
            return -1;
        }

        // The reply payload is the peer's local setter result, sent by processSetLowLatencyMsg; 0
        // means success.
        int remoteRetCode = Util.byte2Int(newData);
        if (remoteRetCode != 0) {
            Log.e(TAG, "setRemoteWifiLowLatencyMode: enable remote device low latency failed " + remoteRetCode);
            return -1;
        }
        return 0;
    }

    private void processSetLowLatencyMsg(int seq, byte[] buffer) {
        // The payload is the 4-byte command value written by setRemoteWifiLowLatencyMode.
        int flag = Util.byte2Int(buffer);
        if (flag == ENABLE_LOW_LATENCY) {
            // enable local device and reply the result as an ack
            int ret = WifiManagerEx.setWifiLowLatencyMode(context, true);
            // The reply reuses the request's number with flag 1, so it reaches the requester's
            // pending entry and skips the requester's duplicate window like any ack.
            boolean result = postBytes(Util.int2Byte(ret), 0, 4, seq, 1);
            if (!result) {
                Log.e(TAG, "processSetLowLatencyMsg: failed seq = " + seq + ", reply = " + ret);
            }
            Log.w(TAG, "processSetLowLatencyMsg: enable wifi low latency, ret = " + ret);
        } else if (flag == DISABLE_LOW_LATENCY) {
            // Disable gets no reply because the requester does not wait for one.
            int ret = WifiManagerEx.setWifiLowLatencyMode(context, false);
            Log.i(TAG, "processSetLowLatencyMsg: disable wifi low latency, ret = " + ret);
        } else {
            Log.e(TAG, "processSetLowLatencyMsg: unknown cmd =  " + flag);
        }
    }

    /**
     * When sending, data is a full-size buffer and frameLength the length of its used part. When
     * receiving, data is the decrypted packet and frameLength its length.
     */
    private class FileFrame {
        int frameType;
        int frameLength;
        byte[] data;

        FileFrame(int frameType, int length, boolean alloc) {
            this.frameType = frameType;
            this.frameLength = length;
            if (alloc) {
                this.data = new byte[length];
            } else {
                this.data = null;
            }
        }

        void setFrameLength(int length) {
            this.frameLength = length;
        }
    }
}
