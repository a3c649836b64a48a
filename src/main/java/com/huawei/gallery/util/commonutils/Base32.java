/*
 * Converts text to and from Base32 with the A–Z, 2–7 alphabet, working on the string's UTF-8
 * bytes. Encoding reads 5 bits at a time across byte boundaries and emits one character per group,
 * with no '=' padding. Decoding packs each recognised character's 5 bits back into bytes.
 */
package com.huawei.gallery.util.commonutils;

import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;

import java.nio.charset.Charset;

public class Base32 {
    private static final char[] BASE_32_CHARS = {
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
        'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '2', '3', '4', '5', '6', '7'
    };

    // Indexed by character minus '0'; 0xFF marks characters that are not Base32 digits.
    private static final int[] BASE_32_LOOKUPS = {
        0xFF, 0xFF, 0x1a, 0x1b, 0x1c, 0x1d, 0x1e, 0x1f,
        0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF,    //8
        0xFF, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06,    //16
        0x07, 0x08, 0x09, 0x0a, 0x0B, 0x0c, 0x0d, 0x0e,    //24
        0x0f, 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16,    //32
        0x17, 0x18, 0x19, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF,    //40
        0xFF, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06,    //48
        0x07, 0x08, 0x09, 0x0a, 0x0B, 0x0c, 0x0d, 0x0e,    //56
        0x0f, 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16,    //64
        0x17, 0x18, 0x19, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF
    };

    private static final int ENCODE_LENGTH = 5;
    private static final int BYTE_LENGTH = 8;
    private static final int BYTE_LENGTH_SEVEN = 7;
    private static final int BYTE_LENGTH_THREE = 3;
    private static final int CURR_BYTE_OFFER = 0xFF;
    private static final int CODE_LENGTH_OFFER = 0x1F;
    private static final int MAX_VALUE = 256;

    public static String encode(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        byte[] original = str.getBytes(Charset.forName("UTF-8"));

        // The capacity is an estimate of (n + 7) * 8 / 5, so 1 byte reserves 12 characters.
        StringBuilder encode = new StringBuilder((original.length + BYTE_LENGTH_SEVEN) * BYTE_LENGTH / ENCODE_LENGTH);

        // bits is the offset of the next unread bit in the current byte (0..7). For the byte 0x66,
        // bits goes from 0 to 5 and gives 0x66 >> 3 = 12 ('M'). Then, with bits 5 > 3, it takes
        // the low 3 bits (6), shifts them left 2 and fills with zeros from the missing next byte,
        // giving 24 ('Y'), so "f" encodes to "MY".
        for (int cur = 0, bits = 0; cur < original.length; cur++) {
            // Maps the signed byte to 0..255 so right shifts don't pull in sign bits.
            int currByte = (original[cur] >= 0) ? original[cur] : (original[cur] + MAX_VALUE);
            int codeValue;
            // Past bit 3 fewer than 5 bits remain, so the group joins this byte's low bits with
            // the next byte's high bits.
            if (bits > BYTE_LENGTH_THREE) {
                int nextByte = (cur + 1) >= original.length ? 0 : ((original[cur + 1] >= 0)
                    ? (int) original[cur + 1] : (original[cur + 1] + MAX_VALUE));
                codeValue = currByte & (CURR_BYTE_OFFER >> bits);
                bits = (bits + ENCODE_LENGTH) % BYTE_LENGTH;
                codeValue <<= bits;
                codeValue |= nextByte >> (BYTE_LENGTH - bits);
            } else {
                bits += ENCODE_LENGTH;
                codeValue = (currByte >> (BYTE_LENGTH - bits)) & CODE_LENGTH_OFFER;
                bits %= BYTE_LENGTH;
                // Stay on the current byte while it still has unread bits.
                if (bits != 0) {
                    cur--;
                }
            }
            encode.append(BASE_32_CHARS[codeValue]);
        }

        return encode.toString();
    }

    public static String decode(String code) {
        if (TextUtils.isEmpty(code)) {
            return "";
        }

        int codeLength = code.length();
        // Each character carries 5 bits, and trailing bits that don't fill a byte are dropped, so
        // "MY" gives 10 / 8 = 1 byte and a single character gives 0.
        int byteLength = codeLength * ENCODE_LENGTH / BYTE_LENGTH;
        byte[] decodeByte = new byte[byteLength];
        if (byteLength == 0) {
            GalleryLog.debug("Base32", "byte length is 0. origin str : " + code);
            return code;
        }
        int currByte = 0;
        int bits = 0;
        for (int i = 0; i < codeLength; i++) {
            // Characters outside the table's range are skipped rather than rejected.
            int codeValue = code.charAt(i) - 0x30;
            if (codeValue < 0 || codeValue >= BASE_32_LOOKUPS.length) {
                continue;
            }
            if (BASE_32_LOOKUPS[codeValue] == 0xFF) {
                continue;
            }
            // With bits at most 3, the whole 5-bit value fits in the current byte, and when bits
            // lands on 0 the byte is complete. For "MY", 'M' sets bits to 5 and fills the top 5
            // bits of byte 0. 'Y' then takes the else branch: bits becomes 2, its top 3 bits
            // finish byte 0, and the loop stops at byteLength.
            if (bits <= BYTE_LENGTH_THREE) {
                bits = (bits + ENCODE_LENGTH) % BYTE_LENGTH;
                if (bits == 0) {
                    decodeByte[currByte] |= BASE_32_LOOKUPS[codeValue];
                    currByte++;
                    if (currByte >= byteLength) {
                        break;
                    }
                } else {
                    decodeByte[currByte] |= BASE_32_LOOKUPS[codeValue] << (BYTE_LENGTH - bits);
                }
            } else {
                bits = (bits + ENCODE_LENGTH) % BYTE_LENGTH;
                decodeByte[currByte] |= BASE_32_LOOKUPS[codeValue] >>> bits;
                currByte++;
                if (currByte >= byteLength) {
                    break;
                } else {
                    // The narrowing compound assignment keeps only the low 8 bits, so the bits
                    // already written to the previous byte fall away here.
                    decodeByte[currByte] |= BASE_32_LOOKUPS[codeValue] << (BYTE_LENGTH - bits);
                }
            }
        }
        return new String(decodeByte, Charset.forName("UTF-8"));
    }
}
