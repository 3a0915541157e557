// Stand-in for Minecraft 1.20.1's CollisionContext, written for this mod's calls.
package net.minecraft.world.phys.shapes;

/** Who asks for a shape; the host's shapes do not depend on it. */
public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {
    };

    /** empty */
    static CollisionContext m_82749_() {
        return EMPTY;
    }
}
