/*
 * Keeps one ViewPagerContainer per Context in a static map, so any code holding the Context can
 * find the container. Registering again for the same Context replaces the earlier entry, and a
 * lookup with no entry returns null.
 */
package app.pager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ContainerRegistry {
    public static Map<Context, ViewPagerContainer> instances = new HashMap<>();

    public static ViewPagerContainer getInstance(Context context) {
        return instances.get(context);
    }

    public static void register(Context context, ViewPagerContainer instance) {
        instances.put(context, instance);
    }

    public static void unregister(Context context) {
        instances.remove(context);
    }
}
