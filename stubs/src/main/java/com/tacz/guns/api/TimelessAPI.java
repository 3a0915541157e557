// Stand-in for TaCZ's TimelessAPI, written for this mod's reflective calls.
package com.tacz.guns.api;

import java.util.Map;
import java.util.Optional;

import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.resource.index.CommonGunIndex;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Gun definitions by gun id: the stand-in knows a set of TaCZ's default guns. */
public final class TimelessAPI {
    /**
     * A fixed table here; TaCZ builds its gun index from the gun packs it loads.
     */
    private static final Map<String, String> TYPES = Map.ofEntries(Map.entry("m249", "mg"), Map.entry("rpg7", "rpg"),
            Map.entry("ak47", "rifle"), Map.entry("m4a1", "rifle"), Map.entry("glock", "pistol"),
            Map.entry("p320", "pistol"), Map.entry("deagle", "pistol"), Map.entry("m870", "shotgun"),
            Map.entry("awp", "sniper"), Map.entry("m700", "sniper"), Map.entry("mp5", "smg"), Map.entry("ump45", "smg"));

    /** Empty for an unknown gun; variants such as glock_17 share their base gun's type. */
    public static Optional<CommonGunIndex> getCommonGunIndex(ResourceLocation gunId) {
        var path = gunId.m_135815_();
        var type = TYPES.getOrDefault(path, TYPES.get(path.split("_")[0]));
        return Optional.ofNullable(type).map(CommonGunIndex::new);
    }

    /** The display of the gun in the stack (GunId tag); launchers throw out no shells. */
    public static Optional<GunDisplayInstance> getGunDisplay(ItemStack stack) {
        var tag = stack.m_41783_();
        var id = ResourceLocation.m_135820_(tag == null ? "" : tag.m_128461_("GunId"));
        return Optional.ofNullable(id).flatMap(TimelessAPI::getCommonGunIndex).map(index ->
                new GunDisplayInstance("rpg".equals(index.getType()) ? null : "tacz:shell/" + index.getType()));
    }
}
