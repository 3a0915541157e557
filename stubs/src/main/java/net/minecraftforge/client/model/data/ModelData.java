// Stand-in for Forge 47's ModelData, written for this mod's calls.
package net.minecraftforge.client.model.data;

/** Extra per-block data for models; the stand-in's models use none. */
public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}
