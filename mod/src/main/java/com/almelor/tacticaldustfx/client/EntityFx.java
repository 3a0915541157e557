/*
 * Drives client-side effects on each tick and on gun events. Each tick, projectiles within the
 * effect distance of the camera are followed for water entry, which gives splashes and bubble
 * trails, and are checked for near misses that shake the camera. Each tick, nearby players add up
 * their horizontal movement, and every full stride places a footprint or dust puff. Shots go
 * through shot, which builds a Rig of muzzle and ejection-port positions and then spawns smoke,
 * ground dust and casings from it. The WET and WALKERS maps are keyed by entity id, pruned every
 * CLEANUP_INTERVAL ticks and emptied by clear.
 */
package com.almelor.tacticaldustfx.client;

import com.almelor.tacticaldustfx.Compat;
import com.almelor.tacticaldustfx.Config;
import com.almelor.tacticaldustfx.DustLayerBlock;
import com.almelor.tacticaldustfx.Surface;
import com.almelor.tacticaldustfx.TacticalDustFX;
import com.almelor.tacticaldustfx.TintedParticleOptions;
import com.almelor.tacticaldustfx.Weapon;

import it.unimi.dsi.fastutil.ints.Int2BooleanOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

final class EntityFx {

	private EntityFx() {
	}

	private static final int GUN_SMOKE = 0xD4D2CE;
	private static final int BRASS = 0xE0B040;
	private static final int OLD_BRASS = 0xC89A38;
	private static final int SHELL_RED = 0xB02828;
	/**
	 * Compared squared against the player's distance to the camera; a player beyond this range
	 * loses their Walker entry.
	 */
	private static final double FOOTSTEP_RANGE = 48.0;
	/**
	 * Every 100th tick call, entries whose id no longer resolves in the level are dropped from
	 * both maps.
	 */
	private static final int CLEANUP_INTERVAL = 100;

	// Whether each tracked projectile was in water on the previous tick.
	private static final Int2BooleanOpenHashMap WET = new Int2BooleanOpenHashMap();

	/**
	 * Stride state per player, created lazily in walk and removed whenever walk's first check
	 * fails.
	 */
	private static final Int2ObjectOpenHashMap<Walker> WALKERS = new Int2ObjectOpenHashMap<>();

	/**
	 * Counts tick calls only to time the cleanup; clear does not reset it.
	 */
	private static long ticks;

	static void tick(ClientLevel level) {
		Config.Client cfg = Config.client();
		Vec3 camera = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();

		if (cfg.waterEffects() || cfg.cameraShake()) {
			// Squared once so each projectile check avoids a square root; an effect distance of 32
			// gives 1024.
			double range2 = (double) cfg.effectDistance() * cfg.effectDistance();
			for (Entity entity : level.m_104735_()) {
				if (entity instanceof Projectile projectile && entity.m_20238_(camera) < range2) {
					if (cfg.waterEffects()) {
						follow(level, projectile);
					}
					if (cfg.cameraShake()) {
						nearMiss(projectile, camera);
					}
				}
			}
		}
		if (cfg.footprints() || cfg.stepDust()) {
			for (AbstractClientPlayer player : level.m_6907_()) {
				walk(level, player, camera, cfg);
			}
		}

		// Pre-increment, so the first prune happens on the 100th call rather than the first.
		if (++ticks % CLEANUP_INTERVAL == 0) {
			WET.keySet().removeIf(id -> level.m_6815_(id) == null);
			WALKERS.keySet().removeIf(id -> level.m_6815_(id) == null);
		}
	}

	static void clear() {
		WET.clear();
		WALKERS.clear();
	}

	/**
	 * Runs follow one last time before the entry is dropped, so a projectile removed on the tick
	 * it reaches water still gets its entry segment checked.
	 */
	static void onEntityLeave(EntityLeaveLevelEvent event) {
		if (event.getLevel() instanceof ClientLevel level
				&& event.getEntity() instanceof Projectile projectile) {
			if (Config.client().waterEffects()) {
				follow(level, projectile);
			}
			WET.remove(projectile.m_19879_());
		}
	}


