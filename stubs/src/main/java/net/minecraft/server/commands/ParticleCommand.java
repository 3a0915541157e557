// Stand-in for Minecraft 1.20.1's ParticleCommand (the /particle <name> <pos> form), written for the host's console.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import io.netty.buffer.Unpooled;
import java.util.function.UnaryOperator;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * /particle TYPE OPTIONS X Y Z (~ relative to the source): each player of the level with a client
 * here gets it as the particle packet brings it, options written and read back, without motion.
 */
@SuppressWarnings({"deprecation", "unchecked"})
public final class ParticleCommand {
    private static final DynamicCommandExceptionType UNKNOWN =
            new DynamicCommandExceptionType(id -> Component.m_237113_("Unknown particle: " + id));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("particle").requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("name", ParticleCommand::options).then(Commands.m_82129_("pos", ParticleCommand::position)
                        .executes(context -> show(context.getSource(), context.getArgument("name", ParticleOptions.class),
                                ((UnaryOperator<Vec3>) context.getArgument("pos", UnaryOperator.class))
                                        .apply(context.getSource().m_81371_()))))));
    }

    private static ParticleOptions options(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        var text = reader.getString().substring(start, reader.getCursor());
        var id = ResourceLocation.m_135820_(text);
        var type = (ParticleType<ParticleOptions>) (id == null ? null : ForgeRegistries.PARTICLE_TYPES.getValue(id));
        if (type == null) {
            reader.setCursor(start);
            throw UNKNOWN.createWithContext(reader, text);
        }
        return type.m_123743_().m_5739_(type, reader);
    }

    // x y z, each a number or ~ with an optional offset; at[3..5] is 1 where relative.
    private static UnaryOperator<Vec3> position(StringReader reader) throws CommandSyntaxException {
        var at = new double[6];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                reader.expect(' ');
            }
            if (reader.canRead() && reader.peek() == '~') {
                reader.skip();
                at[i + 3] = 1;
            }
            if (at[i + 3] == 0 || reader.canRead() && reader.peek() != ' ') {
                at[i] = reader.readFloat();
            }
        }
        // Only ~ is read here, with no ^ local coordinates, and whole-number x and z stay as
        // typed, unlike vanilla, which centres them by adding 0.5.
        return o -> new Vec3(at[0] + at[3] * o.f_82479_, at[1] + at[4] * o.f_82480_, at[2] + at[5] * o.f_82481_);
    }

    private static int show(CommandSourceStack source, ParticleOptions options, Vec3 at) {
        var type = (ParticleType<ParticleOptions>) options.m_6012_();
        // Every player with a client here gets it whatever the distance; vanilla sends only to
        // players in range.
        for (var player : source.m_81372_().m_6907_()) {
            if (player.clientHandler != null) {
                var buf = new FriendlyByteBuf(Unpooled.buffer());
                options.m_7711_(buf);
                var received = type.m_123743_().m_6507_(type, buf);
                player.clientHandler.accept(() -> Minecraft.m_91087_().f_91073_
                        .m_7106_(received, at.f_82479_, at.f_82480_, at.f_82481_, 0, 0, 0));
            }
        }
        source.m_288197_(() -> Component.m_237113_("Displaying particle " + ForgeRegistries.PARTICLE_TYPES.getKey(type)), true);
        // Always 1 with literal feedback; vanilla counts the players reached, fails when there are
        // none, and uses a translated message.
        return 1;
    }
}
