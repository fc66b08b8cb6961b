// Stand-in for Minecraft's server: an overworld with build height -64 to 319, its players, its commands and its
// console. It runs no game.
package net.minecraft.server;

import com.mojang.logging.LogUtils;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.slf4j.Logger;

public class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();

    public MinecraftServer(Path worldFolder) {
        overworld = new ServerLevel(Level.OVERWORLD, -64, 320, new DimensionDataStorage(worldFolder.resolve("data")));
    }

    public ServerLevel overworld() { return overworld; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }

    /** The console: named "Server", permission level 4, replies go to the log. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, "Server", 4);
    }

    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }

    /** Stops as the game does: every player logs out, then the changed world data is saved. */
    public void stop() {
        // Only the overworld's saved data is written, not player or chunk data.
        List.copyOf(playerList.getPlayers()).forEach(playerList::remove);
        overworld.getDataStorage().save();
    }
}
