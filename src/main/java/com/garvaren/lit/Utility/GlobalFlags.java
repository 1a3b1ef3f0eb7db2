package com.garvaren.lit.Utility;

public class GlobalFlags {

    /**
     * Shared mutable flag with no synchronization; it starts out false.
     */
    public static boolean enabled = false;
}
