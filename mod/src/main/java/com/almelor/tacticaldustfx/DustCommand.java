/*
 * Registers a command tree, reachable as tacticaldustfx and through the alias tdfx, with four
 * subcommands. inspect shows how the looked-at block is classified, simulate fires impacts at it,
 * holes clears or counts bullet holes, and stats reports processed impacts. inspect and simulate
 * first resolve their block with one ray cast from the source's eye position, and fail with a
 * translatable error when nothing is hit within reach. The actual work is done by Surface and
 * ImpactHandler. This class parses arguments, sends translated feedback and returns a number as
 * the command result.
 */
package com.almelor.tacticaldustfx;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/** {@code /tacticaldustfx} (alias {@code /tdfx}): inspect surfaces and simulate impacts with mod weapons. */
final class DustCommand {

    /**
     * Length of the ray in blocks. A block more than 64 blocks away along the view direction
     * counts as no target.
     */
    private static final double REACH = 64.0;

    private static final SimpleCommandExceptionType NO_TARGET = new SimpleCommandExceptionType(
            Component.m_237115_("commands.tacticaldustfx.no_target"));
    /**
     * The message carries the name exactly as typed, so the user sees what failed to match.
     */
    private static final DynamicCommandExceptionType UNKNOWN_WEAPON = new DynamicCommandExceptionType(
            name -> Component.m_237110_("commands.tacticaldustfx.unknown_weapon", name));

    private DustCommand() {
    }

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // simulate with no argument fires one rifle shot, with a weapon name one shot of that
        // weapon, and with a count from 1 to 64 that many shots. Suggestions list each Weapon key,
        // but the word is only checked when the command runs, in weapon().
        LiteralCommandNode<CommandSourceStack> root = dispatcher.register(Commands.m_82127_("tacticaldustfx")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("inspect")
                        .executes(context -> inspect(context.getSource())))
                .then(Commands.m_82127_("simulate")
                        .executes(context -> simulate(context.getSource(), Weapon.RIFLE, 1))
                        .then(Commands.m_82129_("weapon", StringArgumentType.word())
                                .suggests((context, suggestions) -> SharedSuggestionProvider.m_82981_(
                                        Arrays.stream(Weapon.values()).map(Weapon::key), suggestions))
                                .executes(context -> simulate(
                                        context.getSource(),
                                        weapon(context),
                                        1))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 64))
                                        .executes(context -> simulate(
                                                context.getSource(),
                                                weapon(context),
                                                IntegerArgumentType.getInteger(context, "count"))))))
                .then(Commands.m_82127_("holes")
                        .then(Commands.m_82127_("clear")
                                .executes(context -> clearHoles(context.getSource())))
                        .then(Commands.m_82127_("count")
                                .executes(context -> countHoles(context.getSource()))))
                .then(Commands.m_82127_("stats")
                        .executes(context -> stats(context.getSource()))));

        // Redirects to the registered root, so every subcommand works under both names. It carries
        // the same requirement as the root, so both names are gated alike.
        dispatcher.register(Commands.m_82127_("tdfx")
                .requires(source -> source.m_6761_(2))
                .redirect(root));
    }

    /** Shows how the block under the crosshair classifies, and why. */
    private static int inspect(CommandSourceStack source) throws CommandSyntaxException {
        BlockHitResult target = target(source);
        BlockState state = source.m_81372_().m_8055_(target.m_82425_());
        Surface.Resolution resolution = Surface.explain(state);

        // A surface without a mark is shown as "-" in the message.
        Surface.Mark mark = resolution.surface().mark();
        source.m_288197_(
                () -> Component.m_237110_(
                        "commands.tacticaldustfx.inspect",
                        String.valueOf(ForgeRegistries.BLOCKS.getKey(state.m_60734_())),
                        resolution.surface().key(),
                        resolution.reason(),
                        mark == null ? "-" : mark.name().toLowerCase(Locale.ROOT)),
                false);
        return 1;
    }

    /** Runs full impact reactions like a real shot would, optionally repeated. */
    private static int simulate(CommandSourceStack source, Weapon weapon, int count) throws CommandSyntaxException {
        BlockHitResult target = target(source);
        ServerLevel level = source.m_81372_();

        int accepted = 0;
        // Every shot aims at the same block and face. ImpactHandler.simulate reports whether it
        // took each shot, so the result can be lower than count.
        for (int shot = 0; shot < count; shot++) {
            if (ImpactHandler.simulate(level, target.m_82425_(), target.m_82434_(), weapon)) {
                accepted++;
            }
        }

        // Copied to a local that is never reassigned, because the feedback lambda may only capture
        // effectively final variables and accepted changes in the loop.
        int result = accepted;
        source.m_288197_(
                () -> Component.m_237110_(
                        "commands.tacticaldustfx.simulate",
                        result,
                        weapon.key(),
                        target.m_82425_().m_123344_()),
                false);
        // The accepted count becomes the command result, so it is 0 when no shot was taken.
        return result;
    }

    private static int clearHoles(CommandSourceStack source) {
        // Acts only on the source's own level. The number removed is both reported and returned as
        // the result.
        int removed = ImpactHandler.clearHoles(source.m_81372_());
        source.m_288197_(
                () -> Component.m_237110_("commands.tacticaldustfx.holes.cleared", removed),
                true);
        return removed;
    }

    private static int countHoles(CommandSourceStack source) {
        int count = ImpactHandler.holeCount(source.m_81372_());
        source.m_288197_(() -> Component.m_237110_("commands.tacticaldustfx.holes.count", count), false);
        return count;
    }

    private static int stats(CommandSourceStack source) {
        long processed = ImpactHandler.processedCount();
        int holes = ImpactHandler.holeCount(source.m_81372_());
        source.m_288197_(
                () -> Component.m_237110_("commands.tacticaldustfx.stats", processed, holes),
                false);
        // The counter is a long, clamped because command results are ints. For example,
        // 3,000,000,000 processed impacts report 2147483647.
        return (int) Math.min(Integer.MAX_VALUE, processed);
    }

    private static Weapon weapon(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        String name = StringArgumentType.getString(context, "weapon");
        // The argument is a free word that suggestions do not restrict. A null from byKey is
        // turned into a command error that names the input.
        Weapon weapon = Weapon.byKey(name);
        if (weapon == null) {
            throw UNKNOWN_WEAPON.create(name);
        }
        return weapon;
    }

    /** The block the command executor is looking at, like a ray from their own eyes. */
    private static BlockHitResult target(CommandSourceStack source) throws CommandSyntaxException {
        // The entity may be null. The position is then used unchanged, and null is passed on to
        // ClipContext.
        Entity entity = source.m_81373_();
        // When the source is anchored at an entity's feet, the start is raised by a value read
        // from that entity so the ray begins at eye level. Any other anchor, or no entity, keeps
        // the source position.
        Vec3 eyes = entity != null && source.m_81378_() == EntityAnchorArgument.Anchor.FEET
                ? source.m_81371_().m_82520_(0.0, entity.m_20192_(), 0.0)
                : source.m_81371_();
        Vec3 look = Vec3.m_82503_(source.m_81376_());
        // The ray collides with block outlines and ignores fluids, so aiming through water reaches
        // the block beneath it.
        BlockHitResult hit = source.m_81372_().m_45547_(new ClipContext(
                eyes,
                eyes.m_82549_(look.m_82490_(REACH)),
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                entity));
        // A ray that ends without touching a block gives a non-block result, which becomes the
        // no-target error here.
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            throw NO_TARGET.create();
        }
        return hit;
    }
}