	/**
	 * Never ejects for the local player, whose casings come from taczEject; a null answer from
	 * Compat falls back to the weapon's own default.
	 */
	static void onTaczShot(LivingEntity shooter, ItemStack tool) {
		Weapon weapon = Compat.taczWeapon(tool);
		Boolean tacz = Compat.taczEjectsCasing(tool);
		boolean eject = shooter != Minecraft.m_91087_().f_91074_
				&& (tacz != null ? tacz : weapon.ejectsCasing());
		shot(shooter, weapon, Compat.taczAiming(shooter), eject);
	}

	/**
	 * Returns true only when a casing was spawned for the local player; it is false with no
	 * player, a non-client level, casings disabled or a zero casing cap.
	 */
	static boolean taczEject() {
		Minecraft mc = Minecraft.m_91087_();
		Config.Client cfg = Config.client();
		LocalPlayer player = mc.f_91074_;
		if (player == null || !(player.m_9236_() instanceof ClientLevel level)
				|| !cfg.casings() || cfg.maxCasings() <= 0) {
			return false;
		}
		Weapon weapon = Compat.taczWeapon(player.m_21205_());
		boolean firstPerson = player == mc.m_91288_() && mc.f_91066_.m_92176_().m_90612_();
		casing(level, mc.f_91061_, player,
				Rig.of(player, weapon, Compat.taczAiming(player), firstPerson), weapon, cfg);
		return true;
	}

	/**
	 * Returns early unless the shooter is in the level the client currently shows and its eye is
	 * within the effect distance of the camera, here as a plain unsquared distance.
	 */
	static void shot(LivingEntity shooter, Weapon weapon, float aiming, boolean eject) {
		Minecraft mc = Minecraft.m_91087_();
		Config.Client cfg = Config.client();
		if (!(shooter.m_9236_() instanceof ClientLevel level)
				|| level != mc.f_91073_
				|| mc.f_91063_.m_109153_().m_90583_().m_82554_(shooter.m_146892_()) > cfg.effectDistance()) {
			return;
		}
		boolean firstPerson = shooter == mc.m_91288_() && mc.f_91066_.m_92176_().m_90612_();
		Rig rig = Rig.of(shooter, weapon, aiming, firstPerson);
		RandomSource random = level.f_46441_;
		ParticleEngine particles = mc.f_91061_;
		Vec3 shooterDelta = shooter.m_20184_();
		// Tested at the block holding the muzzle, so a shooter standing in water but aiming above
		// it still gets dry smoke.
		boolean underwater = level.m_6425_(BlockPos.m_274446_(rig.muzzle())).m_205070_(FluidTags.f_13131_);

		// Kick strength depends on the weapon and applies only when the local player fires.
		if (shooter == mc.f_91074_) {
			ClientFx.shake(switch (weapon) {
				case PISTOL -> 0.06f;
				case SHOTGUN -> 0.16f;
				case SNIPER -> 0.20f;
				case HEAVY -> 0.05f;
				case EXPLOSIVE -> 0.30f;
				default -> 0.07f;
			});
		}
		if (cfg.muzzleSmoke()) {
			// Underwater shots emit up to six particles of a vanilla type pushed along the look
			// direction, and skip both the smoke puffs and the ground dust.
			if (underwater) {
				int n = ClientFx.reserve(6);
				for (int i = 0; i < n; i++) {
					particles.m_107370_(ParticleTypes.f_123795_,
							rig.muzzle().f_82479_, rig.muzzle().f_82480_, rig.muzzle().f_82481_,
							rig.look().f_82479_ * 0.2 + random.m_188583_() * 0.03, 0.05,
							rig.look().f_82481_ * 0.2 + random.m_188583_() * 0.03);
				}
			} else {
				smoke(level, particles, random, rig, weapon, shooterDelta, cfg);
				groundBlast(level, particles, random, rig, weapon);
			}
		}
		if (eject && cfg.casings() && cfg.maxCasings() > 0) {
			casing(level, particles, shooter, rig, weapon, cfg);
		}
	}

