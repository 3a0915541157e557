// Stand-in for Minecraft 1.20.1's CommandSourceStack, written for this mod's calls.
package net.minecraft.commands;

import com.mojang.logging.LogUtils;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

import java.util.function.Supplier;

/** Who runs a command, from where, with which permission level, and where its output goes. */
public class CommandSourceStack implements SharedSuggestionProvider {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final CommandSource output;
    private final Vec3 pos;
    private final Vec2 rot;
    private final ServerLevel level;
    private final int permission;
    private final Component displayName;
    private final Entity entity;

    /** name and server are taken for vanilla's constructor shape; nothing here reads them. */
    public CommandSourceStack(CommandSource output, Vec3 pos, Vec2 rot, ServerLevel level, int permission,
            String name, Component displayName, MinecraftServer server, @Nullable Entity entity) {
        this.output = output;
        this.pos = pos;
        this.rot = rot;
        this.level = level;
        this.permission = permission;
        this.displayName = displayName;
        this.entity = entity;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permission >= level;
    }

    /** getLevel */
    public ServerLevel m_81372_() {
        return level;
    }

    /** getEntity */
    @Nullable
    public Entity m_81373_() {
        return entity;
    }

    /** getAnchor: player and console sources start at the feet in vanilla. */
    public EntityAnchorArgument.Anchor m_81378_() {
        // Always FEET here; vanilla returns the anchor the source was given, FEET unless changed.
        return EntityAnchorArgument.Anchor.FEET;
    }

    /** getPosition */
    public Vec3 m_81371_() {
        return pos;
    }

    /** getRotation: x = pitch, y = yaw */
    public Vec2 m_81376_() {
        return rot;
    }

    /** sendSuccess; allowLogging also logs it as "[name: message]", as vanilla informs operators. */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        Component text = message.get();
        // Always sent here; vanilla skips silent sources and those that do not accept success
        // output.
        output.sendSystemMessage(text);
        if (allowLogging) {
            LOGGER.info("[{}: {}]", displayName.getString(), text.getString());
        }
    }

    /** Host side: an error for the source (red in vanilla). */
    public void sendFailure(Component message) {
        output.sendSystemMessage(message);
    }
}
