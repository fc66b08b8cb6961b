/*
 * Checks the tab-list header that players receive: its text for an empty board, for a leading
 * project with its votes, volunteers and the viewer's role, and what it shows once that project is
 * completed. It also checks that respawn and dimension-change events send the same header again.
 * Packets sent to Bob's client are captured, and only the tab-list ones are kept, in the order
 * they arrived. Each test gets a fresh world from WorldTest.
 */
package com.raldaro.communityprojects;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

/** The tab-list header: the leading open project, following every change. */
class TabListTest extends WorldTest {
    /**
     * Filled by the packet sink handed to login, so it holds everything sent to Bob's client, in
     * order.
     */
    private final List<Packet> packets = new ArrayList<>();

    /**
     * Keeps only tab-list packets, in arrival order, each reduced to its header as plain text.
     */
    private List<String> headers() {
        return packets.stream().filter(ClientboundTabListPacket.class::isInstance)
                .map(packet -> ((ClientboundTabListPacket) packet).header().getString()).toList();
    }

    @Test
    void theHeaderShowsTheLeadingProjectAndTheViewersRole() {
        var bob = world.login("Bob", 0, false, packets::add);
        // Login alone sends exactly one header: the text for a board with no project.
        assertEquals(List.of("COMMUNITY PROJECT\nNo shared goal yet\nStart one: /communityprojects propose <title>"), headers());
        world.run("/communityprojects propose Castle walls");
        world.run("/communityprojects describe 1 Stone towers");
        world.run("Alex: /communityprojects propose Moat");
        world.run("Alex: /communityprojects vote 1");
        world.run("/communityprojects volunteer 1 Builder");
        // Castle walls, with Alex's one vote and one volunteer, is the project shown; Moat is not.
        assertEquals("COMMUNITY PROJECT\n#1 Castle walls\nStone towers\n1 vote  |  1 volunteer\nJoin in: /communityprojects view 1",
                headers().getLast());
        // Built directly for the server's first player, whose volunteer role adds the "Your role"
        // line; Bob's header lacks it.
        assertEquals("COMMUNITY PROJECT\n#1 Castle walls\nStone towers\n1 vote  |  1 volunteer\nYour role: Builder\nJoin in: /communityprojects view 1",
                CommunityTabDisplay.header(CommunityData.get(world.server).board(), world.server.getPlayerList().getPlayers().getFirst().getUUID()).getString());
        world.run("/communityprojects complete 1");
        // After #1 is completed, the second header line names the next project.
        assertEquals("#2 Moat", headers().getLast().split("\n")[1]);
        // The header Bob's client keeps matches the last one sent.
        assertEquals(bob.getTabListHeader().getString(), headers().getLast());
    }

    @Test
    void joinRespawnAndDimensionChangeSendAnUnchangedHeaderAgain() {
        var bob = world.login("Bob", 0, false, packets::add);
        world.run("/communityprojects propose Castle walls");
        world.run("/communityprojects");
        // Login gave the first of these two headers, as the first test shows.
        assertEquals(2, headers().size());
        // Posting the events on the bus directly stands in for an actual respawn and dimension
        // change; each sends one header.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(bob));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(bob));
        assertEquals(4, headers().size());
        // The resent header is identical, since nothing on the board changed.
        assertEquals(headers().get(1), headers().get(3));
    }
}
