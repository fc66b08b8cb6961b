// Stand-in for Minecraft's ServerLevel: a dimension on the server, with its data storage.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage;

    public ServerLevel(ResourceKey<Level> dimension, int minBuildHeight, int maxBuildHeight, DimensionDataStorage dataStorage) {
        super(dimension, minBuildHeight, maxBuildHeight);
        this.dataStorage = dataStorage;
    }

    public DimensionDataStorage getDataStorage() { return dataStorage; }
}
