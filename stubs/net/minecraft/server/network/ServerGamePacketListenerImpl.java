// Stand-in for Minecraft's server-side connection: hands each packet to the player's client.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ServerGamePacketListenerImpl {
    private final Consumer<Packet> client;
    private final boolean modded;

    /** A modded client has every channel the mod registered; any other client has none. */
    public ServerGamePacketListenerImpl(Consumer<Packet> client, boolean modded) {
        this.client = client;
        this.modded = modded;
    }

    public void send(Packet packet) {
        client.accept(packet);
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return modded && PayloadRegistrar.isRegistered(type);
    }
}
