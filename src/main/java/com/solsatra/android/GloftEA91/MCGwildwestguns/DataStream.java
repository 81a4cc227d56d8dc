/*
 * Packs values into a byte array as a bit stream and reads them back through one cursor, bitPos,
 * which writes and reads both advance and only a constructor resets to 0. So values come back by
 * wrapping the written bytes in a new DataStream and reading them in the order and widths they
 * were written.
 */
package com.solsatra.android.GloftEA91.MCGwildwestguns;

/** Save data as a bit stream: values written and read back as so many bits or bytes, high bits first. */
public class DataStream {
    private byte[] data;
    private int bitPos;

    DataStream() {
        this(new byte[64]);
    }

    DataStream(byte[] data) {
        this.data = data;
    }

    final void writeBits(int value, int bits) {
        for (int i = bits - 1; i >= 0; i--) {
            int index = bitPos >> 3;
            // Doubles the array when the cursor reaches its end: the default 64 bytes hold 512
            // bits, and the 513th bit (index 64) grows it to 128.
            if (index >= data.length) {
                byte[] grown = new byte[data.length * 2];
                System.arraycopy(data, 0, grown, 0, data.length);
                data = grown;
            }
            int mask = 0x80 >> (bitPos & 7);
            if (((value >> i) & 1) != 0) {
                data[index] |= mask;
            } else {
                // Clears the bit explicitly, so writing over bytes that already hold data leaves
                // no stale ones.
                data[index] &= ~mask;
            }
            bitPos++;
        }
    }

    final int readBits(int bits) {
        int value = 0;
        for (int i = 0; i < bits; i++) {
            // Bits are assembled unsigned, so a value written in fewer than 32 bits comes back
            // without its sign: -1 written in 8 bits reads back as 255.
            value = (value << 1) | ((data[bitPos >> 3] >> (7 - (bitPos & 7))) & 1);
            bitPos++;
        }
        return value;
    }

    final void writeInt(int value, int bytes) {
        writeBits(value, bytes * 8);
    }

    final int readInt(int bytes) {
        return readBits(bytes * 8);
    }
}
