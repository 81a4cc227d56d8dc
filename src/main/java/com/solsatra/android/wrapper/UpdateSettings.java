package com.solsatra.android.wrapper;

/**
 * One game of the catalog: its name, the MIDlet activity that runs it, and the size the runtime
 * draws it at.
 */
public final class UpdateSettings
{
    public String name;
    /** Class name of the game's MIDlet activity, relative to the app package, e.g. "MCGbrain.GloftBRC3". */
    public String midletClassName;
    public int width;
    public int height;
    /** True once the size has been scaled to the device screen. */
    public boolean scaled;

    public UpdateSettings(String name, String midletClassName)
    {
        this.name = name;
        this.midletClassName = midletClassName;
    }

    public void setSize(int width, int height, boolean scaled)
    {
        this.width = width;
        this.height = height;
        this.scaled = scaled;
    }
}
