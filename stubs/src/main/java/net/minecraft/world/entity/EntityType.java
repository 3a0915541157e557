// Stand-in for Minecraft 1.20.1's EntityType, written for this mod's calls.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public interface Factory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final EntityType<Arrow> f_20548_ = vanilla("arrow", Arrow::new, 0.13f);
    public static final EntityType<Snowball> SNOWBALL = vanilla("snowball", Snowball::new, 0.2125f);
    public static final EntityType<ThrownTrident> TRIDENT = vanilla("trident", ThrownTrident::new, 0.13f);
    // Players join through the login path, never from their type.
    public static final EntityType<Player> PLAYER = vanilla("player", null, 1.62f);

    private final Factory<T> factory;
    private final float eyeHeight;

    public EntityType(Factory<T> factory, float eyeHeight) {
        this.factory = factory;
        this.eyeHeight = eyeHeight;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, Factory<T> factory, float eyeHeight) {
        EntityType<T> type = new EntityType<>(factory, eyeHeight);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    /** create: a new entity of this type at the origin, not yet added; null if not creatable. */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public float eyeHeight() { return eyeHeight; }

    @Override
    public String toString() {
        return String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(this));
    }
}