	/**
	 * Velocity is mostly to the right and up, slightly backward, plus the shooter's motion so the
	 * casing does not lag behind a moving shooter; with zero random rolls it is right*0.1 +
	 * up*0.08.
	 */
	private static void casing(ClientLevel level, ParticleEngine particles, LivingEntity shooter,
			Rig rig, Weapon weapon, Config.Client cfg) {
		RandomSource random = level.f_46441_;
		Vec3 velocity = rig.right().m_82490_(0.1 + random.m_188500_() * 0.06)
				.m_82549_(rig.up().m_82490_(0.08 + random.m_188500_() * 0.06))
				.m_82546_(rig.look().m_82490_(random.m_188500_() * 0.03))
				.m_82549_(shooter.m_20184_());
		// Shotguns get the shell particle with its own colour; sniper and heavy weapons share the
		// older brass colour.
		int color = switch (weapon) {
			case SNIPER, HEAVY -> OLD_BRASS;
			case SHOTGUN -> SHELL_RED;
			default -> BRASS;
		};
		var type = weapon == Weapon.SHOTGUN
				? TacticalDustFX.SHELL.get()
				: TacticalDustFX.CASING.get();
		particles.m_107370_(TintedParticleOptions.of(type, color,
						weapon.casingSize(), cfg.casingLifetimeTicks()),
				rig.port().f_82479_, rig.port().f_82480_, rig.port().f_82481_,
				velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
	}

	/**
	 * Puff count is the weapon's output times the particle scale, kept at least 1 before reserve;
	 * a pistol at scale 1 asks for round(1.5) = 2 puffs, and reserve may grant fewer.
	 */
	private static void smoke(ClientLevel level, ParticleEngine particles, RandomSource random,
			Rig rig, Weapon weapon, Vec3 shooterDelta, Config.Client cfg) {
		float output = switch (weapon) {
			case PISTOL -> 1.5f;
			case SHOTGUN -> 4f;
			case SNIPER -> 3.5f;
			case HEAVY -> 3f;
			case EXPLOSIVE -> 6f;
			default -> 2.5f;
		};
		// Smoke hangs around longer under a roof.
		float lingering = (ClientFx.indoor(level, BlockPos.m_274446_(rig.muzzle())) ? 1.9f : 1f)
				* cfg.quality().lifetimeScale();
		float puffSize = weapon == Weapon.EXPLOSIVE ? 1.8f : 1.0f;
		int puffs = ClientFx.reserve(Math.max(1, Math.round(output * ClientFx.particleScale())));
		for (int i = 0; i < puffs; i++) {
			// Each puff sits 0.06 further along the barrel than the last, so the puffs form a
			// short plume rather than one clump.
			Vec3 position = rig.muzzle()
					.m_82549_(rig.look().m_82490_(i * 0.06))
					.m_82520_(random.m_188583_() * 0.02, random.m_188583_() * 0.02,
							random.m_188583_() * 0.02);
			Vec3 velocity = rig.look().m_82490_(0.03 + random.m_188500_() * 0.05)
					.m_82549_(shooterDelta.m_82490_(0.8))
					.m_82520_(random.m_188583_() * 0.008, 0.004 + random.m_188500_() * 0.006,
							random.m_188583_() * 0.008);
			int lifetime = Math.round((35 + random.m_188503_(35)) * lingering);
			particles.m_107370_(TintedParticleOptions.of(TacticalDustFX.SMOKE.get(),
					GUN_SMOKE, puffSize * (0.6f + random.m_188501_() * 0.4f), lifetime),
					position.f_82479_, position.f_82480_, position.f_82481_,
					velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
		}
		// Explosive weapons vent four large puffs backward from 0.6 behind the port; every other
		// weapon gets at most one small puff drifting right from the port.
		if (weapon == Weapon.EXPLOSIVE) {
			Vec3 backblast = rig.port().m_82546_(rig.look().m_82490_(0.6));
			int blast = ClientFx.reserve(4);
			for (int i = 0; i < blast; i++) {
				Vec3 velocity = rig.look().m_82490_(-(0.08 + random.m_188500_() * 0.05))
						.m_82520_(random.m_188583_() * 0.02, 0.01, random.m_188583_() * 0.02);
				particles.m_107370_(TintedParticleOptions.of(TacticalDustFX.SMOKE.get(),
						GUN_SMOKE, 1.6f, Math.round(50 * lingering)),
						backblast.f_82479_, backblast.f_82480_, backblast.f_82481_,
						velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
			}
		} else if (ClientFx.reserve(1) == 1) {
			Vec3 velocity = rig.right().m_82490_(0.015).m_82520_(0, 0.008, 0).m_82549_(shooterDelta.m_82490_(0.8));
			particles.m_107370_(TintedParticleOptions.of(TacticalDustFX.SMOKE.get(),
					GUN_SMOKE, 0.45f, Math.round((25 + random.m_188503_(20)) * lingering)),
					rig.port().f_82479_, rig.port().f_82480_, rig.port().f_82481_,
					velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
		}
	}

	/**
	 * Casts 1.9 blocks straight down from the muzzle, ignoring fluids, and raises dust only from
	 * dust layers or from footprint-keeping surfaces other than mud.
	 */
	private static void groundBlast(ClientLevel level, ParticleEngine particles, RandomSource random,
			Rig rig, Weapon weapon) {
		Vec3 from = rig.muzzle();
		BlockHitResult hit = level.m_45547_(new ClipContext(
				from, from.m_82520_(0, -1.9, 0),
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
		if (hit.m_6662_() != HitResult.Type.BLOCK) {
			return;
		}
		BlockState state = level.m_8055_(hit.m_82425_());
		Surface surface = Surface.of(state);
		boolean dust = state.m_60734_() instanceof DustLayerBlock
				|| surface.keepsFootprints() && surface != Surface.MUD;
		float output = switch (weapon) {
			case PISTOL -> 0.6f;
			case SNIPER -> 1.5f;
			case HEAVY -> 1.2f;
			case EXPLOSIVE -> 2f;
			default -> 1.0f;
		};
		// Stronger the closer the muzzle is to the ground.
		float basis = (float) Mth.m_14008_((1.9 - (from.f_82480_ - hit.m_82450_().f_82480_)) / 1.4, 0, 1) * output;
		if (!dust || basis < 0.1f) {
			return;
		}
		int color = ClientFx.mix(ClientFx.colorOf(level, hit.m_82425_(), state), 0xD6D0C4, 0.2f);
		// The look direction is flattened to horizontal so the dust sprays along the ground even
		// when the shooter aims up or down.
		Vec3 forward = new Vec3(rig.look().f_82479_, 0, rig.look().f_82481_).m_82541_();
		// At basis 1 and scale 1 this asks for 7 clods; at the 0.1 cutoff it asks for 3.
		int clods = ClientFx.reserve(Math.round((2 + 5 * basis) * ClientFx.particleScale()));
		for (int i = 0; i < clods; i++) {
			Vec3 position = hit.m_82450_()
					.m_82549_(forward.m_82490_(0.2 + random.m_188500_() * 0.9))
					.m_82520_(0, 0.05, 0);
			Vec3 velocity = forward.m_82490_(0.04 + random.m_188500_() * 0.06)
					.m_82520_(random.m_188583_() * 0.025, 0.015 + random.m_188500_() * 0.03,
							random.m_188583_() * 0.025);
			particles.m_107370_(TintedParticleOptions.of(TacticalDustFX.DUST.get(), color,
					1f + random.m_188501_() * 0.7f, 20 + random.m_188503_(16)),
					position.f_82479_, position.f_82480_, position.f_82481_,
					velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
		}
	}

	// Approximate gun geometry relative to the shooter: muzzle, ejection port and orientation axes.
	private record Rig(Vec3 muzzle, Vec3 port, Vec3 look, Vec3 right, Vec3 up) {

		/**
		 * Right is the horizontal perpendicular to the yaw and is mirrored for left-handed
		 * shooters; up is the cross of right and look, so mirroring right flips up too, and the
		 * second flip restores it.
		 */
		static Rig of(LivingEntity shooter, Weapon weapon, float aiming, boolean firstPerson) {
			Vec3 eye = shooter.m_146892_();
			Vec3 look = shooter.m_20252_(1f);
			// Converts yaw from degrees to radians.
			float yawRadians = shooter.m_146908_() * 0.017453292F;
			Vec3 right = new Vec3(-Mth.m_14089_(yawRadians), 0, -Mth.m_14031_(yawRadians));
			if (shooter.m_5737_() == HumanoidArm.LEFT) {
				right = right.m_82490_(-1);
			}
			Vec3 up = right.m_82537_(look).m_82541_();
			if (shooter.m_5737_() == HumanoidArm.LEFT) {
				up = up.m_82490_(-1);
			}

			double barrelLength = switch (weapon) {
				case PISTOL -> 0.55;
				case SHOTGUN -> 1.0;
				case SNIPER -> 1.25;
				case HEAVY -> 1.1;
				case EXPLOSIVE -> 1.0;
				default -> 0.95;
			};
			double sideOffset;
			double upOffset;
			double portForward;
			// Offsets are blended by aiming, so at aiming 0 a first-person muzzle sits 0.16 right
			// and 0.14 down, and when fully aimed it sits centred and 0.06 down.
			if (firstPerson) {
				barrelLength *= 0.90;
				sideOffset = Mth.m_14139_(aiming, 0.16, 0.00);
				upOffset = Mth.m_14139_(aiming, 0.14, 0.06);
				portForward = 0.45;
			} else {
				sideOffset = Mth.m_14139_(aiming, 0.30, 0.20);
				upOffset = Mth.m_14139_(aiming, 0.30, 0.12);
				portForward = barrelLength * 0.35;
			}
			// The model point is the eye moved right by sideOffset and down along up by upOffset;
			// muzzle and port are both measured along look from there.
			Vec3 model = eye.m_82549_(right.m_82490_(sideOffset)).m_82546_(up.m_82490_(upOffset));
			Vec3 muzzle = model.m_82549_(look.m_82490_(barrelLength));
			// The port sits a further 0.05 to the right, so casings leave from the side of the gun
			// rather than its centre line.
			Vec3 port = model.m_82549_(look.m_82490_(portForward)).m_82549_(right.m_82490_(0.05));
			return new Rig(muzzle, port, look, right, up);
		}
	}


	/**
	 * Compares the previous position with the current one; a move under 0.01 blocks only records
	 * wetness, and a projectile seen for the first time samples water at its start point instead.
	 */
	private static void follow(ClientLevel level, Entity projectile) {
		Vec3 fromPos = new Vec3(projectile.f_19854_, projectile.f_19855_, projectile.f_19856_);
		Vec3 toPos = projectile.m_20182_();
		int id = projectile.m_19879_();
		boolean wet = isWater(level, toPos);
		if (fromPos.m_82557_(toPos) < 1e-4) {
			WET.put(id, wet);
			return;
		}

		boolean wasWet = WET.containsKey(id)
				? WET.get(id) : isWater(level, fromPos);
		Vec3 wakeFrom = fromPos;
		if (!wasWet) {
			// Look for the point where the projectile entered the water this tick.
			BlockHitResult enter = level.m_45547_(new ClipContext(fromPos, toPos,
					ClipContext.Block.COLLIDER, ClipContext.Fluid.WATER, projectile));
			Vec3 dir = toPos.m_82546_(fromPos).m_82541_();
			if (enter.m_6662_() == HitResult.Type.BLOCK
					&& isWater(level, enter.m_82450_().m_82549_(dir.m_82490_(0.05)))) {
				// The distance covered this tick is passed as the impact speed.
				ImpactFx.splash(level, enter.m_82450_(), fromPos.m_82554_(toPos));
				wakeFrom = enter.m_82450_();
				wasWet = true;
			}
		}
		// Drawn when either end is wet, so the trail covers both entering and leaving water; after
		// an entry it starts at the entry point.
		if (wasWet || wet) {
			ImpactFx.bubbleTrail(level, wakeFrom, toPos);
		}
		WET.put(id, wet);
	}

	private static boolean isWater(ClientLevel level, Vec3 position) {
		return level.m_6425_(BlockPos.m_274446_(position)).m_205070_(FluidTags.f_13131_);
	}


	/**
	 * Skips projectiles moving under one block per tick, those starting within 2.5 of the camera,
	 * and those whose owner is the local player.
	 */
	private static void nearMiss(Projectile projectile, Vec3 camera) {
		Vec3 from = new Vec3(projectile.f_19854_, projectile.f_19855_, projectile.f_19856_);
		Vec3 to = projectile.m_20182_();
		Vec3 segment = to.m_82546_(from);
		double length = segment.m_82553_();
		if (length < 1.0 || from.m_82554_(camera) < 2.5
				|| projectile.m_19749_() == Minecraft.m_91087_().f_91074_) {
			return;
		}
		// Closest point on this tick's path to the camera.
		double t = Mth.m_14008_(camera.m_82546_(from).m_82526_(segment) / (length * length), 0, 1);
		double miss = from.m_82549_(segment.m_82490_(t)).m_82554_(camera);
		if (miss < 1.5) {
			ClientFx.shake(0.15f * (float) (1.0 - miss / 1.5));
		}
	}


	/**
	 * Measures horizontal movement since the last tick and, each time a stride's worth has built
	 * up, places one step on alternating feet.
	 */
	private static void walk(ClientLevel level, Player player, Vec3 camera, Config.Client cfg) {
		if (player.m_5833_() || player.m_20238_(camera) > FOOTSTEP_RANGE * FOOTSTEP_RANGE) {
			WALKERS.remove(player.m_19879_());
			return;
		}
		Walker walker = WALKERS.get(player.m_19879_());
		if (walker == null) {
			walker = new Walker(player.m_20185_(), player.m_20189_());
			WALKERS.put(player.m_19879_(), walker);
		}

		double dx = player.m_20185_() - walker.x;
		double dz = player.m_20189_() - walker.z;
		walker.x = player.m_20185_();
		walker.z = player.m_20189_();
		double step = Math.sqrt(dx * dx + dz * dz);
		// Treat large jumps as teleports.
		if (step > 2.0) {
			// Clears the distance so the travel before the jump does not count toward the next
			// stride.
			walker.travelled = 0;
			return;
		}
		// Distance still builds up only while the player is moving, on the ground and in none of
		// the other listed states.
		if (step < 1e-3 || !player.m_20096_() || player.m_20159_() || player.m_20069_()
				|| player.m_21255_()) {
			return;
		}
		walker.travelled += step;
		// Sprinting strides are 0.9 blocks, crouching 0.45 and walking 0.65.
		double stride = player.m_20142_() ? 0.9 : player.m_6047_() ? 0.45 : 0.65;
		if (walker.travelled < stride) {
			return;
		}
		// Keeps the remainder but caps it at one stride, so one long tick makes one step;
		// travelled 1.5 at stride 0.65 leaves 0.85, capped to 0.65, and the next moving tick steps
		// again.
		walker.travelled = Math.min(walker.travelled - stride, stride);
		walker.left = !walker.left;
		step(level, player, dx / step, dz / step, walker.left, cfg);
	}

	private static void step(ClientLevel level, Player player, double hx, double hz, boolean left, Config.Client cfg) {
		// Moves the foot an eighth of a block sideways across the heading, then snaps it to the
		// 1/16 grid.
		double side = left ? 0.125 : -0.125;
		double x = snap(player.m_20185_() + hz * side);
		double z = snap(player.m_20189_() - hx * side);

		BlockPos pos = BlockPos.m_274561_(x, player.m_20186_() + 0.05, z);
		BlockState state = level.m_8055_(pos);
		VoxelShape shape = state.m_60808_(level, pos);
		// When the block just above the feet is empty or rises more than half a block, the block
		// just below the feet is used instead, for example a full block under the player.
		if (shape.m_83281_() || shape.m_83297_(Direction.Axis.Y) > 0.5) {
			pos = BlockPos.m_274561_(x, player.m_20186_() - 0.05, z);
			state = level.m_8055_(pos);
			shape = state.m_60808_(level, pos);
		}
		if (shape.m_83281_()) {
			return;
		}
		double groundHeight = pos.m_123342_() + shape.m_83297_(Direction.Axis.Y);
		boolean loose = state.m_60734_() instanceof DustLayerBlock;
		Surface surface = Surface.of(state);
		// Gives up when the surface top lies more than 0.35 from the feet or the block neither is
		// a dust layer nor keeps footprints.
		if (Math.abs(groundHeight - player.m_20186_()) > 0.35 || !(loose || surface.keepsFootprints())) {
			return;
		}
		Vec3 at = new Vec3(x, groundHeight, z);
		if (cfg.footprints()) {
			// Dust layers always press a 0.5 depth; other surfaces choose a depth by kind.
			float depth = loose ? 0.5f : switch (surface) {
				case MUD -> 0.50f;
				case SNOW -> 0.66f;
				case SAND -> 0.58f;
				default -> 0.55f;
			};
			Decals.addFootprint(level, pos, at,
					Direction.m_122366_(hx, 0, hz), depth);
		}
		// Mud gets footprints but no dust; puffs are kicked backward against the heading, harder
		// and bigger when sprinting.
		if (cfg.stepDust() && surface != Surface.MUD) {
			float mass = player.m_20142_() ? 6 : player.m_6047_() ? 1.5f : 3.5f;
			int puffs = ClientFx.reserve(Math.round(mass * ClientFx.particleScale()));
			int color = ClientFx.mix(ClientFx.colorOf(level, pos, state), 0xD6D0C4, 0.25f);
			RandomSource random = level.f_46441_;
			for (int i = 0; i < puffs; i++) {
				float size = (player.m_20142_() ? 1.3f : 1f) + random.m_188501_() * 0.5f;
				double kick = player.m_20142_() ? 0.045 : 0.025;
				Minecraft.m_91087_().f_91061_.m_107370_(
						TintedParticleOptions.of(TacticalDustFX.DUST.get(), color,
								size, 20 + random.m_188503_(14)),
						at.f_82479_ + random.m_188583_() * 0.08, at.f_82480_ + 0.05,
						at.f_82481_ + random.m_188583_() * 0.08,
						-hx * kick + random.m_188583_() * 0.015, 0.012 + random.m_188500_() * 0.02,
						-hz * kick + random.m_188583_() * 0.015);
			}
		}
	}

	// Rounds to the nearest 1/16 of a block.
	private static double snap(double value) {
		// 10.03 * 16 = 160.48, which rounds to 160 and gives 10.0.
		return Math.round(value * 16) / 16.0;
	}

	/**
	 * Holds the last horizontal position, the distance since the last step and which foot stepped
	 * last.
	 */
	private static final class Walker {
		private double x;
		private double z;
		private double travelled;
		private boolean left;

		Walker(double x, double z) {
			this.x = x;
			this.z = z;
		}
	}
}
