/*
 * Numeric helpers for the perceptual hash: position-wise Hamming distance over strings, the
 * integer mean of a grid, bitmap scaling, and a 2D DCT. The DCT is built as C·A·Cᵀ from an
 * orthonormal coefficient matrix, its transpose and plain matrix products. Grids are square n x n
 * arrays or row-major int arrays of n*n values.
 */
package com.huawei.photos.highlight.story.utils;

import android.graphics.Bitmap;

import com.huawei.gallery.util.MyPrinter;

import java.lang.reflect.Array;

public class SimilarPhotoScanUtils {
    private static final MyPrinter LOG = new MyPrinter("ImagePHash_SearchUtil");

    /**
     * @return Calculate hamming distance
     */
    public static int hammingDistance(String string1, String string2) {
        // Compares position by position over string1's length, so string2 must be at least as
        // long; a null argument gives 0.
        int distance = 0;
        if (string1 == null || string2 == null) {
            LOG.e("string1 or string2 is null");
            return 0;
        }
        int len = string1.length();
        for (int i = 0; i < len; i++) {
            if (string1.charAt(i) != string2.charAt(i)) {
                distance++;
            }
        }
        return distance;
    }

    /**
     * @return averageGray
     */
    public static int averageGray(int[] source, int w, int h) {
        // Sums w*h row-major values and divides with integer truncation, e.g. 64 values summing to
        // 1000 give 15.
        int allValue = 0;
        int index;
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                index = i * w + j;
                allValue += source[index];
            }
        }
        return allValue / (w * h);
    }

    /**
     * @return resize Bitmap
     */
    public static Bitmap resize(Bitmap bitmap, int destWidth, int destHeight) {
        if (bitmap == null) {
            return null;
        }
        // Filtering is off, so scaling samples pixels without smoothing.
        return Bitmap.createScaledBitmap(bitmap, destHeight, destWidth, false);
    }

    /**
     * @return DCT(Discrete cosine transformation)
     */
    public static int[] discreateDct(int[] sourcePixels, int width) {
        // Reads sourcePixels as a width x width row-major grid and returns C·A·Cᵀ, truncated
        // toward zero to ints, in the same layout. With this scaling, the top-left value is width
        // times the mean, e.g. 32 times the mean gray for a 32-wide grid.
        int pixelIndex;
        double[][] sourceArray = (double[][]) Array.newInstance(double.class, width, width);
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < width; j++) {
                pixelIndex = i * width + j;
                sourceArray[i][j] = sourcePixels[pixelIndex];
            }
        }

        double[][] coffArray = coefficient(width);
        double[][] coffArrayT = transposingMatrix(coffArray, width);

        // Left-multiplying by C transforms the columns and right-multiplying by Cᵀ transforms the
        // rows; both products are needed for the 2D transform.
        double[][] result = matrixMultiply(coffArray, sourceArray, width);

        result = matrixMultiply(result, coffArrayT, width);

        int[] s = new int[width * width];

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < width; j++) {
                pixelIndex = i * width + j;
                s[pixelIndex] = (int) result[i][j];
            }
        }
        return s;
    }

    /**
     * @return Calculate transposing matrix
     */
    public static double[][] transposingMatrix(double[][] sourceArray, int width) {
        double[][] resultArray = new double[width][width];
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < width; j++) {
                resultArray[i][j] = sourceArray[j][i];
            }
        }
        return resultArray;
    }

    /**
     * @return DCT coefficient matrix of size n x n
     */
    public static double[][] coefficient(int n) {
        // Row 0 is 1/sqrt(n) and row i is sqrt(2/n)·cos(iπ(j+0.5)/n), which makes the matrix
        // orthonormal; for n = 32, row 0 holds about 0.177.
        double[][] coffArray = new double[n][n];
        double c1 = 1.0 / Math.sqrt(n);
        for (int j = 0; j < n; j++) {
            coffArray[0][j] = c1;
        }
        double cn;
        for (int i = 1; i < n; i++) {
            for (int j = 0; j < n; j++) {
                cn = Math.sqrt(2.0 / n) *
                    Math.cos(i * Math.PI * (j + 0.5) / n);
                coffArray[i][j] = cn;
            }
        }
        return coffArray;
    }

    /**
     * @return product of two n x n matrices
     */
    public static double[][] matrixMultiply(double[][] matrix1, double[][] matrix2, int n) {
        // Plain triple loop with n^3 multiply-adds, which is 32768 for n = 32.
        double[][] result = new double[n][n];
        double element;
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                element = 0.0;
                for (int k = 0; k < n; k++) {
                    element += matrix1[i][k] * matrix2[k][j];
                }
                result[i][j] = element;
            }
        }
        return result;
    }

}
