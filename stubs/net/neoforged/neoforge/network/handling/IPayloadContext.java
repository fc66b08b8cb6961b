// Stand-in for NeoForge's IPayloadContext: on the server the sender, on the client the client's own player.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface IPayloadContext {
    /**
     * Only the player; NeoForge's context offers more.
     */
    Player player();
}
