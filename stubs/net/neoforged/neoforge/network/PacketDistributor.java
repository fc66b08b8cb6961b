// Stand-in for NeoForge's PacketDistributor: sends payloads through their codecs to a player's client, or from
// the single-player client to its server.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(new ClientboundCustomPayloadPacket(PayloadRegistrar.transmit(payload)));
    }

    /** The server's handler gets a context whose player is the client's player on the server. */
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        // Works only in single player: the integrated server's handler runs at once instead of
        // going over the connection.
        ServerPlayer sender = client.getSingleplayerServer().getPlayerList().getPlayer(client.player.getUUID());
        PayloadRegistrar.handle(PayloadRegistrar.transmit(payload), () -> sender);
    }
}
