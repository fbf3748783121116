/*
 * Turns a configured class name into a plugin object through reflection, with or without the SDK's
 * activity as the constructor argument.
 */
package com.qm.proxy.framework.factory;

import android.app.Activity;

import com.qm.proxy.openapi.WDSdk;
import com.qm.util.base.LWLogUtil;

/**
 * Builds the plugins named in the settings by reflection; null (logged) when a name can't be built.
 */
public class LwFactory {

    /**
     * The plugin's constructor takes the SDK's activity.
     */
    public static Object newPlugin(String className) {
        return build(className, true);
    }

    /**
     * Needs a public constructor that takes no arguments.
     */
    public static Object newPluginNoParam(String className) {
        return build(className, false);
    }

    private static Object build(String className, boolean withActivity) {
        if (className == null || className.trim().isEmpty()) {
            LWLogUtil.e("LwFactory: no plugin class named");
            return null;
        }
        try {
            // The name is trimmed first, so spaces around it in the setting do not stop the class
            // from loading.
            Class<?> cls = Class.forName(className.trim());
            // The activity comes from WDSdk when the plugin is built, not when it is used.
            return withActivity
                    ? cls.getConstructor(Activity.class).newInstance(WDSdk.getInstance().getActivity())
                    : cls.getConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            LWLogUtil.e("LwFactory: cannot build " + className + ": " + e);
            return null;
        }
    }
}
