/*
 * Builds the tab-list header showing the community's current lead project and pushes it to
 * players. updateAll reads the board once and sets the header for every online player;
 * updatePlayer updates a single player with a forced resend. header renders one of three things:
 * an unavailable notice when the save could not be read, a prompt when no projects exist, or the
 * first project from board.list(false) with its vote and volunteer counts and the viewer's own
 * role.
 */
package com.raldaro.communityprojects;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class CommunityTabDisplay {
    private CommunityTabDisplay() {}

    public static void updateAll(MinecraftServer server) {
        // Returns early so an empty server does not load the saved data.
        if (server.getPlayerList().getPlayers().isEmpty()) {
            return;
        }
        // One board read serves every player; only the role line differs per player.
        var board = readableBoard(server);
        for (var player : server.getPlayerList().getPlayers()) {
            apply(player, header(board, player.getUUID()), false);
        }
    }

    public static void updatePlayer(ServerPlayer player) {
        apply(player, header(readableBoard(player.getServer()), player.getUUID()), true);
    }

    private static CommunityBoard readableBoard(MinecraftServer server) {
        try {
            // board() throws on an unreadable save, and the null returned here selects the
            // unavailable header.
            return CommunityData.get(server).board();
        } catch (IllegalArgumentException unavailable) {
            return null;
        }
    }

    private static void apply(ServerPlayer player, Component header, boolean force) {
        /* On a forced update with an unchanged header, send the full tab-list frame to this player directly. */
        var previous = player.getTabListHeader();
        player.setTabListHeader(header);
        if (force && previous.equals(header)) {
            player.connection.send(new ClientboundTabListPacket(header, player.getTabListFooter()));
        }
    }


    static Component header(CommunityBoard board, UUID playerId) {
        var header = line("COMMUNITY PROJECT", ChatFormatting.GOLD, true);
        if (board == null) {
            return header.append("\n").append(line("Community board unavailable", ChatFormatting.GRAY, false))
                    .append("\n").append(line("Ask an operator to check the saved project data", ChatFormatting.DARK_GRAY, false));
        }
        var projects = board.list(false);
        if (projects.isEmpty()) {
            return header.append("\n").append(line("No shared goal yet", ChatFormatting.YELLOW, false))
                    .append("\n").append(line("Start one: /communityprojects propose <title>", ChatFormatting.GRAY, false));
        }
        // Only the first project in the list is shown.
        var goal = projects.getFirst();
        header.append("\n").append(line("#" + goal.id() + " " + shorten(goal.title(), 60), ChatFormatting.YELLOW, true));
        String plan = goal.description().isEmpty()
                ? "Work together to make it happen."
                : shorten(goal.description(), 110);
        header.append("\n").append(line(plan, ChatFormatting.GRAY, false));
        header.append("\n").append(line(count(goal.votes().size(), "vote") + "  |  "
                + count(goal.volunteers().size(), "volunteer"), ChatFormatting.AQUA, false));
        goal.volunteers().stream().filter(volunteer -> volunteer.actor().id().equals(playerId)).findFirst()
                .ifPresent(volunteer -> header.append("\n")
                        .append(line("Your role: " + shorten(volunteer.role(), 60), ChatFormatting.GREEN, false)));
        header.append("\n").append(line("Join in: /communityprojects view " + goal.id(), ChatFormatting.DARK_GRAY, false));
        return header;
    }

    private static String count(int number, String noun) {
        // 1 gives "1 vote", while 0 or 2 give "0 votes" and "2 votes".
        return number + " " + noun + (number == 1 ? "" : "s");
    }

    private static MutableComponent line(String text, ChatFormatting color, boolean bold) {
        return Component.literal(text).withStyle(style -> style.withColor(color).withBold(bold));
    }

    private static String shorten(String text, int codePoints) {
        // Counts code points so characters outside the basic plane are never split. A
        // 70-code-point title with a limit of 60 keeps its first 57 code points, strips trailing
        // whitespace and appends "...", giving at most 60.
        if (text.codePointCount(0, text.length()) <= codePoints) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, codePoints - 3)).stripTrailing() + "...";
    }
}
