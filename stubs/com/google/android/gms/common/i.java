package com.google.android.gms.common;

/**
 * Stand-in: a Play services base class that is not in the tree and cannot be had. EngineFacade
 * extends it and uses none of its members, so it has none.
 */
public class i {
}
