// Stand-in for Minecraft's CommandSourceStack: who runs a command, their permission level and where replies go.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final String textName;
    private final int permissionLevel;

    /** The player is null for the console. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player, String textName, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.textName = textName;
        this.permissionLevel = permissionLevel;
    }

    public ServerPlayer getPlayer() { return player; }
    public MinecraftServer getServer() { return server; }
    public String getTextName() { return textName; }
    public boolean hasPermission(int level) { return permissionLevel >= level; }

    /**
     * This stub ignores broadcastToAdmins, while Minecraft, when it is true, also passes the
     * message on to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        reply(message.get());
    }

    public void sendFailure(Component message) {
        reply(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    private void reply(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else server.sendSystemMessage(message);
    }
}
