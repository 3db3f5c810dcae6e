/*
 * Reports whether the device shows signs of a hooking framework. Class names are tried first, then
 * package names. The first match returns true, and false means nothing in either list matched.
 */
package com.plugins.lib.base;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tamper check: a hooking framework is present when one of its classes can be loaded or one of its
 * apps is installed.
 */
public class HookInspect {
    private static final String[] HOOK_CLASSES = {
            "de.robv.android.xposed.XposedBridge",
            "de.robv.android.xposed.XposedHelpers",
            "com.saurik.substrate.MS",
    };
    private static final String[] HOOK_PACKAGES = {
            "de.robv.android.xposed.installer",
            "org.lsposed.manager",
            "io.va.exposed",
            "com.saurik.substrate",
    };

    public static boolean isHooked(Context context) {
        for (String name : HOOK_CLASSES) {
            try {
                // Passing false for initialize only looks the class up. Its static initialiser is
                // not run.
                Class.forName(name, false, HookInspect.class.getClassLoader());
                return true;
            } catch (ClassNotFoundException ignored) {
            }
        }
        PackageManager manager = context.getPackageManager();
        for (String name : HOOK_PACKAGES) {
            try {
                // Flags of 0 ask for basic info only. Being installed is enough to count, and an
                // absent name throws NameNotFoundException.
                manager.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }
}
