// Stand-in for the Windows registry library (com.registry), which no registry serves: only the
// members WindowsCubeMxFinder calls. There is no Windows registry here, so every key is empty.
package com.registry;

import java.util.Collections;
import java.util.List;

public class RegistryKey {
    private final String path;
    private boolean view64 = true;

    private RegistryKey(String path) {
        this.path = path;
    }

    public static RegistryKey parseKey(String path) {
        return new RegistryKey(path);
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('\\') + 1);
    }

    public void view64BitRegistry(boolean view64) {
        this.view64 = view64;
    }

    public boolean isViewing64BitRegistry() {
        return view64;
    }

    public boolean hasSubKeys() {
        return false;
    }

    public List<RegistryKey> getSubKeys() {
        return Collections.emptyList();
    }

    public RegistryValue getValue(String name) {
        return null;
    }
}
