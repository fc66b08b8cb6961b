// Stand-in for NeoForge's PacketDistributor: sends payloads through their codecs to a player's client, or from
// the single-player client to its server.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (CustomPacketPayload each : all(payload, payloads)) {
            player.connection.send(new ClientboundCustomPayloadPacket(PayloadRegistrar.transmit(each)));
        }
    }

    /** The server's handler gets a context whose player is the client's player on the server. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft client = Minecraft.getInstance();
        ServerPlayer sender = client.getSingleplayerServer().getPlayerList().getPlayer(client.player.getUUID());
        for (CustomPacketPayload each : all(payload, payloads)) {
            PayloadRegistrar.handle(PayloadRegistrar.transmit(each), () -> sender);
        }
    }

    private static List<CustomPacketPayload> all(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        var all = new ArrayList<>(List.of(payload));
        all.addAll(List.of(payloads));
        return all;
    }
}
