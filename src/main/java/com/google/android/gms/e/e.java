/*
 * Package-private subclass of common.api.b with no members; e.c keeps an instance in bhN.
 */
package com.google.android.gms.e;

final class e extends com.google.android.gms.common.api.b {
}
