package com.huawei.wisevideo;

import java.util.HashMap;

// Maps native and MediaPlayer info codes to the info codes reported to listeners.
final class InfoCodeMap extends HashMap<Integer, Integer> {
    /**
     * Keys 820 and 821 are FFVPlayer's decoder-not-found info codes. The other keys are the
     * MediaPlayer info codes that AndroidMediaPlayer's onInfo reads. Codes not listed here become
     * 212, as code 1 does.
     */
    InfoCodeMap() {
        put(820, 202);
        put(821, 201);
        put(804, 201);
        put(805, 202);
        put(800, 203);
        put(701, 204);
        put(702, 205);
        put(801, 206);
        put(3, 207);
        put(700, 208);
        put(802, 209);
        put(901, 210);
        put(902, 211);
        put(1, 212);
    }
}
