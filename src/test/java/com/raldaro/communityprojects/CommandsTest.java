/*
 * Runs the /communityprojects commands through the example world and compares the exact lines
 * shown. They are run as Steve, an operator with the mod, as players who have neither, and from
 * the console. As used here, chat runs a line and returns what the named player was shown, with ✗
 * marking failures, and console does the same for the server console. Commands follow each other
 * with almost no time in between, so a second action of the same kind meets nearly all of its
 * cooldown.
 */
package com.raldaro.communityprojects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.suggestion.Suggestion;
import com.raldaro.communityprojects.client.CommunityScreen;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.neoforged.fml.common.Mod;

import org.junit.jupiter.api.Test;

/** The chat commands, typed as the example's players and console type them. */
class CommandsTest extends WorldTest {
    @Test
    void modLoadsAndGreetsJoiningPlayersWithTheBoardButton() throws IOException {
        // The mod id in the @Mod annotation must match the one in neoforge.mods.toml.
        assertEquals("communityprojects", CommunityProjects.class.getAnnotation(Mod.class).value());
        String toml = new String(getClass().getResourceAsStream("/META-INF/neoforge.mods.toml").readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(toml.contains("modId=\"communityprojects\""));
        List<Packet> packets = new ArrayList<>();
        // The greeting is the first packet a joining player gets, and its last part is a button
        // that runs /communityprojects when clicked.
        world.login("Bob", 0, false, packets::add);
        var greeting = ((ClientboundSystemChatPacket) packets.getFirst()).content();
        assertEquals("[Community] Find a shared goal or ask for help: [Community board]", greeting.getString());
        assertEquals(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/communityprojects"),
                greeting.getSiblings().getLast().getStyle().clickEvent());
    }

    @Test
    void boardCommandOpensTheScreenForModdedClientsAndInstructsTheRest() {
        world.run("/communityprojects");
        assertInstanceOf(CommunityScreen.class, Minecraft.getInstance().screen);
        // Alex is logged in on first use, so his greeting comes first and the board reply is the
        // second line. Without the mod, he gets a chat button rather than a screen.
        assertEquals("Alex: [Community] Build something together. [Open board]", chat("Alex", "Alex: /communityprojects").get(1));
        assertEquals(6, chat("Alex", "Alex: /communityprojects help").size());
        assertEquals("[Community] Build something together. [Open board]", console("/communityprojects").getFirst());
    }

    @Test
    void proposeBroadcastsAndRefusesRepeatsAndBadTitles() {
        world.login("Alex", 0, false);
        // Alex logs in first so that he is present to see the broadcast of Steve's proposal.
        assertEquals(List.of("Alex: [Community] Steve proposed #1 Castle walls"), chat("Alex", "/communityprojects propose Castle walls"));
        // Proposing again at once leaves almost the whole minute, which rounds up to 60 seconds.
        assertEquals(List.of("Steve ✗ [Community] Wait 60 seconds before proposing another project."),
                chat("Steve", "/communityprojects propose Moat"));
        // 81 characters is one over the limit.
        assertEquals(List.of("Alex ✗ [Community] Project title must contain 1 to 80 characters."),
                chat("Alex", "Alex: /communityprojects propose " + "x".repeat(81)));
        // A missing title is refused by the command parser itself, so the line has no [Community]
        // prefix.
        assertEquals(List.of("Alex ✗ Unknown or incomplete command"), chat("Alex", "Alex: /communityprojects propose"));
    }

    @Test
    void listPagesOpenProjectsByVotesAndHistoryHidesCancelledOnesFromPlayers() {
        // Nine players make one project each, and Alex's vote puts #9 first. Eight projects fit on
        // a page: #9, then #1 to #7 with ties in id order, which leaves #8 for page 2.
        for (int i = 1; i <= 9; i++) world.run("P" + i + ": /communityprojects propose Project " + i);
        world.run("Alex: /communityprojects vote 9");
        var first = chat("Steve", "/communityprojects list");
        assertEquals(10, first.size());
        assertEquals("Steve: [Community] Community projects, most votes first (1/2)", first.get(0));
        assertEquals("Steve: [Community] #9 Project 9 | 1 votes | 0 volunteers | by P9", first.get(1));
        assertEquals("Steve: [Community] #1 Project 1 | 0 votes | 0 volunteers | by P1", first.get(2));
        assertEquals("Steve: [Community] #8 Project 8 | 0 votes | 0 volunteers | by P8", chat("Steve", "/communityprojects list 2").get(1));
        assertEquals(List.of("Steve ✗ [Community] That page does not exist. There are 2 pages."), chat("Steve", "/communityprojects list 3"));

        // Steve, an operator, sees both closed projects, #2 before #1; substring(19) cuts the
        // 19-character prefix "Steve: [Community] ".
        world.run("/communityprojects cancel 1");
        world.run("/communityprojects complete 2");
        assertEquals(List.of("#2 Project 2 | 0 votes | 0 volunteers | COMPLETED", "#1 Project 1 | 0 votes | 0 volunteers | CANCELLED"),
                chat("Steve", "/communityprojects history").subList(1, 3).stream().map(line -> line.substring(19)).toList());
        // Alex sees only the completed project, and he cannot even view the cancelled one.
        assertEquals("Alex: [Community] #2 Project 2 | 0 votes | 0 volunteers | COMPLETED", chat("Alex", "Alex: /communityprojects history").get(1));
        assertEquals(List.of("Alex ✗ [Community] That project is not available."), chat("Alex", "Alex: /communityprojects view 1"));
    }

    @Test
    void viewShowsPlanTeamAndTheLastFiveHelpRequests() {
        world.run("/communityprojects propose Castle walls");
        world.run("/communityprojects describe 1 Stone towers");
        world.run("/communityprojects volunteer 1 Builder");
        for (int i = 1; i <= 6; i++) world.run("P" + i + ": /communityprojects help 1 need " + i);
        world.login("Alex", 0, false);
        // substring(18) cuts "Alex: [Community] ". The view ends with the newest five help
        // requests, so P1's, the oldest of six, is left out, followed by a line of buttons.
        var view = chat("Alex", "Alex: /communityprojects view 1").stream().map(line -> line.substring(18)).toList();
        assertEquals(List.of("#1 Castle walls [OPEN]", "Proposed by Steve | 0 votes", "Stone towers", "Steve - Builder",
                "Help wanted by P2: need 2", "Help wanted by P3: need 3", "Help wanted by P4: need 4",
                "Help wanted by P5: need 5", "Help wanted by P6: need 6", "[Vote] [Volunteer] [Ask for help]"), view);
        // Only project #1 exists.
        assertEquals(List.of("Alex ✗ [Community] There is no project #7."), chat("Alex", "Alex: /communityprojects view 7"));
    }

    @Test
    void voteAndUnvoteArePlayersOnlyAndNotRepeated() {
        world.run("/communityprojects propose Castle walls");
        world.login("Alex", 0, false);
        assertEquals(List.of("Alex: [Community] You voted for #1 Castle walls. Votes: 1"), chat("Alex", "Alex: /communityprojects vote 1"));
        assertEquals(List.of("Alex ✗ [Community] You already voted for this project. Use /communityprojects unvote 1."),
                chat("Alex", "Alex: /communityprojects vote 1"));
        assertEquals(List.of("Alex: [Community] You withdrew your vote for #1 Castle walls"), chat("Alex", "Alex: /communityprojects unvote 1"));
        assertEquals(List.of("Alex ✗ [Community] You have not voted for this project."), chat("Alex", "Alex: /communityprojects unvote 1"));
        // Id 0 fails the integer argument's minimum of 1 before any mod code runs.
        assertEquals(List.of("Alex ✗ Integer must not be less than 1, found 0"), chat("Alex", "Alex: /communityprojects vote 0"));
        // The console has no player to vote with, so it is refused.
        assertEquals(List.of("✗ [Community] Run this command as a player in game."), console("/communityprojects vote 1"));
    }

    @Test
    void volunteerKeepsOneRoleWithACooldownAndLeaveNeedsARole() {
        world.run("/communityprojects propose Castle walls");
        assertEquals(List.of("Steve: [Community] Steve volunteered as Builder for #1 Castle walls"),
                chat("Steve", "/communityprojects volunteer 1 Builder"));
        // The role is trimmed to Builder and refused as a repeat rather than by the cooldown, so
        // the repeat check comes first.
        assertEquals(List.of("Steve ✗ [Community] You already volunteered for that role."), chat("Steve", "/communityprojects volunteer 1  Builder "));
        // A new role right away meets nearly all of the 15-second cooldown.
        assertEquals(List.of("Steve ✗ [Community] Wait 15 seconds before volunteering again."), chat("Steve", "/communityprojects volunteer 1 Miner"));
        // Leaving is not held up by the volunteer cooldown.
        assertEquals(List.of("Steve: [Community] You left the volunteer team for #1 Castle walls"), chat("Steve", "/communityprojects leave 1"));
        assertEquals(List.of("Steve ✗ [Community] You are not volunteering for this project."), chat("Steve", "/communityprojects leave 1"));
    }

    @Test
    void describeCompleteAndCancelAreForTheCreatorOrAnOperator() {
        world.run("Alex: /communityprojects propose Castle walls");
        world.run("Bea: /communityprojects propose Moat");
        assertEquals(List.of("Bea ✗ [Community] Only the project creator or an operator can do that."),
                chat("Bea", "Bea: /communityprojects describe 1 Towers"));
        assertEquals(List.of("Alex: [Community] Updated the description for #1 Castle walls"), chat("Alex", "Alex: /communityprojects describe 1 Towers"));
        assertEquals(List.of("Bea ✗ [Community] Only the project creator or an operator can do that."), chat("Bea", "Bea: /communityprojects complete 1"));
        // Bea may cancel her own #2, and the broadcast reaches Alex too.
        assertEquals(List.of("Alex: [Community] Bea cancelled #2 Moat"), chat("Alex", "Bea: /communityprojects cancel 2"));

        // Nine different volunteers avoid the cooldown. The completion message thanks the first
        // eight by name and counts the rest, 9 − 8 = 1 others, and the console acts as Server.
        for (int i = 1; i <= 9; i++) world.run("P" + i + ": /communityprojects volunteer 1 Mason");
        assertEquals(List.of("[Community] Server completed #1 Castle walls. Thanks to P1, P2, P3, P4, P5, P6, P7, P8 and 1 others!"),
                console("/communityprojects complete 1"));
        assertEquals(List.of("Alex ✗ [Community] That project is already closed."), chat("Alex", "Alex: /communityprojects cancel 1"));
    }

    @Test
    void helpRequestsAreBroadcastWithACooldown() {
        world.run("/communityprojects propose Castle walls");
        world.login("Alex", 0, false);
        // Alex's request reaches Steve, with the trailing space trimmed from the message.
        assertEquals(List.of("Steve: [Community] Alex needs help with #1 Castle walls: more stone"),
                chat("Steve", "Alex: /communityprojects help 1 more stone "));
        // A second request meets nearly all of the 30-second cooldown.
        assertEquals(List.of("Alex ✗ [Community] Wait 30 seconds before asking for help again."), chat("Alex", "Alex: /communityprojects help 1 sand"));
    }

    @Test
    void typedIdsSuggestOpenProjectsWithTheirTitles() {
        world.run("/communityprojects propose Castle walls");
        world.run("Alex: /communityprojects propose Moat");
        world.run("Bea: /communityprojects propose Farm");
        // Completing #3 removes it from the suggestions.
        world.run("/communityprojects complete 3");
        var dispatcher = world.server.getCommands().getDispatcher();
        var source = world.server.createCommandSourceStack();
        // The dispatcher takes input without the leading slash. Suggestions list the open ids,
        // each with its title as tooltip.
        var all = dispatcher.getCompletionSuggestions("communityprojects vote ", source).join().list();
        assertEquals(List.of("1", "2"), all.stream().map(Suggestion::text).toList());
        assertEquals("Castle walls", all.getFirst().tooltip().getString());
        // A typed prefix narrows them, so "2" leaves only #2.
        assertEquals(List.of("2"), dispatcher.getCompletionSuggestions("communityprojects help 2", source).join().list()
                .stream().map(Suggestion::text).toList());
    }
}
