// Stand-in for SuperbWarfare's projectile entity, written for this mod's reflective calls.
package com.atsuishio.superbwarfare.entity.projectile;

import com.atsuishio.superbwarfare.api.event.ProjectileHitEvent;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;

/** A SuperbWarfare bullet or rocket; its kind is its entity-type id. */
public class ProjectileEntity extends Projectile {
    public static final Item GUN = new Item(new Item.Properties());

    public ProjectileEntity(EntityType<ProjectileEntity> type, Level level) { super(type, level); }

    /** Host side, once when superbwarfare is loaded: projectile types and a gun item. */
    public static void register() {
        for (var name : new String[]{"gun_bullet", "rpg_rocket"}) {
            ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("superbwarfare", name),
                    new EntityType<>(ProjectileEntity::new, 0f));
        }
        ForgeRegistries.ITEMS.register(new ResourceLocation("superbwarfare", "ak_47"), GUN);
    }

    /** Host side: the shooter, holding a SuperbWarfare gun, fires the projectile of that entity id. */
    public static ProjectileEntity fire(LivingEntity shooter, ResourceLocation id) {
        shooter.setMainHandItem(new ItemStack(GUN));
        var type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null || !(type.m_20615_(shooter.m_9236_()) instanceof ProjectileEntity projectile)) {
            throw new IllegalArgumentException("Not a SuperbWarfare projectile: " + id);
        }
        projectile.launch(shooter, 5f);
        shooter.m_9236_().m_7967_(projectile);
        return projectile;
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        if (!m_9236_().m_5776_()) {
            MinecraftForge.EVENT_BUS.post(new ProjectileHitEvent.HitBlock(this, hit.m_82425_(), hit.m_82434_(), hit.m_82450_()));
        }
        m_146870_();
    }
}
