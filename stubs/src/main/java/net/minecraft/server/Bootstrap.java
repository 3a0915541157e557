// Stand-in for Minecraft 1.20.1's Bootstrap, written for the host's start.
package net.minecraft.server;

/** Loads the vanilla constant classes, whose static initializers register themselves. */
public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (done) {
            return;
        }
        done = true;
        // Vanilla also builds and freezes the registries; here five classes only load.
        for (String name : new String[] {
                "net.minecraft.world.level.block.Blocks", "net.minecraft.core.particles.ParticleTypes",
                "net.minecraft.sounds.SoundEvents", "net.minecraft.world.entity.EntityType",
                "net.minecraft.world.item.Items"}) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // Only Items is optional: the stand-in may have no item constants.
                if (!name.endsWith("Items")) {
                    throw new IllegalStateException("Missing vanilla class " + name, e);
                }
            }
        }
    }
}
