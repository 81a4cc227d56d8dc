package com.solsatra.android.wrapper;

/**
 * Stand-in for the advertising-id service, which is not part of this build: the id is empty.
 */
public final class AdIdProvider
{
    private static final AdIdProvider instance = new AdIdProvider();

    private AdIdProvider()
    {
    }

    public static AdIdProvider getInstance()
    {
        return instance;
    }

    public String getAdId()
    {
        return "";
    }
}
