/*
 * Orders objects as strings while ignoring letter case; non-String arguments throw
 * ClassCastException.
 */
package com.solsatra.android.GloftEA91;

import java.util.Comparator;

final class CaseInsensitiveComparator implements Comparator
{
	public final int compare(Object lhs, Object rhs) {
		return ((String)lhs).compareToIgnoreCase((String)rhs);
	}
}
