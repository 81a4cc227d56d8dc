/*
 * Encodes values as tagged binary fields into a ByteArrayOutputStream. Each public write method
 * fills a StreamHeader, packs it into one byte with encodeHeader, then appends the payload.
 * Doubles and floats get big-endian bytes, integers a varint, and strings a varint UTF-8 byte
 * count followed by the bytes. The target stream is static, so each constructor call redirects
 * every instance to the newest stream.
 */
package com.solsatra.android.GloftEA91;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class NetworkByteOrderStream
{
    private static ByteArrayOutputStream stream;
    
    static {
        NetworkByteOrderStream.stream = null;
    }
    
    public NetworkByteOrderStream(final ByteArrayOutputStream stream) {
        super();
        NetworkByteOrderStream.stream = stream;
    }
    
    /**
     * kind is shifted up three bits and width minus one fills the low three, so widths 1 to 8 fit.
     * Example: kind 16, width 8 gives 128 | 7 = 135 (0x87).
     */
    private static byte encodeHeader(final StreamHeader streamHeader) {
        return (byte)((streamHeader.kind << 3 | streamHeader.width - 1) & 0xFF);
    }
    
    /**
     * ByteBuffer is big-endian by default, so 1.0 is written as 3F F0 00 00 00 00 00 00.
     */
    private static void writeDoubleBytes(final double value, final ByteArrayOutputStream byteArrayOutputStream) {
        try {
            byteArrayOutputStream.write(ByteBuffer.allocate(8).putDouble(value).array());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private static void writeFloatBytes(final float value, final ByteArrayOutputStream byteArrayOutputStream) {
        try {
            byteArrayOutputStream.write(ByteBuffer.allocate(4).putFloat(value).array());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    // First byte holds 6 value bits plus a sign flag (0x40); later bytes hold 7 bits each, 0x80 marks continuation.
    private static void writeSignedVarint(final int number, final ByteArrayOutputStream byteArrayOutputStream) {
        if (number == 0) {
            byteArrayOutputStream.write(0);
            return;
        }
        // Negating MIN_VALUE overflows back to MIN_VALUE, so the loop would not run; this case
        // emits only the sign flag 0x40.
        if (number == Integer.MIN_VALUE) {
            byteArrayOutputStream.write(64);
            return;
        }
        int value = number;
        boolean negative = false;
        if (value < 0) {
            value = -value;
            negative = true;
        }
        boolean first = true;
        // Example -100: the magnitude is 100, and the first byte is 100 & 63 = 36; adding the sign
        // 0x40 and the continuation 0x80 gives 0xE4, and the remaining 1 gives 0x01. Magnitudes up
        // to 63 fit in one byte, while 64 already needs two.
        while (value > 0) {
            if (first) {
                final int lowBits = value & 0x3F;
                value >>= 6;
                byte write = (byte)lowBits;
                if (negative) {
                    write = (byte)(write | 0x40);
                }
                if (value > 0) {
                    write = (byte)(write | 0x80);
                }
                byteArrayOutputStream.write(write);
            }
            else {
                final int lowBits = value & 0x7F;
                value >>= 7;
                byte write = (byte)lowBits;
                if (value > 0) {
                    write = (byte)(lowBits | 0x80);
                }
                byteArrayOutputStream.write(write);
            }
            first = false;
        }
    }
    
    // 7 value bits per byte, 0x80 marks continuation.
    private static void writeUnsignedVarint(final int number, final ByteArrayOutputStream byteArrayOutputStream) {
        // A negative number skips the loop, since remaining > 0 fails, and writes no bytes.
        if (number == 0) {
            byteArrayOutputStream.write(0);
            return;
        }
        // Example 300: 300 & 127 = 44 with continuation is 0xAC, then 300 >> 7 = 2 is 0x02, giving
        // AC 02; values below 128 take one byte.
        int remaining = number;
        while (remaining > 0) {
            final int lowBits = remaining & 0x7F;
            remaining >>= 7;
            byte write = (byte)lowBits;
            if (remaining > 0) {
                write = (byte)(lowBits | 0x80);
            }
            byteArrayOutputStream.write(write);
        }
    }
    
    public final void writeDouble(final double value) {
        // Header 0x87 plus eight payload bytes makes nine bytes per double.
        final StreamHeader streamHeader = new StreamHeader();
        streamHeader.kind = 16;
        streamHeader.width = 8;
        NetworkByteOrderStream.stream.write(encodeHeader(streamHeader));
        writeDoubleBytes(value, NetworkByteOrderStream.stream);
    }
    
    /**
     * Same layout as writeString, but the text passes through CacheFileStore.encode first and the
     * length counts the UTF-8 bytes of that result.
     */
    public final void writeEncodedString(final String text) {
        final StreamHeader streamHeader = new StreamHeader();
        streamHeader.kind = 17;
        streamHeader.width = 4;
        NetworkByteOrderStream.stream.write(encodeHeader(streamHeader));
        final byte[] bytes = CacheFileStore.encode(text).getBytes(Charset.forName("UTF-8"));
        writeUnsignedVarint(bytes.length, NetworkByteOrderStream.stream);
        try {
            NetworkByteOrderStream.stream.write(bytes);
        }
        catch (IOException ex) {
            CacheFileStore.logWarning("NetworkByteOrderStream:ToBinary<string>: Exception when write bytes array!");
            ex.printStackTrace();
        }
    }
    
    public final void writeFloat(final float value) {
        // Kind 5, width 4 packs to header 0x2B, followed by four big-endian float bytes.
        final StreamHeader streamHeader = new StreamHeader();
        streamHeader.kind = 5;
        streamHeader.width = 4;
        NetworkByteOrderStream.stream.write(encodeHeader(streamHeader));
        writeFloatBytes(value, NetworkByteOrderStream.stream);
    }
    
    /**
     * Writes a width-4 header byte alone; whatever payload belongs to this kind must be written by
     * the caller right after.
     */
    public final void writeHeader(final int kind) {
        final StreamHeader streamHeader = new StreamHeader();
        streamHeader.kind = kind;
        streamHeader.width = 4;
        NetworkByteOrderStream.stream.write(encodeHeader(streamHeader));
    }
    
    /**
     * unsigned selects an unsigned varint (kind 8) or a signed one (kind 7). The header width
     * stays 4 however many bytes follow.
     */
    public final void writeInteger(final int value, final boolean unsigned) {
        final StreamHeader streamHeader = new StreamHeader();
        if (unsigned) {
            streamHeader.kind = 8;
        }
        else {
            streamHeader.kind = 7;
        }
        streamHeader.width = 4;
        // The packed header is 0x43 for unsigned (8 << 3 | 3) and 0x3B for signed (7 << 3 | 3).
        NetworkByteOrderStream.stream.write(encodeHeader(streamHeader));
        if (unsigned) {
            writeUnsignedVarint(value, NetworkByteOrderStream.stream);
            return;
        }
        writeSignedVarint(value, NetworkByteOrderStream.stream);
    }
    
    public final void writeString(final String text) {
        final StreamHeader streamHeader = new StreamHeader();
        streamHeader.kind = 17;
        streamHeader.width = 4;
        NetworkByteOrderStream.stream.write(encodeHeader(streamHeader));
        // The length counts UTF-8 bytes, not chars: "é" is one char but a length of 2.
        final byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        writeUnsignedVarint(bytes.length, NetworkByteOrderStream.stream);
        try {
            NetworkByteOrderStream.stream.write(bytes);
        }
        catch (IOException ex) {
            CacheFileStore.logWarning("NetworkByteOrderStream:ToBinary<string>: Exception when write bytes array!");
            ex.printStackTrace();
        }
    }
}
