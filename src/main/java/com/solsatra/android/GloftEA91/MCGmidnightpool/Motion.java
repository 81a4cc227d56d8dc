package com.solsatra.android.GloftEA91.MCGmidnightpool;

/**
 * The frame clock and the fixed-point (14 fraction bits) roots and sine of the table code.
 * Angles run 4 * quarterTurn to the full turn.
 */
final class Motion {
    static final int quarterTurn = 1024;
    /**
     * Milliseconds of the current frame.
     */
    static int frameTime = 50;

    /**
     * Length of (dx, dy), in the units of dx and dy.
     */
    static int length(int dx, int dy) {
        return (int) isqrt((long) dx * dx + (long) dy * dy);
    }

    static int sqrt(int value) {
        return value <= 0 ? 0 : (int) isqrt((long) value << VectorMath.fixedShift);
    }

    static long sqrtLong(long value) {
        return value <= 0 ? 0 : isqrt(value << VectorMath.fixedShift);
    }

    /**
     * Sine in fixed point; the angle in steps of a quarter turn / quarterTurn.
     */
    static int sin(int angle) {
        return (int) Math.round(Math.sin(angle * Math.PI / (2 * quarterTurn)) * VectorMath.fixedOne);
    }

    private static long isqrt(long n) {
        if (n <= 0) {
            return 0;
        }
        long r = (long) Math.sqrt((double) n);
        while (r * r > n) r--;
        while ((r + 1) * (r + 1) <= n) r++;
        return r;
    }
}
