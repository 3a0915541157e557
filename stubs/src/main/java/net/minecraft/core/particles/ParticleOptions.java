// Stand-in for Minecraft 1.20.1's ParticleOptions, written for this mod's calls.
package net.minecraft.core.particles;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.FriendlyByteBuf;

/** What a particle spawn carries: its type and payload. */
public interface ParticleOptions {
    /** getType */
    ParticleType<?> m_6012_();

    /** writeToNetwork: the payload after the type id */
    void m_7711_(FriendlyByteBuf buf);

    /** writeToString: "type-id args..." as /particle takes it */
    String m_5942_();

    /** Reads options from command text (after the type id) or from the network. */
    @Deprecated
    interface Deserializer<T extends ParticleOptions> {
        /** fromCommand */
        T m_5739_(ParticleType<T> type, StringReader reader) throws CommandSyntaxException;

        /** fromNetwork */
        T m_6507_(ParticleType<T> type, FriendlyByteBuf buf);
    }
}
