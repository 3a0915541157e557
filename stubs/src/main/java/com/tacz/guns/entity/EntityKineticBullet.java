// Stand-in for TaCZ's bullet entity, written for this mod's reflective calls.
package com.tacz.guns.entity;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.event.server.AmmoHitBlockEvent;
import com.tacz.guns.client.animation.statemachine.GunAnimationStateContext;
import com.tacz.guns.client.resource.GunDisplayInstance;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.registries.ForgeRegistries;

/** A TaCZ bullet: its gun and ammo, and whether it explodes or sets blocks alight. */
public class EntityKineticBullet extends Projectile {
    public static final EntityType<EntityKineticBullet> TYPE = new EntityType<>(EntityKineticBullet::new, 0f);
    public static final Item GUN = new Item(new Item.Properties());

    private ResourceLocation gunId, ammoId;
    private boolean explosion, igniteBlock; // read by name through reflection

    public EntityKineticBullet(EntityType<EntityKineticBullet> type, Level level) { super(type, level); }

    /** Host side, once when tacz is loaded: entity type tacz:bullet, gun item tacz:modern_kinetic_gun. */
    public static void register() {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("tacz", "bullet"), TYPE);
        ForgeRegistries.ITEMS.register(new ResourceLocation("tacz", "modern_kinetic_gun"), GUN);
    }

    /** Host side: a gun stack; TaCZ keeps the gun's id in the tag under GunId. */
    public static ItemStack gun(ResourceLocation gunId) {
        var stack = new ItemStack(GUN);
        stack.m_41784_().m_128359_("GunId", gunId.toString());
        return stack;
    }

    /** Host side: as TaCZ fires, first on a client here (its fire animation pops a shell if the display has any), then on the server. */
    public static EntityKineticBullet fire(LivingEntity shooter, ResourceLocation gunId, ResourceLocation ammoId,
                                           boolean explosion, boolean igniteBlock) {
        var stack = gun(gunId);
        shooter.setMainHandItem(stack);
        var client = Minecraft.m_91087_() == null ? null : Minecraft.m_91087_().f_91074_;
        if (client != null) {
            client.setMainHandItem(stack);
            MinecraftForge.EVENT_BUS.post(new GunFireEvent(client, stack, LogicalSide.CLIENT));
            if (TimelessAPI.getGunDisplay(stack).map(GunDisplayInstance::getShellEjection).isPresent()) {
                new GunAnimationStateContext().popShellFrom(0);
            }
        }
        MinecraftForge.EVENT_BUS.post(new GunFireEvent(shooter, stack, LogicalSide.SERVER));
        var bullet = TYPE.m_20615_(shooter.m_9236_());
        bullet.gunId = gunId;
        bullet.ammoId = ammoId;
        bullet.explosion = explosion;
        bullet.igniteBlock = igniteBlock;
        bullet.launch(shooter, 5f);
        shooter.m_9236_().m_7967_(bullet);
        return bullet;
    }

    public ResourceLocation getGunId() { return gunId; }
    public ResourceLocation getAmmoId() { return ammoId; }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        if (!m_9236_().m_5776_()) {
            MinecraftForge.EVENT_BUS.post(new AmmoHitBlockEvent(m_9236_(), hit, this));
        }
        m_146870_();
    }
}
