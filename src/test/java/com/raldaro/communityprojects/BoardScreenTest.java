/*
 * Drives Steve's board screen through the example world: chat lines run commands, and button
 * presses and text entries call the screen's own widgets. What the screen shows is read back with
 * SinglePlayerWorld.screenText. Wrapping CommunityNetwork.clientReceiver records each State
 * Steve's client gets. Other players' clients are logins whose packets go into a list, so tests
 * can check what the server sends and when it stops sending.
 */
package com.raldaro.communityprojects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.SinglePlayerWorld;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The board screen on Steve's client, and the packets between it and the server. */
class BoardScreenTest extends WorldTest {
    private final List<CommunityNetwork.State> received = new ArrayList<>();
    /**
     * This is the receiver from before the test. The wrapper forwards to it so the screen keeps
     * updating, and it is put back after each test so wrappers on the static field do not stack
     * up.
     */
    private Consumer<CommunityNetwork.State> client;

    @BeforeEach
    void watchSteveClient() {
        client = CommunityNetwork.clientReceiver;
        CommunityNetwork.clientReceiver = state -> {
            received.add(state);
            client.accept(state);
        };
    }

    @AfterEach
    void restoreSteveClient() {
        CommunityNetwork.clientReceiver = client;
    }

    /** Every widget on the screen, cards' widgets included, with the labels of the last drawing. */
    private static List<AbstractWidget> widgets() {
        // Rendering first brings labels such as the vote count up to date. Card widgets sit in the
        // rows of the card list and are added after the list itself; with no screen open this
        // throws.
        SinglePlayerWorld.screenText();
        List<AbstractWidget> widgets = new ArrayList<>();
        for (AbstractWidget widget : Minecraft.getInstance().screen.children()) {
            widgets.add(widget);
            if (widget instanceof ContainerObjectSelectionList<?> list) {
                list.children().forEach(row -> row.children().forEach(child -> widgets.add((AbstractWidget) child)));
            }
        }
        return widgets;
    }

    private static void press(String label) {
        // Picks the first button with exactly that label, in widget order, and runs onPress
        // directly with no mouse event.
        widgets().stream().filter(widget -> widget instanceof Button && widget.getMessage().getString().equals(label))
                .map(Button.class::cast).findFirst().orElseThrow(() -> new AssertionError("No button " + label)).onPress();
    }

    private static List<EditBox> boxes() {
        return widgets().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
    }

    private static boolean shows(String text) {
        return SinglePlayerWorld.screenText().contains(text);
    }

    @Test
    void theBoardOpensWithItsCardsAndFollowsOtherPlayersChanges() {
        world.run("/communityprojects propose Castle walls");
        world.run("/communityprojects");
        assertTrue(shows("#1 Castle walls\nBy Steve · Open · 0 votes"));
        // Alex's vote from chat updates Steve's open screen without any action on Steve's side.
        world.run("Alex: /communityprojects vote 1");
        assertTrue(shows("By Steve · Open · 1 votes"));
    }

    @Test
    void theNewProjectFormChecksItsFieldsAndClosesOnceCreated() {
        world.run("/communityprojects");
        press("New project");
        var form = boxes();
        // Title and description start empty, and X, Y and Z come from Steve's position: 120, 70,
        // -45.
        assertEquals(List.of("", "", "120", "70", "-45"), form.stream().map(EditBox::getValue).toList());
        // A failed create keeps the form open, so the same boxes are reused. Each press reports
        // one problem, in this order: text, then numbers, then height.
        press("Create project");
        assertTrue(shows("Add a project title and description."));
        form.get(0).setValue("Castle walls");
        form.get(1).setValue("Stone towers");
        form.get(2).setValue("-");
        press("Create project");
        assertTrue(shows("Enter a whole number for X, Y and Z."));
        form.get(2).setValue("120");
        form.get(3).setValue("320");
        press("Create project");
        assertTrue(shows("Y must be between -64 and 319."));
        form.get(3).setValue("319");
        press("Create project");
        assertTrue(shows("Project created."));
        assertTrue(shows("#1 Castle walls\nBy Steve · Open · 0 votes\nStone towers"));
        assertTrue(shows("Overworld: 120, 319, -45"));
        assertEquals(new CommunityData.Location(120, 319, -45), CommunityData.get(world.server).location(1));
    }

