/*
 * The 256-entry palette is learnt by process, which must run before map: learn moves the neurons
 * in fixed point (colours times 16), unbiasNet scales them back to 0..255 and numbers them,
 * buildIndex sorts them by green and fills mNetIndex, and colorMap writes each neuron at its
 * number. map then walks outward from mNetIndex and returns that number, so its results index the
 * returned palette. Each sample's contest updates mFreq and mBias for every neuron, and those
 * values shape the next contest.
 */
package com.huawei.gallery.gif;

/**
 * Reduces the colours of a frame to the 256 of a GIF palette with a self-organising network
 * (the NeuQuant method): 256 neurons start on the grey line, are pulled towards a sample of the
 * frame's pixels with a learning rate and a neighbourhood that shrink as learning goes on, and
 * then form the palette. Pixels come as blue, green, red byte triplets, and map finds the palette
 * entry nearest to a colour.
 */
public class NeuQuant {
    private static final int NET_SIZE = 256;

    private static final int MAX_NET_POS = NET_SIZE - 1;

    // Primes near 500 make the sampling step hit pixels all over the frame.
    private static final int PRIME1 = 499;

    private static final int PRIME2 = 491;

    private static final int PRIME3 = 487;

    private static final int PRIME4 = 503;

    /**
     * 3 * 503 = 1509 bytes; a smaller frame is learnt from every pixel, stepping 3 bytes at a
     * time.
     */
    private static final int MIN_PICTURE_BYTES = 3 * PRIME4;

    private static final int NET_BIAS_SHIFT = 4;

    private static final int N_CYCLES = 100;

    private static final int INT_BIAS_SHIFT = 16;

    private static final int INT_BIAS = 1 << INT_BIAS_SHIFT;

    private static final int GAMMA_SHIFT = 10;

    private static final int BETA_SHIFT = 10;

    /**
     * 65536 >> 10 = 64: the frequency the nearest neuron gains on each sample.
     */
    private static final int BETA = INT_BIAS >> BETA_SHIFT;

    /**
     * 65536 << 0 = 65536: the bias the nearest neuron loses on each sample.
     */
    private static final int BETA_GAMMA = INT_BIAS << (GAMMA_SHIFT - BETA_SHIFT);

    private static final int INIT_RAD = NET_SIZE >> 3;

    private static final int RADIUS_BIAS_SHIFT = 6;

    private static final int RADIUS_BIAS = 1 << RADIUS_BIAS_SHIFT;

    /**
     * The radius is kept in 1/64 units: 32 * 64 = 2048, so learning starts with neighbours up to
     * 32 neurons away.
     */
    private static final int INIT_RADIUS = INIT_RAD * RADIUS_BIAS;

    private static final int RADIUS_DEC = 30;

    private static final int ALPHA_BIAS_SHIFT = 10;

    /**
     * An alpha of 1024 moves the winner all the way onto the colour.
     */
    private static final int INIT_ALPHA = 1 << ALPHA_BIAS_SHIFT;

    private static final int RAD_BIAS_SHIFT = 8;

    private static final int RAD_BIAS = 1 << RAD_BIAS_SHIFT;

    /**
     * 2^18 is the largest neighbour power, alpha 1024 times 256, so a neighbour moves at most onto
     * the colour.
     */
    private static final int ALPHA_RAD_BIAS = 1 << (ALPHA_BIAS_SHIFT + RAD_BIAS_SHIFT);

    private final byte[] mPicture;

    private final int mLength;

    private int mSampleFactor;

    /**
     * Each neuron: blue, green, red, and after learning its index in the palette.
     */
    private final int[][] mNetwork = new int[NET_SIZE][4];

    /**
     * Where the search for a green value starts in the network sorted by green.
     */
    private final int[] mNetIndex = new int[256];

    private final int[] mBias = new int[NET_SIZE];

    private final int[] mFreq = new int[NET_SIZE];

    /**
     * Sized for the starting radius of 32, the largest, since the radius only shrinks;
     * alterNeighbours reads entries 1 to rad - 1.
     */
    private final int[] mRadPower = new int[INIT_RAD];

    /**
     * The frame's pixels (len bytes of blue, green, red); sample 1 learns from every pixel, 10
     * from every tenth: faster and coarser.
     */
    public NeuQuant(byte[] pixels, int len, int sample) {
        mPicture = pixels;
        mLength = len;
        mSampleFactor = Math.max(1, sample);
        for (int i = 0; i < NET_SIZE; i++) {
            // i * 16, the grey i, i, i in fixed point: 255 gives 4080.
            int value = (i << (NET_BIAS_SHIFT + 8)) / NET_SIZE;
            mNetwork[i][0] = value;
            mNetwork[i][1] = value;
            mNetwork[i][2] = value;
            // 65536 / 256 = 256, so every neuron starts with an equal share.
            mFreq[i] = INT_BIAS / NET_SIZE;
            mBias[i] = 0;
        }
    }

