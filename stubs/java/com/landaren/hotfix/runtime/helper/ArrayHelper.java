package com.landaren.hotfix.runtime.helper;

/**
 * Stand-in for the hotfix runtime's helper: the empty argument list of a redirected call.
 */
public class ArrayHelper {
    public static final Object[] EMPTY = new Object[0];
}
