// Stand-in for Minecraft 1.20.1's ResourceManagerReloadListener, written for this mod's calls.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/** A reload listener that does its work on the game thread once resources are loaded. */
@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void m_6213_(ResourceManager manager); // onResourceManagerReload

    @Override
    default CompletableFuture<Void> reload(ResourceManager manager, Executor gameExecutor) {
        // Runs at once; vanilla waits on the preparation barrier first.
        return CompletableFuture.runAsync(() -> m_6213_(manager), gameExecutor);
    }
}
