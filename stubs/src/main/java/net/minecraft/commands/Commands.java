// Stand-in for Minecraft 1.20.1's Commands, written for this mod's calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.ParticleCommand;
import org.slf4j.Logger;

/** The server's command tree and the way a typed line runs through it. */
public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** How much input before the error vanilla shows. */
    private static final int CONTEXT = 10;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The game's own commands offered here: /particle. */
    public Commands() {
        ParticleCommand.register(dispatcher);
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /**
     * Runs a typed line (leading '/' optional) and returns its result, or 0 if it failed. Errors go
     * to the source as a player sees them: the message, then for a parse error the last few
     * characters before the error, the rest of the line and "<--[HERE]".
     */
    public int performPrefixedCommand(CommandSourceStack source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(component(e.getRawMessage()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                String input = e.getInput();
                int cursor = Math.min(input.length(), e.getCursor());
                String before = (cursor > CONTEXT ? "..." : "") + input.substring(Math.max(0, cursor - CONTEXT), cursor);
                source.sendFailure(Component.m_237113_(before + input.substring(cursor) + "<--[HERE]"));
            }
        } catch (RuntimeException e) {
            // A crash inside a command is reported, not thrown at the caller, as on a vanilla server.
            LOGGER.error("Command exception: /{}", command, e);
            source.sendFailure(Component.m_237113_("An unexpected error occurred trying to execute that command"));
        }
        return 0;
    }

    private static Component component(Message message) {
        return message instanceof Component component ? component : Component.m_237113_(message.getString());
    }
}
