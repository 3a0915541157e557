// Stand-in for Minecraft 1.20.1's Options, written for this mod's calls.
package net.minecraft.client;

public class Options {
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final OptionInstance<CameraType> cameraType = new OptionInstance<>(CameraType.FIRST_PERSON);

    /** particles(). */
    public OptionInstance<ParticleStatus> m_231929_() { return particles; }

    /** getCameraType(); the host sets it through cameraType(). */
    public CameraType m_92176_() { return cameraType.m_231551_(); }
    public OptionInstance<CameraType> cameraType() { return cameraType; }
}
