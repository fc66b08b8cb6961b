/*
 * Tests CommunityBoard alone, without a server. Every call takes the current time in milliseconds,
 * so cooldowns are tested by picking timestamps instead of waiting. Each refusal is the message of
 * an IllegalArgumentException, compared word for word.
 */
package com.raldaro.communityprojects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The limits, cooldowns and text rules that the commands and the board screen rest on. */
class BoardRulesTest {
    private final CommunityBoard board = new CommunityBoard();

    /**
     * Equal numbers give the same actor, and a new number gives a player with no limits used up.
     */
    private static CommunityBoard.Actor player(int number) {
        return new CommunityBoard.Actor(new UUID(1, number), "Player" + number);
    }

    private static String refusal(Runnable action) {
        return assertThrows(IllegalArgumentException.class, action::run).getMessage();
    }

    @Test
    void proposalLimitsComeInOrderAndARefusalStartsNoCooldown() {
        // These proposals are a full minute apart, clear of the proposal cooldown, so only the
        // three-open-projects limit can refuse the fourth.
        for (int i = 0; i < 3; i++) board.propose(player(0), "Project " + i, i * 60_000L);
        assertEquals("You already have three open projects. Finish one first.", refusal(() -> board.propose(player(0), "Fourth", 180_000)));
        board.finish(1, player(0), false, CommunityBoard.Status.COMPLETED);
        // This is accepted 1 ms after the refusal once #1 is completed, so the refused attempt
        // started no cooldown.
        board.propose(player(0), "Fourth", 180_001);

        for (int i = 1; board.list(false).size() < CommunityBoard.MAX_OPEN; i++) board.propose(player(i), "Open", 0);
        assertEquals("The board is full. Finish some projects first.", refusal(() -> board.propose(player(999), "One more", 0)));
    }

    @Test
    void theArchiveHoldsAtMost4096Projects() {
        // Cancelling each project at once keeps the open limit out of the way, and project ids
        // start at 1.
        for (int i = 0; i < CommunityBoard.MAX_HISTORY; i++) {
            board.propose(player(i), "Project", 0);
            board.finish(i + 1, player(i), false, CommunityBoard.Status.CANCELLED);
        }
        assertEquals("The project archive is full. Contact an operator.", refusal(() -> board.propose(player(-1), "Late", 0)));
    }

    @Test
    void cooldownsRoundTheWaitUpToWholeSecondsAndEnd() {
        board.propose(player(0), "Castle", 0);
        board.volunteer(1, player(1), "Builder", 0);
        // The volunteer cooldown is 15 s, so 2.5 s remain at 12 500 ms and round up to 3.
        assertEquals("Wait 3 seconds before volunteering again.", refusal(() -> board.volunteer(1, player(1), "Miner", 12_500)));
        board.volunteer(1, player(1), "Miner", 15_000);
        assertEquals("Miner", board.get(1).volunteers().getFirst().role());

        board.askForHelp(1, player(1), "stone", 0);
        // Help waits 30 s, so 17.5 s remain and round up to 18; at 59 999 ms one millisecond of
        // proposal cooldown still shows as 1 second.
        assertEquals("Wait 18 seconds before asking for help again.", refusal(() -> board.askForHelp(1, player(1), "sand", 12_500)));
        assertEquals("Wait 1 seconds before proposing another project.", refusal(() -> board.propose(player(0), "Moat", 59_999)));
    }

    @Test
    void onlyTheNewestTenHelpRequestsAreKept() {
        board.propose(player(0), "Castle", 0);
        // Different players asking at the same moment avoid the help cooldown, and request 1 is
        // the one dropped.
        for (int i = 1; i <= 11; i++) board.askForHelp(1, player(i), "request " + i, 0);
        assertEquals(10, board.get(1).requests().size());
        assertEquals("request 2", board.get(1).requests().getFirst().message());
    }

    @Test
    void textMustBeOneTrimmedLineWithinItsLength() {
        // Spaces are trimmed, so a title of spaces only is empty and fails the length rule, not
        // the one-line rule.
        assertEquals("Castle", board.propose(player(0), "  Castle ", 0).title());
        assertEquals("Project title must be one line of text.", refusal(() -> board.propose(player(1), "Castle\nwalls", 0)));
        assertEquals("Project title must contain 1 to 80 characters.", refusal(() -> board.propose(player(1), "   ", 0)));
        assertEquals("Description must contain 1 to 400 characters.", refusal(() -> board.describe(1, player(0), false, "x".repeat(401))));
        assertEquals("Role must contain 1 to 80 characters.", refusal(() -> board.volunteer(1, player(1), "", 0)));
    }

    @Test
    void closingChecksTheEndingAndArchivingWorksOnce() {
        board.propose(player(0), "Castle", 0);
        // The ending is checked before the id: project 9 does not exist, yet this is the refusal
        // given.
        assertEquals("Choose completed or cancelled.", refusal(() -> board.finish(9, player(0), false, CommunityBoard.Status.OPEN)));
        board.finish(1, player(0), false, CommunityBoard.Status.COMPLETED);
        assertEquals("That project is already closed.", refusal(() -> board.vote(1, player(1))));
        board.archive(1, player(0), false);
        assertEquals("That project is already archived.", refusal(() -> board.archive(1, player(0), false)));
    }
}
