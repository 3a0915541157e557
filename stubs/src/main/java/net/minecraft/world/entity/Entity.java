// Stand-in for Minecraft 1.20.1's Entity, written for this mod's calls.
package net.minecraft.world.entity;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps an entity's position, motion, rotation and flags in plain fields, and each tick saves the
 * previous position.
 */
public abstract class Entity {
    // Network ids are unique per process, as vanilla's are per server.
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private final EntityType<?> type;
    private Level level;
    // Position at the start of the current tick (xo, yo, zo).
    public double f_19854_, f_19855_, f_19856_;
    private Vec3 position = Vec3.f_82478_;
    private Vec3 motion = Vec3.f_82478_;
    private float yRot, xRot;
    private boolean onGround, sprinting, crouching, removed;
    private Entity vehicle;
    public int tickCount;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int m_19879_() { return id; }
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public void setLevel(Level level) { this.level = level; }

    public Vec3 m_20182_() { return position; }
    public double m_20185_() { return position.f_82479_; }
    public double m_20186_() { return position.f_82480_; }
    public double m_20189_() { return position.f_82481_; }
    /**
     * Only stores the position, unlike Minecraft, which also moves the bounding box.
     */
    public void m_20343_(double x, double y, double z) { position = new Vec3(x, y, z); }

    /** Host side: teleport, so this tick's movement (xo..position) is empty. */
    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        m_20343_(x, y, z);
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        setRot(yaw, pitch);
    }

    public Vec3 m_20184_() { return motion; }
    public void m_20256_(Vec3 motion) { this.motion = motion; }
    public void m_20334_(double x, double y, double z) { motion = new Vec3(x, y, z); }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void setRot(float yaw, float pitch) {
        yRot = yaw;
        xRot = pitch;
    }

    public float m_20192_() { return type.eyeHeight(); }
    public Vec3 m_146892_() { return position.m_82520_(0, m_20192_(), 0); }

    /** Unit look vector: yaw 0 faces +z, positive pitch looks down. */
    public Vec3 m_20252_(float partialTick) {
        // partialTick is ignored here, unlike Minecraft, which blends in the previous rotation.
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
    public Vec3 m_20154_() { return m_20252_(1f); }

    public double m_20238_(Vec3 point) { return position.m_82557_(point); }

    public boolean m_20096_() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean m_20142_() { return sprinting; }
    public boolean m_6047_() { return crouching; }
    public boolean m_20159_() { return vehicle != null; }
    public boolean m_5833_() { return false; }

    public boolean m_20069_() {
        // Reads the fluid at the current block, unlike Minecraft, which returns a flag set during
        // the tick.
        return level.m_6425_(BlockPos.m_274446_(position)).m_205070_(FluidTags.f_13131_);
    }

    public void m_146870_() { removed = true; }
    public boolean m_213877_() { return removed; }

    /** One game tick; subclasses call this first, then move. */
    public void m_8119_() {
        f_19854_ = position.f_82479_;
        f_19855_ = position.f_82480_;
        f_19856_ = position.f_82481_;
        tickCount++;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "#" + id + "[" + position + "]";
    }
}
