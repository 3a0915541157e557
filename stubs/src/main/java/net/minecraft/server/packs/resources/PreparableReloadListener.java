// Stand-in for Minecraft 1.20.1's PreparableReloadListener, written for this mod's calls.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface PreparableReloadListener {
    /** Host side: reloads from the manager, finishing on the game executor. */
    CompletableFuture<Void> reload(ResourceManager manager, Executor gameExecutor);
}
