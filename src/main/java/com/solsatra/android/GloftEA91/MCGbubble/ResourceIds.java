/*
 * Holds three pairs of integer ids: primary, secondary and tertiary.
 */
package com.solsatra.android.GloftEA91.MCGbubble;

interface ResourceIds {
    int[] primary = {7,9};
    int[] secondary = {6,8};
    int[] tertiary = {10,11};
}
