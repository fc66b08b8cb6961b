// Stand-in for NeoForge's PayloadRegistrar: keeps each payload type's codec and handler, carries a payload through
// its codec and hands it to the handler. Each of the mod's types goes one way only, so one table serves both ways.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private record Registration<T extends CustomPacketPayload>(
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> REGISTERED = new HashMap<>();

    /**
     * The version is ignored here; NeoForge checks it against the other side.
     */
    public PayloadRegistrar(String version) {}

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        REGISTERED.put(type, new Registration<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        // The direction is not recorded, unlike NeoForge, so either side may handle any registered
        // payload.
        return playToServer(type, codec, handler);
    }

    public static boolean isRegistered(CustomPacketPayload.Type<?> type) {
        return REGISTERED.containsKey(type);
    }

    /** Encodes the payload and decodes it again, as it would be on the other side of the connection. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> T transmit(T payload) {
        var codec = (StreamCodec<RegistryFriendlyByteBuf, T>) registration(payload).codec();
        var buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, payload);
        return codec.decode(buffer);
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void handle(T payload, IPayloadContext context) {
        ((IPayloadHandler<T>) registration(payload).handler()).handle(payload, context);
    }

    private static Registration<?> registration(CustomPacketPayload payload) {
        var registration = REGISTERED.get(payload.type());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        return registration;
    }
}
