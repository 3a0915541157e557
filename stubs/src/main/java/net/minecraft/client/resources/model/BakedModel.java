// Stand-in for Minecraft 1.20.1's BakedModel with Forge 47's model-data overloads.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

public interface BakedModel {
    /** The quads culled by that side (null: by no side); never null. */
    List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random,
                             ModelData data, @Nullable RenderType renderType);

    TextureAtlasSprite getParticleIcon(ModelData data);
}
