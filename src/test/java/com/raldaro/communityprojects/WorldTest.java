package com.raldaro.communityprojects;

import example.SinglePlayerWorld;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the example's world in a new folder for each test, with Steve logged in, and keeps what clients show. */
abstract class WorldTest {
    @TempDir
    Path folder;
    final List<String> shown = new ArrayList<>();
    SinglePlayerWorld world;

    @BeforeEach
    void start() {
        // Every line any client shows lands in shown; chat filters it per player.
        world = new SinglePlayerWorld(folder, shown::add);
    }

    @AfterEach
    void stop() {
        world.stop();
    }

    /** Runs the example's input lines; returns the chat lines the named player's client showed meanwhile. */
    List<String> chat(String name, String... lines) {
        // Cleared first, so only lines shown during this call are returned.
        shown.clear();
        for (String line : lines) world.run(line);
        // A player's chat lines start "Name: " and their failures "Name ✗ ".
        return shown.stream().filter(line -> line.startsWith(name + ": ") || line.startsWith(name + " ✗ ")).toList();
    }

    /** Types a command at the server console; returns its replies, failures marked with ✗. */
    List<String> console(String command) {
        List<String> replies = new ArrayList<>();
        // Collects replies as plain text instead of sending them anywhere; level 4 lets it run any
        // command.
        var console = new CommandSourceStack(world.server, null, "Server", 4) {
            @Override
            public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
                replies.add(message.get().getString());
            }

            @Override
            public void sendFailure(Component message) {
                replies.add("✗ " + message.getString());
            }
        };
        world.server.getCommands().performPrefixedCommand(console, command);
        return replies;
    }
}
