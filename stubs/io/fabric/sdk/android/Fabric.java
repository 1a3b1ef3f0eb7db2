/*
 * Stand-in for Fabric's io.fabric.sdk.android.Fabric (not served): keeps each kit it is given, one
 * per kit class, so a kit can find its started instance.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Fabric {

    private static Fabric instance;

    private final Map<Class<? extends Kit>, Kit> kits = new HashMap<>();

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        for (Kit kit : kits) {
            if (!instance.kits.containsKey(kit.getClass())) {
                instance.kits.put(kit.getClass(), kit);
            }
        }
        return instance;
    }

    /**
     * Null when Fabric.with was never given a kit of this class.
     */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        return instance == null ? null : type.cast(instance.kits.get(type));
    }
}
