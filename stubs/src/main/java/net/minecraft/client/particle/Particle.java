// Stand-in for Minecraft 1.20.1's Particle, written for this mod's calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Each tick a particle ages, falls by its gravity, moves, slows by its friction (more on the ground). */
public class Particle {
    protected final ClientLevel f_107208_; // level
    protected double f_107212_, f_107213_, f_107214_; // x, y, z
    protected double f_107215_, f_107216_, f_107217_; // xd, yd, zd
    protected boolean f_107218_; // onGround
    protected boolean f_107220_; // removed
    protected final RandomSource f_107223_ = RandomSource.m_216327_(); // random
    protected int f_107224_, f_107225_; // age, lifetime
    protected float f_107226_; // gravity
    protected float f_107227_ = 1f, f_107228_ = 1f, f_107229_ = 1f, f_107230_ = 1f; // rCol, gCol, bCol, alpha
    protected float f_172258_ = 0.98f; // friction

    protected Particle(ClientLevel level, double x, double y, double z) {
        f_107208_ = level;
        f_107212_ = x;
        f_107213_ = y;
        f_107214_ = z;
        f_107225_ = (int) (4f / (f_107223_.m_188501_() * 0.9f + 0.1f)); // 4..40 ticks
    }

    /** tick */
    public void m_5989_() {
        if (f_107224_++ >= f_107225_) {
            m_107274_();
            return;
        }
        f_107216_ -= 0.04 * f_107226_;
        m_6257_(f_107215_, f_107216_, f_107217_);
        f_107215_ *= f_172258_;
        f_107216_ *= f_172258_;
        f_107217_ *= f_172258_;
        if (f_107218_) {
            f_107215_ *= 0.7;
            f_107217_ *= 0.7;
        }
    }

    /**
     * move: the vertical part first (so a particle on a floor still slides), then x, then z, each
     * stopped by block collision shapes (the particle is a point here, not a small box). A
     * blocked horizontal axis loses its motion; a blocked fall sets onGround.
     */
    public void m_6257_(double dx, double dy, double dz) {
        f_107218_ = sweep(0, dy, 0) && dy < 0;
        if (sweep(dx, 0, 0)) {
            f_107215_ = 0;
        }
        if (sweep(0, 0, dz)) {
            f_107217_ = 0;
        }
    }

    // Stops 1e-4 short of a shape, so the next ray starts outside it; a point inside one moves freely.
    private boolean sweep(double dx, double dy, double dz) {
        var from = new Vec3(f_107212_, f_107213_, f_107214_);
        var to = from.m_82520_(dx, dy, dz);
        var hit = dx + dy + dz != 0 ? f_107208_.m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null)) : null;
        var blocked = hit != null && hit.m_6662_() == HitResult.Type.BLOCK && !hit.m_82435_();
        if (blocked) {
            to = hit.m_82450_().m_82520_(-Math.signum(dx) * 1e-4, -Math.signum(dy) * 1e-4, -Math.signum(dz) * 1e-4);
        }
        f_107212_ = to.f_82479_;
        f_107213_ = to.f_82480_;
        f_107214_ = to.f_82481_;
        return blocked;
    }

    /** getLightColor: the level's light where the particle is. */
    public int m_6355_(float partialTick) {
        // Unlike vanilla, which gives 0 where the chunk is not loaded, this reads the light at any
        // position.
        return LevelRenderer.m_109541_(f_107208_, BlockPos.m_274561_(f_107212_, f_107213_, f_107214_));
    }

    /** setColor */
    public void m_107253_(float r, float g, float b) {
        f_107227_ = r;
        f_107228_ = g;
        f_107229_ = b;
    }

    /** setLifetime */
    public void m_107257_(int lifetime) { f_107225_ = lifetime; }

    /** remove */
    public void m_107274_() { f_107220_ = true; }

    /** isAlive */
    public boolean m_107276_() { return !f_107220_; }
}
