// Stand-in for the vendor framework's multi-app (app clone) manager. Keeps the clone state of
// each package in this process: which packages have a clone, their access mode and alias.
package com.oplus.multiapp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusMultiAppManager {
    private static final OplusMultiAppManager INSTANCE = new OplusMultiAppManager();
    private final Map<String, Integer> status = new HashMap<>();
    private final Map<String, Integer> accessMode = new HashMap<>();

    public static OplusMultiAppManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setMultiAppStatus(String packageName, int value) {
        status.put(packageName, value);
    }

    /** Packages whose clone is switched on; the stand-in holds one user only. */
    public synchronized List<String> getMultiAppList(int type) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : status.entrySet()) {
            if (e.getValue() != null && e.getValue() == 1) {
                list.add(e.getKey());
            }
        }
        return list;
    }

    public synchronized String getMultiAppAlias(String packageName) {
        return packageName;
    }

    public synchronized int getMultiAppAccessMode(String packageName) {
        Integer mode = accessMode.get(packageName);
        return mode == null ? 0 : mode;
    }

    public synchronized void setMultiAppAccessMode(String packageName, int mode) {
        accessMode.put(packageName, mode);
    }
}
