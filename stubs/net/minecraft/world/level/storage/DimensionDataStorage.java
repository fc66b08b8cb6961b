// Stand-in for Minecraft's DimensionDataStorage: one SavedData per name, each in its own file of the world folder.
package net.minecraft.world.level.storage;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};
    private final Path folder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    /** Loads the named data through the factory's loader when its file exists, else makes it new. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, key -> {
            Path file = file(key);
            if (!Files.exists(file)) return factory.constructor().get();
            try {
                return factory.deserializer().apply(
                        CompoundTag.fromJson(JsonParser.parseString(Files.readString(file)).getAsJsonObject()), REGISTRIES);
            } catch (IOException error) {
                throw new UncheckedIOException(error);
            }
        });
    }

    /** Writes every dirty SavedData to its file. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            try {
                Files.createDirectories(folder);
                Files.writeString(file(name), data.save(new CompoundTag(), REGISTRIES).toJson().toString());
            } catch (IOException error) {
                // A failed write throws and skips the rest, while Minecraft's logs it and goes on.
                throw new UncheckedIOException(error);
            }
            data.setDirty(false);
        });
    }

    private Path file(String name) {
        return folder.resolve(name + ".dat");
    }
}
