/*
 * Constant int tables: an empty array, a 17-entry buffer whose contents can still be changed, and
 * two 17-entry tables, PRIORITY and DURATION, read by the same index.
 */
package com.solsatra.android.GloftEA91.MCGplatinumsolitaire3;

public interface SoundTables
{

	public static final int EMPTY[] = new int[0];
	public static final int BUFFER[] = new int[17];
	public static final int PRIORITY[] = {
	        2, 2, 0, 2, 2, 2, 2, 2, 2, 2,
	        2, 2, 0, 0, 0, 0, 2
	};
	public static final int DURATION[] = {
        10, 10, 10, 10, 10, 18, 10, 10, 10, 10, 
        10, 10, 10, 10, 10, 10, 10, 
	};
	
}
