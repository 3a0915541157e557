// Stand-in for Forge 47's ViewportEvent, written for this mod's calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class ViewportEvent extends Event {
    private final double partialTick;

    protected ViewportEvent(double partialTick) { this.partialTick = partialTick; }

    public double getPartialTick() { return partialTick; }

    /** Forge bus, each frame: starts from the true angles; what is set applies to this frame. */
    public static class ComputeCameraAngles extends ViewportEvent {
        private float pitch, yaw, roll;

        public ComputeCameraAngles(double partialTick, float pitch, float yaw, float roll) {
            super(partialTick);
            this.pitch = pitch;
            this.yaw = yaw;
            this.roll = roll;
        }

        public float getPitch() { return pitch; }
        public void setPitch(float pitch) { this.pitch = pitch; }
        public float getYaw() { return yaw; }
        public void setYaw(float yaw) { this.yaw = yaw; }
        public float getRoll() { return roll; }
        public void setRoll(float roll) { this.roll = roll; }
    }
}
