/*
 * Holds a 3 x 3 fixed-point matrix, made as the identity or as a rotation about an axis, then
 * changed in place by multiply and orthonormalize. Rotation and orthonormalize work in doubles and
 * round back to fixed point, while multiply stays in long integers and rounds each entry, so
 * repeated multiplies drift until orthonormalize pulls the rows back.
 */
package com.solsatra.android.GloftEA91.MCGmidnightpool;

/**
 * A 3 x 3 rotation in fixed point (14 fraction bits): a ball's rolling orientation.
 */
final class Matrix {
    /**
     * Row-major: row i, column j is m[i * 3 + j].
     */
    private final int[] m = new int[9];

    private Matrix() {
    }

    Matrix(Matrix other) {
        // Copies the nine entries, so the two matrices never share an array.
        System.arraycopy(other.m, 0, m, 0, 9);
    }

    static Matrix identity() {
        Matrix r = new Matrix();
        // Off-diagonal entries stay 0 from the array's defaults.
        r.m[0] = r.m[4] = r.m[8] = VectorMath.fixedOne;
        return r;
    }

    /**
     * Rotation by angle (radians, fixed point) about the unit axis (x, y, z).
     */
    static Matrix rotation(int x, int y, int z, int angle) {
        double a = (double) angle / VectorMath.fixedOne;
        double ux = (double) x / VectorMath.fixedOne;
        double uy = (double) y / VectorMath.fixedOne;
        double uz = (double) z / VectorMath.fixedOne;
        double c = Math.cos(a);
        double s = Math.sin(a);
        double t = 1 - c;
        // Axis-angle (Rodrigues) form: angle 0 gives c = 1, s = 0, t = 0 and so the identity for
        // any axis.
        double[] d = {
            t * ux * ux + c, t * ux * uy - s * uz, t * ux * uz + s * uy,
            t * ux * uy + s * uz, t * uy * uy + c, t * uy * uz - s * ux,
            t * ux * uz - s * uy, t * uy * uz + s * ux, t * uz * uz + c};
        Matrix r = new Matrix();
        for (int i = 0; i < 9; i++) {
            r.m[i] = (int) Math.round(d[i] * VectorMath.fixedOne);
        }
        return r;
    }

    /**
     * Makes the rows unit length and at right angles again (Gram-Schmidt), undoing the drift of
     * rounding.
     */
    void orthonormalize() {
        double[][] rows = new double[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                rows[i][j] = (double) m[i * 3 + j] / VectorMath.fixedOne;
            }
        }
        for (int i = 0; i < 3; i++) {
            for (int k = 0; k < i; k++) {
                // p is row i's part along the earlier, already unit row k; removing it leaves row
                // i at right angles to row k.
                double p = rows[i][0] * rows[k][0] + rows[i][1] * rows[k][1] + rows[i][2] * rows[k][2];
                for (int j = 0; j < 3; j++) rows[i][j] -= p * rows[k][j];
            }
            double len = Math.sqrt(rows[i][0] * rows[i][0] + rows[i][1] * rows[i][1] + rows[i][2] * rows[i][2]);
            if (len > 0) {
                for (int j = 0; j < 3; j++) rows[i][j] /= len;
            }
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                m[i * 3 + j] = (int) Math.round(rows[i][j] * VectorMath.fixedOne);
            }
        }
    }

    /**
     * This = this x other.
     */
    void multiply(Matrix other) {
        int[] r = new int[9];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                long sum = 0;
                for (int k = 0; k < 3; k++) sum += (long) m[i * 3 + k] * other.m[k * 3 + j];
                // Adding 8192, half of fixedOne, rounds to nearest: fixedOne times fixedOne is
                // 2^28, and (2^28 + 8192) >> 14 gives 16384.
                r[i * 3 + j] = (int) (sum + 8192L >> VectorMath.fixedShift);
            }
        }
        // The result is built in r first because m is still read while later entries are computed.
        System.arraycopy(r, 0, m, 0, 9);
    }
}
