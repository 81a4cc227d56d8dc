package com.solsatra.android.GloftEA91.MCGmidnightpool;

import java.util.Random;

/**
 * Two-component vectors (int[2]) in fixed point with fixedShift fraction bits: products are
 * rounded back with + 8192 >> 14, as the table code does.
 */
final class VectorMath {
    static final int fixedShift = 14;
    static final int fixedOne = 1 << fixedShift;
    private static final Random rng = new Random();

    static int[] newVector(int x, int y) {
        return new int[] {x, y};
    }

    static int[] copy(int[] v) {
        return v == null ? null : new int[] {v[0], v[1]};
    }

    static void add(int[] v, int[] w) {
        v[0] += w[0];
        v[1] += w[1];
    }

    static void subtract(int[] v, int[] w) {
        v[0] -= w[0];
        v[1] -= w[1];
    }

    /**
     * Multiplies by a fixed-point factor.
     */
    static void scale(int[] v, int factor) {
        v[0] = (int) ((long) v[0] * factor + 8192L >> fixedShift);
        v[1] = (int) ((long) v[1] * factor + 8192L >> fixedShift);
    }

    /**
     * Divides by a fixed-point divisor.
     */
    static void divide(int[] v, int divisor) {
        v[0] = (int) (((long) v[0] << fixedShift) / divisor);
        v[1] = (int) (((long) v[1] << fixedShift) / divisor);
    }

    static int dot(int[] v, int[] w) {
        return (int) ((long) v[0] * w[0] + (long) v[1] * w[1] + 8192L >> fixedShift);
    }

    static int cross(int[] v, int[] w) {
        return (int) ((long) v[0] * w[1] - (long) v[1] * w[0] + 8192L >> fixedShift);
    }

    static int lengthSq(int[] v) {
        return dot(v, v);
    }

    static int distSq(int dx, int dy) {
        return (int) ((long) dx * dx + (long) dy * dy + 8192L >> fixedShift);
    }

    static int length(int[] v) {
        return Motion.length(v[0], v[1]);
    }

    /**
     * Scales to length fixedOne; a zero vector stays zero.
     */
    static void normalize(int[] v) {
        int len = length(v);
        if (len != 0) {
            divide(v, len);
        }
    }

    /**
     * Turns a quarter: (x, y) becomes (-y, x).
     */
    static void perpendicular(int[] v) {
        int x = v[0];
        v[0] = -v[1];
        v[1] = x;
    }

    /**
     * Square root of a fixed-point value, in fixed point.
     */
    static int sqrt(int value) {
        return Motion.sqrt(value);
    }

    static int random() {
        return rng.nextInt() & 0x7FFFFFFF;
    }
}
