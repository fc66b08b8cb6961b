// Stand-in for Minecraft's ServerPlayer: a player on the server with a permission level, a connection to their
// client and the tab-list header and footer last sent to it.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private final int permissionLevel;
    private Component tabListHeader = Component.empty();
    private Component tabListFooter = Component.empty();

    public ServerPlayer(MinecraftServer server, GameProfile gameProfile, int permissionLevel,
            ServerGamePacketListenerImpl connection) {
        super(server.overworld(), gameProfile);
        this.server = server;
        // Fixed here, while Minecraft's reads it from the operator list.
        this.permissionLevel = permissionLevel;
        this.connection = connection;
    }

    public MinecraftServer getServer() { return server; }
    public boolean hasPermissions(int level) { return permissionLevel >= level; }
    public Component getTabListHeader() { return tabListHeader; }
    public Component getTabListFooter() { return tabListFooter; }

    /** Sends the header to the client only when it differs from the one it has. */
    public void setTabListHeader(Component header) {
        if (header.equals(tabListHeader)) return;
        tabListHeader = header;
        connection.send(new ClientboundTabListPacket(tabListHeader, tabListFooter));
    }

    @Override
    public void sendSystemMessage(Component message) {
        connection.send(new ClientboundSystemChatPacket(message, false));
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, getGameProfile().getName(), permissionLevel);
    }
}
