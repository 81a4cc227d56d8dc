/*
 * Empty interface with no members; implementing it adds no behaviour.
 */
package com.solsatra.android.GloftEA91;

public abstract interface MarkerInterfaceOne
{
}
