/*
 * Persists the project board and per-project map locations in the overworld's saved data, as a
 * JSON string under "board" and a versioned compound under "locations". If restoring throws, load
 * keeps the raw tag and leaves an empty board. After that, board() throws so callers cannot act on
 * the empty data, and save writes the kept tag back. Location reads and writes go through board()
 * first, so they fail the same way.
 */
package com.raldaro.communityprojects;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class CommunityData extends SavedData {
    private static final Gson GSON = new GsonBuilder().create();
    /**
     * Uses the constructor when no file exists yet and load when one does.
     */
    private static final SavedData.Factory<CommunityData> FACTORY =
            new SavedData.Factory<>(CommunityData::new, CommunityData::load);

    private CommunityBoard board = new CommunityBoard();
    /**
     * Set only by a failed load; while it is non-null, board() refuses access.
     */
    private String unreadableJson;
    /**
     * A copy of the whole tag from a failed load, which save writes out in place of the current
     * state.
     */
    private CompoundTag unreadableTag;
    private final Map<Integer, Location> locations = new LinkedHashMap<>();

    public record Location(int x, int y, int z) {
        public Location {
            // The long casts keep Math.abs exact. For x = Integer.MIN_VALUE, the int result would
            // stay negative and pass, while as a long it is 2147483648 and is rejected.
            if (Math.abs((long) x) > 29_999_984L
                    || Math.abs((long) z) > 29_999_984L
                    || y < -2048 || y > 2047) {
                throw new IllegalArgumentException("Location is outside the supported world bounds.");
            }
        }
    }


    /**
     * Returns null when no location is stored for the id. The board lookup runs first for its
     * effect alone, so whatever it throws surfaces before the map is read.
     */
    public Location location(int id) {
        board().get(id);
        return locations.get(id);
    }

    public void setLocation(int id, Location location) {
        board().get(id);
        locations.put(id, Objects.requireNonNull(location));
        setDirty();
    }


    public static CommunityData get(MinecraftServer server) {
        // Loads or creates a single instance, named by the mod id, in the overworld's storage, so
        // every dimension shares one board.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, CommunityProjects.MOD_ID);
    }

    public CommunityBoard board() {
        if (unreadableJson != null) {
            throw new IllegalArgumentException(
                    "Project data could not be read. Ask an operator to check the server log and restore a backup.");
        }
        return board;
    }

    static CommunityData load(CompoundTag tag, HolderLookup.Provider registries) {
        var data = new CommunityData();
        String json = tag.getString("board");
        try {
            // The try covers both the board and the locations, so a single bad location entry
            // marks the whole save unreadable.
            data.board = CommunityBoard.restore(GSON.fromJson(json, CommunityBoard.Snapshot.class));
            if (tag.contains("locations")) {
                var saved = tag.getCompound("locations");
                if (saved.getInt("schema") != 1) {
                    throw new IllegalArgumentException("Unsupported location data version.");
                }
                for (String key : saved.getAllKeys()) {
                    if (key.equals("schema")) {
                        continue;
                    }
                    // Every key other than "schema" must be a decimal id. A non-numeric key throws
                    // NumberFormatException, which the catch below also handles.
                    int id = Integer.parseInt(key);
                    data.board.get(id);
                    var xyz = saved.getIntArray(key);
                    if (xyz.length != 3) {
                        throw new IllegalArgumentException("Invalid project location.");
                    }
                    data.locations.put(id, new Location(xyz[0], xyz[1], xyz[2]));
                }
            }
        } catch (RuntimeException error) {
            data.unreadableJson = json;
            data.unreadableTag = tag.copy();
            CommunityProjects.LOGGER.error(
                    "Cannot read communityprojects.dat. Project commands are disabled to preserve the saved data.",
                    error);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // merge copies each key of the kept tag into the output, so the file keeps the contents it
        // was loaded with.
        if (unreadableTag != null) {
            /* Do not overwrite an unreadable save with a fresh empty board. */
            return tag.merge(unreadableTag.copy());
        }
        tag.putString("board", unreadableJson != null ? unreadableJson : GSON.toJson(board.snapshot()));
        var saved = new CompoundTag();
        saved.putInt("schema", 1);
        // Each id becomes a string key holding [x, y, z], the layout that load reads back.
        locations.forEach((id, location) -> saved.putIntArray(
                id.toString(), new int[] {location.x(), location.y(), location.z()}));
        tag.put("locations", saved);
        return tag;
    }
}
