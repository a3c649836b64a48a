package com.huawei.wisevideo;

import java.util.HashMap;

// Maps native decoder-not-found info codes to the info codes reported to listeners.
final class InfoCodeMap extends HashMap<Integer, Integer> {
    /**
     * Keys are FFVPlayer's decoder-not-found info codes; other codes become 212.
     */
    InfoCodeMap() {
        put(820, 202);
        put(821, 201);
    }
}