    /**
     * Learns the palette and returns it: 256 entries of blue, green, red.
     */
    public byte[] process() {
        learn();
        unbiasNet();
        buildIndex();
        return colorMap();
    }

    /**
     * The palette entry nearest to the colour.
     */
    public int map(int b, int g, int r) {
        // Three differences of 0..255 add to at most 765, so the first neuron examined always
        // becomes best and -1 is not returned once process has run.
        int bestDistance = 1000;
        int best = -1;
        int up = mNetIndex[g];
        int down = up - 1;
        while (up < NET_SIZE || down >= 0) {
            if (up < NET_SIZE) {
                int[] neuron = mNetwork[up];
                int distance = neuron[1] - g;
                // The network is sorted by green, so once the green difference alone reaches the
                // best distance no neuron further up can be nearer.
                if (distance >= bestDistance) {
                    up = NET_SIZE;
                } else {
                    up++;
                    distance = Math.abs(distance) + Math.abs(neuron[0] - b);
                    if (distance < bestDistance) {
                        distance += Math.abs(neuron[2] - r);
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            best = neuron[3];
                        }
                    }
                }
            }
            if (down >= 0) {
                int[] neuron = mNetwork[down];
                int distance = g - neuron[1];
                // The same cut-off as above, for the walk downward.
                if (distance >= bestDistance) {
                    down = -1;
                } else {
                    down--;
                    distance = Math.abs(distance) + Math.abs(neuron[0] - b);
                    if (distance < bestDistance) {
                        distance += Math.abs(neuron[2] - r);
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            best = neuron[3];
                        }
                    }
                }
            }
        }
        return best;
    }

    private byte[] colorMap() {
        byte[] map = new byte[3 * NET_SIZE];
        int[] index = new int[NET_SIZE];
        for (int i = 0; i < NET_SIZE; i++) {
            // Inverts the numbering given by unbiasNet, which buildIndex's sort has scrambled.
            index[mNetwork[i][3]] = i;
        }
        int k = 0;
        for (int i = 0; i < NET_SIZE; i++) {
            int[] neuron = mNetwork[index[i]];
            map[k++] = (byte) neuron[0];
            map[k++] = (byte) neuron[1];
            map[k++] = (byte) neuron[2];
        }
        return map;
    }

    private void unbiasNet() {
        for (int i = 0; i < NET_SIZE; i++) {
            // Drops the 4 fixed-point bits, back to byte range.
            mNetwork[i][0] >>= NET_BIAS_SHIFT;
            mNetwork[i][1] >>= NET_BIAS_SHIFT;
            mNetwork[i][2] >>= NET_BIAS_SHIFT;
            mNetwork[i][3] = i;
        }
    }

    /**
     * Sorts the network by green and notes, for each green value, where its neurons lie.
     */
    private void buildIndex() {
        int previousColor = 0;
        int startPos = 0;
        for (int i = 0; i < NET_SIZE; i++) {
            int smallPos = i;
            int smallValue = mNetwork[i][1];
            for (int j = i + 1; j < NET_SIZE; j++) {
                if (mNetwork[j][1] < smallValue) {
                    smallPos = j;
                    smallValue = mNetwork[j][1];
                }
            }
            if (i != smallPos) {
                int[] swap = mNetwork[i];
                mNetwork[i] = mNetwork[smallPos];
                mNetwork[smallPos] = swap;
            }
            if (smallValue != previousColor) {
                // Points a green value at the middle of its run; the greens skipped between get
                // the next run's start. Example: green 5 at positions 10 to 13 and green 8 from 14
                // gives mNetIndex[5] = 12 and mNetIndex[6] = mNetIndex[7] = 14.
                mNetIndex[previousColor] = (startPos + i) >> 1;
                for (int j = previousColor + 1; j < smallValue; j++) {
                    mNetIndex[j] = i;
                }
                previousColor = smallValue;
                startPos = i;
            }
        }
        // The last run ends at 255, and every larger green points there.
        mNetIndex[previousColor] = (startPos + MAX_NET_POS) >> 1;
        for (int j = previousColor + 1; j < 256; j++) {
            mNetIndex[j] = MAX_NET_POS;
        }
    }

    private void learn() {
        if (mLength < MIN_PICTURE_BYTES) {
            mSampleFactor = 1;
        }
        // Coarser sampling decays alpha more slowly: sample 10 gives 30 + 3 = 33, so alpha loses
        // 1/33 per cycle.
        int alphaDec = 30 + ((mSampleFactor - 1) / 3);
        // Example: 300000 bytes at sample 10 learn from 10000 pixels, shrinking alpha and radius
        // every 100.
        int samplePixels = mLength / (3 * mSampleFactor);
        int delta = Math.max(1, samplePixels / N_CYCLES);
        int alpha = INIT_ALPHA;
        int radius = INIT_RADIUS;
        int rad = updateRadPower(alpha, radius);
        // A multiple of 3, so pix stays at the blue byte of a pixel while it does not wrap.
        int step = samplingStep();
        int pix = 0;
        for (int i = 1; i <= samplePixels; i++) {
            int b = (mPicture[pix] & 0xFF) << NET_BIAS_SHIFT;
            int g = (mPicture[pix + 1] & 0xFF) << NET_BIAS_SHIFT;
            int r = (mPicture[pix + 2] & 0xFF) << NET_BIAS_SHIFT;
            int winner = contest(b, g, r);
            alterSingle(alpha, winner, b, g, r);
            // rad is 0 once the radius is one neuron or less; then only the winner moves.
            if (rad != 0) {
                alterNeighbours(rad, winner, b, g, r);
            }
            pix += step;
            if (pix >= mLength) {
                pix -= mLength;
            }
            if (i % delta == 0) {
                alpha -= alpha / alphaDec;
                radius -= radius / RADIUS_DEC;
                rad = updateRadPower(alpha, radius);
            }
        }
    }

    private int samplingStep() {
        if (mLength < MIN_PICTURE_BYTES) {
            return 3;
        }
        // The first of the primes that does not divide the length is used.
        if (mLength % PRIME1 != 0) {
            return 3 * PRIME1;
        }
        if (mLength % PRIME2 != 0) {
            return 3 * PRIME2;
        }
        if (mLength % PRIME3 != 0) {
            return 3 * PRIME3;
        }
        return 3 * PRIME4;
    }

    private int updateRadPower(int alpha, int radius) {
        int rad = radius >> RADIUS_BIAS_SHIFT;
        // 0 tells learn to skip alterNeighbours.
        if (rad <= 1) {
            return 0;
        }
        for (int i = 0; i < rad; i++) {
            // Power falls off with distance: for rad 32, i = 0 gives alpha * 256 and i = 16 gives
            // alpha * 192.
            mRadPower[i] = alpha * (((rad * rad - i * i) * RAD_BIAS) / (rad * rad));
        }
        return rad;
    }

    /**
     * Finds the neuron nearest to the colour, and returns the one that wins once the neurons that
     * win too often are held back.
     */
    private int contest(int b, int g, int r) {
        int bestDistance = Integer.MAX_VALUE;
        int bestBiasDistance = Integer.MAX_VALUE;
        int bestPos = -1;
        int bestBiasPos = -1;
        for (int i = 0; i < NET_SIZE; i++) {
            int[] neuron = mNetwork[i];
            int distance = Math.abs(neuron[0] - b) + Math.abs(neuron[1] - g) + Math.abs(neuron[2] - r);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestPos = i;
            }
            // mBias is held with 16 fraction bits, colours with 4; shifting by 12 brings it to the
            // distance scale.
            int biasDistance = distance - (mBias[i] >> (INT_BIAS_SHIFT - NET_BIAS_SHIFT));
            if (biasDistance < bestBiasDistance) {
                bestBiasDistance = biasDistance;
                bestBiasPos = i;
            }
            // Every neuron's frequency decays by 1/1024 while its bias grows by that amount times
            // 1024, so neurons that rarely win gain an advantage.
            int betaFreq = mFreq[i] >> BETA_SHIFT;
            mFreq[i] -= betaFreq;
            mBias[i] += betaFreq << GAMMA_SHIFT;
        }
        // The frequency and bias go to the plainly nearest neuron, although the biased winner is
        // what learn moves.
        mFreq[bestPos] += BETA;
        mBias[bestPos] -= BETA_GAMMA;
        return bestBiasPos;
    }

    private void alterSingle(int alpha, int i, int b, int g, int r) {
        int[] neuron = mNetwork[i];
        // Moves each channel alpha/1024 of the way towards the colour: alpha 512 halves the
        // difference.
        neuron[0] -= (alpha * (neuron[0] - b)) / INIT_ALPHA;
        neuron[1] -= (alpha * (neuron[1] - g)) / INIT_ALPHA;
        neuron[2] -= (alpha * (neuron[2] - r)) / INIT_ALPHA;
    }

    private void alterNeighbours(int rad, int i, int b, int g, int r) {
        // Exclusive bounds; -1 and NET_SIZE let the walk reach both ends of the network.
        int low = Math.max(i - rad, -1);
        int high = Math.min(i + rad, NET_SIZE);
        int up = i + 1;
        int down = i - 1;
        int m = 1;
        while (up < high || down > low) {
            // Neighbours at the same distance on either side get the same power.
            int power = mRadPower[m++];
            if (up < high) {
                moveTowards(mNetwork[up++], power, b, g, r);
            }
            if (down > low) {
                moveTowards(mNetwork[down--], power, b, g, r);
            }
        }
    }

    private void moveTowards(int[] neuron, int power, int b, int g, int r) {
        neuron[0] -= (power * (neuron[0] - b)) / ALPHA_RAD_BIAS;
        neuron[1] -= (power * (neuron[1] - g)) / ALPHA_RAD_BIAS;
        neuron[2] -= (power * (neuron[2] - r)) / ALPHA_RAD_BIAS;
    }
}
