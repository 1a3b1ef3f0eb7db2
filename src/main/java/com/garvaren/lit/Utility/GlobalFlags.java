package com.garvaren.lit.Utility;

public class GlobalFlags {

    /**
     * While true, the settings phone pages swap with no fragment animation. Shared, with no
     * synchronization; it starts out false.
     */
    public static boolean noFragmentAnimations = false;
}
