/*
 * Keeps one process-wide map from a command group name to the class that handles it; the static
 * initializer fills it with JSCommandMethod under "JSCommandMethod". getCommands returns the live
 * map itself, not a copy.
 */
package com.oplus.otaui.web.js;

import android.util.ArrayMap;

public final class JSCommandRegistry {
    private static JSCommandRegistry instance;
    private ArrayMap<String, Class<?>> commands;

    static {
        JSCommandRegistry jsCommandRegistry = new JSCommandRegistry();
        instance = jsCommandRegistry;
        jsCommandRegistry.commands = new ArrayMap<>();
        instance.commands.put("JSCommandMethod", JSCommandMethod.class);
    }

    public static JSCommandRegistry getInstance() {
        return instance;
    }

    public final ArrayMap<String, Class<?>> getCommands() {
        return this.commands;
    }
}
