// Stand-in for Minecraft 1.20.1's LivingEntity, written for this mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private ItemStack mainHand = ItemStack.f_41583_;
    private HumanoidArm mainArm = HumanoidArm.RIGHT;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public ItemStack m_21205_() { return mainHand; }
    public void setMainHandItem(ItemStack stack) { mainHand = stack; }
    /**
     * Always RIGHT; vanilla players may set left.
     */
    public HumanoidArm m_5737_() { return mainArm; }
    // The host has no elytras, so nothing glides.
    public boolean m_21255_() { return false; }
}
