// Stand-in for Minecraft 1.20.1's RepositorySource, written for this mod's calls.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

@FunctionalInterface
public interface RepositorySource {
    /** loadPacks(onLoad): offers this source's packs, on every pack-list refresh. */
    void m_7686_(Consumer<Pack> onLoad);
}