    @Test
    void cardButtonsChangeTheBoardAndCompleteAndDeleteAskTwice() {
        world.run("Alex: /communityprojects propose Castle walls");
        world.run("Bea: /communityprojects propose Moat");
        world.run("/communityprojects");
        // Both cards show Vote (0), and the vote lands on the first, #1's, as #1 later shows 1
        // votes.
        press("Vote (0)");
        assertTrue(shows("[Voted ✓]"));
        press("Volunteer");
        assertTrue(shows("Enter the job you would like to do."));
        boxes().getFirst().setValue("Builder");
        press("Volunteer");
        assertTrue(shows("Your job has been saved."));
        assertTrue(shows("1 volunteers · Steve: Builder"));
        press("Leave");
        assertTrue(shows("You left the team."));

        // Complete and Delete act only on a second press; after the first, #1 is still OPEN.
        press("Complete");
        assertTrue(shows("Click again to mark this project complete."));
        assertEquals(CommunityBoard.Status.OPEN, CommunityData.get(world.server).board().get(1).status());
        press("Confirm complete?");
        assertTrue(shows("By Alex · Completed · 1 votes"));
        press("Delete");
        assertTrue(shows("Click again to delete. The archive is visible only to operators."));
        press("Confirm delete?");
        // With #1 completed, the first Delete belongs to #2, which becomes CANCELLED and leaves
        // the shown cards.
        assertEquals(CommunityBoard.Status.CANCELLED, CommunityData.get(world.server).board().get(2).status());
        assertTrue(shows("Project deleted. Its archive is visible only to operators."));
        assertFalse(shows("#2 Moat"));
    }

    @Test
    void moreThanEightCardsComeInBatchesAndAMissingBatchDropsTheRefresh() {
        // Nine players make one project each, so none hits a personal limit. Opening the board
        // then sends batch 0 and batch 1, and only the second is marked last.
        for (int i = 1; i <= 9; i++) world.run("P" + i + ": /communityprojects propose Project " + i);
        world.run("/communityprojects");
        assertEquals(List.of(0, 1), received.stream().map(CommunityNetwork.State::batch).toList());
        assertTrue(received.getLast().last() && !received.getFirst().last());
        assertTrue(shows("#9 Project 9"));

        press("Close");
        assertNull(Minecraft.getInstance().screen);
        // Batch 0 followed by batch 2, with batch 1 missing, must not open the screen: the client
        // drops the broken refresh instead of showing part of it.
        CommunityNetwork.clientReceiver.accept(received.get(0));
        CommunityNetwork.clientReceiver.accept(new CommunityNetwork.State(2, true, true, received.get(1).json(), ""));
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void theArchiveIsShownToOperatorsOnly() {
        world.run("/communityprojects propose Castle walls");
        world.run("Alex: /communityprojects propose Moat");
        world.run("/communityprojects cancel 1");
        world.run("/communityprojects");
        // After these presses Steve, an operator, sees cancelled #1 marked as archived.
        press("All projects");
        press("Open");
        press("Completed");
        assertTrue(shows("#1 Castle walls\nBy Steve · Archived · operators only"));

        List<Packet> packets = new ArrayList<>();
        var bob = world.login("Bob", 0, true, packets::add);
        // Bob has the mod but is not an operator. His refresh is handled as if his client sent it,
        // and the reply, his last packet, lists only #2.
        PayloadRegistrar.handle(new CommunityNetwork.Action("refresh", 0, "", "", 0, 0, 0, true), () -> bob);
        var bobsBoard = (CommunityNetwork.State) ((ClientboundCustomPayloadPacket) packets.getLast()).payload();
        assertEquals(List.of(2), CommunityNetwork.JSON.fromJson(bobsBoard.json(), CommunityNetwork.Page.class).projects()
                .stream().map(CommunityNetwork.Card::id).toList());
    }

    @Test
    void closingTheBoardOrLoggingOutStopsTheRefreshes() {
        world.run("/communityprojects propose Castle walls");
        List<Packet> packets = new ArrayList<>();
        var bob = world.login("Bob", 0, true, packets::add);
        // Bob opens the board by command, Steve opens and closes his, and then Bob logs out.
        world.server.getCommands().performPrefixedCommand(bob.createCommandSourceStack(), "/communityprojects");
        world.run("/communityprojects");
        press("Close");
        int steveGot = received.size();
        int bobGot = packets.size();
        world.server.getPlayerList().remove(bob);
        world.run("Alex: /communityprojects vote 1");
        // Alex's vote reaches neither of them: a closed board and a logged-out player get no more
        // refreshes.
        assertEquals(steveGot, received.size());
        assertEquals(bobGot, packets.size());
    }
}
