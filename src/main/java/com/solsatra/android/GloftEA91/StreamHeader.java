/*
 * Kind and width fields that NetworkByteOrderStream packs into one header byte.
 */
package com.solsatra.android.GloftEA91;

final class StreamHeader
{
    public int kind;
    public int width;
    
    public StreamHeader() {
        super();
        this.kind = 0;
        this.width = 0;
    }
}
