// Stand-in for Minecraft 1.20.1's BlockRenderDispatcher, written for this mod's calls.
package net.minecraft.client.renderer.block;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

/**
 * Models without resource files: a non-air state is a full cube textured with a plain 16x16
 * image in the block's map colour (transparent for map colour none); air has no quads.
 */
public class BlockRenderDispatcher {
    private final Map<BlockState, BakedModel> models = new ConcurrentHashMap<>();

    /** getBlockModel(state). */
    public BakedModel m_110910_(BlockState state) { return models.computeIfAbsent(state, BlockRenderDispatcher::bake); }

    private static BakedModel bake(BlockState state) {
        var rgb = state.m_284242_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_).f_283871_;
        var abgr = rgb == 0 ? 0 : 0xFF000000 | (rgb & 0xFF) << 16 | rgb & 0xFF00 | rgb >>> 16 & 0xFF;
        var image = new NativeImage(NativeImage.Format.RGBA, 16, 16, true);
        for (var i = 0; i < 256; i++) {
            image.m_84988_(i & 15, i >> 4, abgr);
        }
        var sprite = new TextureAtlasSprite(new SpriteContents(image), 0, 1, 0, 1);
        var quads = new BakedQuad[6];
        for (var face : Direction.values()) {
            quads[face.ordinal()] = cubeFace(face, sprite);
        }
        return new BakedModel() {
            @Override
            public List<BakedQuad> getQuads(BlockState s, Direction side, RandomSource random, ModelData data, RenderType type) {
                // Each cube face is culled by its own side; nothing sits in the null-side list.
                return side == null || state.m_60795_() ? List.of() : List.of(quads[side.ordinal()]);
            }

            @Override
            public TextureAtlasSprite getParticleIcon(ModelData data) { return sprite; }
        };
    }

    /** A full-cube face, its corners in order around the edge. */
    private static BakedQuad cubeFace(Direction face, TextureAtlasSprite sprite) {
        int[][] corners = switch (face) {
            case DOWN -> new int[][]{{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}};
            case UP -> new int[][]{{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}};
            case NORTH -> new int[][]{{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}};
            case SOUTH -> new int[][]{{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}};
            case WEST -> new int[][]{{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}};
            case EAST -> new int[][]{{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}};
        };
        // Corner i takes UV corner (u0,v0), (u0,v1), (u1,v1), (u1,v0): the corners above are listed
        // so this lays the texture as the vanilla cube model does (e.g. north: u runs -x, v runs -y).
        var data = new int[32];
        for (var i = 0; i < 4; i++) {
            int[] vertex = {Float.floatToRawIntBits(corners[i][0]), Float.floatToRawIntBits(corners[i][1]),
                    Float.floatToRawIntBits(corners[i][2]), -1,
                    Float.floatToRawIntBits(i < 2 ? sprite.m_118409_() : sprite.m_118410_()),
                    Float.floatToRawIntBits(i == 1 || i == 2 ? sprite.m_118412_() : sprite.m_118411_()), 0, 0};
            System.arraycopy(vertex, 0, data, i * 8, 8);
        }
        return new BakedQuad(data, -1, face, sprite);
    }
}
