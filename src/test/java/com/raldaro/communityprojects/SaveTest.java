/*
 * Checks how CommunityData keeps the board and project locations in the world's saved data. A
 * restart is made by stopping the world and opening a new one on the same folder. Load is also
 * called directly on tags built from JSON.
 */
package com.raldaro.communityprojects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import example.SinglePlayerWorld;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

/** The board and its locations in the overworld's data storage, across a server stop and start. */
class SaveTest extends WorldTest {
    /**
     * A valid saved board: schema 1, one open project #1 and nextId 2.
     */
    private static final String BOARD = "{\"schema\":1,\"nextId\":2,\"projects\":[{\"id\":1,\"title\":\"Castle\",\"description\":\"\","
            + "\"owner\":{\"id\":\"00000000-0000-0001-0000-000000000001\",\"name\":\"Steve\"},\"status\":\"OPEN\",\"createdAt\":0,"
            + "\"votes\":[],\"volunteers\":[],\"requests\":[]}]}";

    private static CompoundTag tag(String json) {
        return CompoundTag.fromJson(JsonParser.parseString(json).getAsJsonObject());
    }

    private String saved() {
        var data = CommunityData.get(world.server);
        // Joins the board JSON with #1's location, so one comparison covers both parts of the
        // save.
        return CommunityNetwork.JSON.toJson(data.board().snapshot()) + data.location(1);
    }

    @Test
    void theBoardAndItsLocationsComeBackAfterARestart() {
        var steve = world.server.getPlayerList().getPlayers().getFirst();
        // Creating from Steve's client sets a location, and -64 is the lowest allowed height. This
        // project becomes #1, and Alex's proposal becomes #2.
        PayloadRegistrar.handle(new CommunityNetwork.Action("create", 0, "Moat", "Dig it", 5, -64, 7, false), () -> steve);
        world.run("Alex: /communityprojects propose Castle walls");
        world.run("Alex: /communityprojects describe 2 Stone towers");
        world.run("/communityprojects volunteer 2 Builder");
        world.run("/communityprojects vote 2");
        world.run("Alex: /communityprojects help 2 more stone");
        String before = saved();
        world.stop();

        world = new SinglePlayerWorld(folder, shown::add);
        assertEquals(before, saved());
        assertEquals(new CommunityData.Location(5, -64, 7), CommunityData.get(world.server).location(1));
        // The third chat line of the view is the saved description.
        assertEquals("Steve: [Community] Stone towers", chat("Steve", "/communityprojects view 2").get(2));
    }

    @Test
    void anUnreadableSaveDisablesTheCommandsAndIsWrittenBackAsItWas() throws IOException {
        // The world is stopped first, so the hand-written file is what the next start reads.
        world.stop();
        // The board is not valid JSON, while the location entry is well formed, and extra is one
        // more key.
        String save = "{\"board\":\"{not json\",\"locations\":{\"schema\":1,\"4\":[1,2,3]},\"extra\":7}";
        Path file = folder.resolve("data/communityprojects.dat");
        Files.createDirectories(file.getParent());
        Files.writeString(file, save);

        world = new SinglePlayerWorld(folder, shown::add);
        // Players are told through the tab list header.
        assertTrue(shown.contains("Steve's tab list:\n  COMMUNITY PROJECT\n  Community board unavailable\n  Ask an operator to check the saved project data"));
        assertEquals(List.of("Steve ✗ [Community] Project data could not be read. Ask an operator to check the server log and restore a backup."),
                chat("Steve", "/communityprojects propose Castle"));
        // Saving gives back the file's exact JSON, including the broken board and the extra key.
        assertEquals(save, CommunityData.get(world.server).save(new CompoundTag(), null).toJson().toString());
    }

    @Test
    void locationsForUnknownIdsOrOfAnotherSchemaAreUnreadable() {
        // Each of these is refused: a location for #2 when the board only has #1, another schema,
        // and two coordinates instead of three. The locations text labels the failing case.
        for (String locations : List.of("{\"schema\":1,\"2\":[1,2,3]}", "{\"schema\":2}", "{\"schema\":1,\"1\":[1,2]}")) {
            var tag = tag("{\"locations\":" + locations + "}");
            tag.putString("board", BOARD);
            assertThrows(IllegalArgumentException.class, () -> CommunityData.load(tag, null).board(), locations);
        }
        var tag = tag("{\"locations\":{\"schema\":1,\"1\":[1,2,3]}}");
        tag.putString("board", BOARD);
        assertEquals(new CommunityData.Location(1, 2, 3), CommunityData.load(tag, null).location(1));
    }
}
