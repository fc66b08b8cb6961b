/*
 * Mod entry point: the constructor registers handlers on the NeoForge game event bus for command
 * registration and for player events. Joining players get a chat invitation with a clickable board
 * button. Joining, respawning and changing dimension each push a forced tab-list header update to
 * that player. Logging out removes the player from the open-board viewers.
 */
package com.raldaro.communityprojects;

import com.mojang.logging.LogUtils;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.slf4j.Logger;

@Mod(CommunityProjects.MOD_ID)
public final class CommunityProjects {
    public static final String MOD_ID = "communityprojects";
    public static final Logger LOGGER = LogUtils.getLogger();

    public CommunityProjects() {
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
        NeoForge.EVENT_BUS.addListener(this::playerJoined);
        NeoForge.EVENT_BUS.addListener(this::playerRespawned);
        NeoForge.EVENT_BUS.addListener(this::playerChangedDimension);
        NeoForge.EVENT_BUS.addListener(this::playerLeft);
        LOGGER.info("Community Projects 0.4.1 loaded");
    }

    private void registerCommands(RegisterCommandsEvent event) {
        CommunityCommands.register(event.getDispatcher());
    }

    private void playerJoined(PlayerEvent.PlayerLoggedInEvent event) {
        event.getEntity().sendSystemMessage(CommunityCommands.message("Find a shared goal or ask for help: ")
                .append(CommunityCommands.button("[Community board]", "/communityprojects", false)));
        if (event.getEntity() instanceof ServerPlayer player) {
            CommunityTabDisplay.updatePlayer(player);
        }
    }

    /**
     * Forced updates resend the header even when it has not changed.
     */
    private void playerRespawned(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CommunityTabDisplay.updatePlayer(player);
        }
    }

    private void playerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CommunityTabDisplay.updatePlayer(player);
        }
    }

    private void playerLeft(PlayerEvent.PlayerLoggedOutEvent event) {
        // Takes the player out of the viewers that receive board refreshes.
        CommunityNetwork.forget(event.getEntity().getUUID());
    }
}
