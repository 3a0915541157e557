// Stand-in for Minecraft 1.20.1's ResourceLocation ("namespace:path" ids), written for this mod's calls.
package net.minecraft.resources;

import org.jetbrains.annotations.Nullable;

public class ResourceLocation {
    private final String namespace, path;

    /** Parses "ns:path" ("minecraft" when there is no namespace); throws on invalid text. */
    public ResourceLocation(String id) {
        this(split(id));
    }

    /** Throws on an invalid namespace or path. */
    public ResourceLocation(String namespace, String path) {
        if (!valid(namespace, false) || !valid(path, true)) {
            // Vanilla throws ResourceLocationException here, not IllegalArgumentException.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    private ResourceLocation(String[] parts) {
        this(parts[0], parts[1]);
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    /** tryParse: null instead of an exception. */
    @Nullable
    public static ResourceLocation m_135820_(String id) {
        String[] parts = split(id);
        return valid(parts[0], false) && valid(parts[1], true) ? new ResourceLocation(parts) : null;
    }

    // A missing or empty namespace means "minecraft", as vanilla does.
    private static String[] split(String id) {
        int colon = id.indexOf(':');
        if (colon < 0) {
            return new String[] {"minecraft", id};
        }
        return new String[] {colon == 0 ? "minecraft" : id.substring(0, colon), id.substring(colon + 1)};
    }

    private static boolean valid(String s, boolean path) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean ok = c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.'
                    || path && c == '/';
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** getNamespace */
    public String m_135827_() { return namespace; }

    /** getPath */
    public String m_135815_() { return path; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
