package com.almelor.tacticaldustfx.client;

import net.minecraftforge.client.event.RegisterParticleProvidersEvent;

/** Client providers and bookkeeping for the mod's particle types. */
final class Particles {

    private Particles() {
    }

    static void register(RegisterParticleProvidersEvent event) {
    }

    /** Forgets every tracked particle; the engine drops the particles themselves on a level change. */
    static void clear() {
    }
}
