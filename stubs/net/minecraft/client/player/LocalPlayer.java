// Stand-in for Minecraft's LocalPlayer: the client's own player and where it stands.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    private final BlockPos position;

    public LocalPlayer(Level level, GameProfile gameProfile, BlockPos position) {
        super(level, gameProfile);
        // Fixed for good here, while Minecraft's player moves.
        this.position = position;
    }

    public BlockPos blockPosition() { return position; }
}
