/*
 * Draws the community project board and the new-project form, and turns clicks into Action packets
 * sent to the server. The creating flag selects the mode: init builds either the form, or the
 * filter, the scrolling BoardList of CardEntry rows and the buttons. Server replies arrive through
 * update, which replaces the page and then either patches rows in place or refills the list.
 * Scroll position, typed job text and form drafts are kept in fields so they survive
 * rebuildWidgets and resize, both of which recreate the widgets. A pending flag holds back most
 * further requests until the next update arrives.
 */
package com.raldaro.communityprojects.client;

import com.raldaro.communityprojects.CommunityData;
import com.raldaro.communityprojects.CommunityNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CommunityScreen extends Screen {
    private static final int TEXT = 0xFFF4EBDD;
    private static final int MUTED = 0xFFA8BAC3;
    private static final int TEAL = 0xFF35C4B6;

    /**
     * Holds the latest complete page from the server. It is replaced as a whole in update, or
     * emptied when the view switches into or out of the archive.
     */
    private CommunityNetwork.Page page;
    private String notice;
    /**
     * Holds one of the CycleButton values. Only "Archived" changes what the server sends; "Open"
     * and "Completed" filter the current page locally.
     */
    private String filter = "All projects";
    private BoardList list;
    private boolean creating, pending, worldExpanded;
    /**
     * Together with confirmAction, holds the armed two-click confirmation. A value of -1 and an
     * empty action mean nothing is armed.
     */
    private int confirmId = -1;
    private String confirmAction = "";
    /**
     * Maps project id to the job text typed for it. It is saved before rows are rebuilt so that a
     * new CardEntry shows the typed text instead of the server's role.
     */
    private final Map<Integer, String> jobs = new HashMap<>();
    private String draftTitle = "", draftDescription = "";
    private String draftX = "0", draftY = "64", draftZ = "0";
    private EditBox titleBox, descriptionBox, xBox, yBox, zBox;
    private int left, contentWidth, formY;
    private double scroll;

    public CommunityScreen(CommunityNetwork.Page page, String notice) {
        super(Component.literal("Community Projects"));
        this.page = page;
        this.notice = notice;
    }

    @Override
    protected void init() {
        // Caps the content width at 680 and centres it. For example, a 500-wide window gives
        // contentWidth 480 and left 10.
        contentWidth = Math.min(680, width - 20);
        left = (width - contentWidth) / 2;
        if (creating) {
            buildForm();
            return;
        }

        addRenderableWidget(Button.builder(Component.literal("New project"), button -> {
            // Records whether the archive was showing before the filter resets, so the check on
            // the refresh below still works.
            boolean wasArchive = filter.equals("Archived");
            filter = "All projects";
            creating = true;
            var me = minecraft.player;
            // Prefills the draft coordinates from the player's block position only in the
            // Overworld, which matches the form's only world choice. Otherwise they fall back to
            // 0, 64, 0.
            if (me != null && me.level().dimension() == Level.OVERWORLD) {
                BlockPos place = me.blockPosition();
                draftX = Integer.toString(place.getX());
                draftY = Integer.toString(place.getY());
                draftZ = Integer.toString(place.getZ());
            } else {
                draftX = "0";
                draftY = "64";
                draftZ = "0";
            }
            // Leaving the archive needs a new non-archived page, because the filter is now "All
            // projects" and request sends the archive flag as false.
            if (wasArchive) request("refresh", 0, "");
            // Saves the scroll before rebuilding so the list returns to the same place after the
            // form closes.
            scroll = list.getScrollAmount();
            rebuildWidgets();
        }).bounds(left + contentWidth - 112, 12, 112, 20).build());

        List<String> values = page.operator()
                ? List.of("All projects", "Open", "Completed", "Archived")
                : List.of("All projects", "Open", "Completed");
        // If operator rights were lost, the stored filter may no longer be one of the values, so
        // it falls back to the first value.
        if (!values.contains(filter)) filter = "All projects";
        addRenderableWidget(CycleButton.builder(Component::literal).withValues(values).withInitialValue(filter)
                .displayOnlyValue()
                .create(left, 39, 134, 20, Component.literal("Show"), (ignored, value) -> {
                    // Only crossing the Archived boundary needs the server. For example, "Open" to
                    // "Completed" just rebuilds the list, while "Open" to "Archived" empties the
                    // page and asks for a refresh.
                    boolean changedScope = filter.equals("Archived") != value.equals("Archived");
                    filter = value;
                    scroll = 0;
                    if (changedScope) {
                        // Empties the page while the refresh is outstanding, so the list never
                        // shows cards from the other scope.
                        page = new CommunityNetwork.Page(page.operator(), List.of());
                        request("refresh", 0, "");
                    }
                    rebuildWidgets();
                }));

        // The list starts at y 64 and fills the height minus 92, but is never shorter than 60. For
        // example, a height of 300 gives a 208-high list.
        list = addRenderableWidget(new BoardList(minecraft, contentWidth, Math.max(60, height - 92), 64));
        list.setX(left);
        fillList();
        // Restores the saved scroll only after fillList has added the rows, because the scroll
        // amount depends on how many rows there are.
        list.setScrollAmount(scroll);
        addRenderableWidget(Button.builder(Component.literal("Close"), button -> onClose())
                .bounds(left + contentWidth - 64, height - 25, 64, 20).build());
    }

    private void fillList() {
        list.clear();
        for (CommunityNetwork.Card card : page.projects()) {
            // "All projects" and "Archived" keep every card the page holds. "Open" and "Completed"
            // skip cards with any other status.
            if ((filter.equals("Open") && !card.status().equals("OPEN"))
                    || (filter.equals("Completed") && !card.status().equals("COMPLETED"))) continue;
            list.add(new CardEntry(card));
        }
    }

    /**
     * Applies a server reply. An empty message keeps the previous notice, and any reply clears
     * pending.
     */
    public void update(CommunityNetwork.Page update, String message) {
        pending = false;
        if (!message.isEmpty()) notice = message;
        boolean changed = !page.equals(update);
        page = update;
        // A player who is no longer an operator cannot stay in the archive view, so the filter
        // resets and the list must be rebuilt.
        if (!page.operator() && filter.equals("Archived")) {
            filter = "All projects";
            changed = true;
        }
        // While the form is open, only a "Project created." reply closes it and clears the draft.
        // Any other reply leaves the draft as it is.
        if (creating) {
            if (message.equals("Project created.")) {
                creating = false;
                draftTitle = "";
                draftDescription = "";
                scroll = 0;
                rebuildWidgets();
            }
            return;
        }
        if (changed) {
            scroll = list.getScrollAmount();
            rememberJobs();
            // If the filtered cards keep the same ids in the same order, for example [3, 7] before
            // and after, each row is patched in place so its widgets and focus survive. Any added,
            // removed or reordered card triggers a full refill instead.
            List<Integer> old = list.children().stream().map(row -> row.card.id()).toList();
            // Applies the same status filter as fillList, so the id lists compare like with like.
            List<CommunityNetwork.Card> fresh = update.projects().stream()
                    .filter(card -> !filter.equals("Open") || card.status().equals("OPEN"))
                    .filter(card -> !filter.equals("Completed") || card.status().equals("COMPLETED"))
                    .toList();
            if (old.equals(fresh.stream().map(CommunityNetwork.Card::id).toList())) {
                for (int i = 0; i < fresh.size(); i++) list.children().get(i).update(fresh.get(i));
            } else {
                fillList();
                list.setScrollAmount(scroll);
            }
        }
    }

    private void rememberJobs() {
        // The list is null before the first init has run.
        if (list == null) return;
        for (CardEntry row : list.children()) {
            if (row.job != null) jobs.put(row.card.id(), row.job.getValue());
        }
    }

    /**
     * Only one request may be in flight; "close" is always sent and never marks the screen
     * pending, because the screen is going away. A "refresh" for a new scope is always sent too,
     * since a pending reply still carries the old one.
     */
    private void request(String kind, int id, String text) {
        if (pending && !kind.equals("close") && !kind.equals("refresh")) return;
        // Saves typed job text before sending, because the reply may rebuild every row.
        rememberJobs();
        // "close" never sets pending, because no reply is expected on this screen.
        pending = !kind.equals("close");
        // Only the kind, id, text and archive flag vary here. The description and coordinates are
        // always empty and zero.
        PacketDistributor.sendToServer(new CommunityNetwork.Action(
                kind, id, text, "", 0, 0, 0, filter.equals("Archived")));
    }

    @Override
    public void onClose() {
        // Notifies the server before the screen is removed.
        request("close", 0, "");
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private EditBox field(int x, int y, int w, int max, String label, String value) {
        EditBox field = new EditBox(font, x, y, w, 20, Component.literal(label));
        field.setMaxLength(max);
        field.setValue(value);
        return addRenderableWidget(field);
    }

    private void captureForm() {
        // All five boxes are assigned together in buildForm, so checking titleBox alone shows
        // whether the form has been built.
        if (titleBox == null) return;
        draftTitle = titleBox.getValue();
        draftDescription = descriptionBox.getValue();
        draftX = xBox.getValue();
        draftY = yBox.getValue();
        draftZ = zBox.getValue();
    }

    private void buildForm() {
        // Centres the 204-high form block but keeps it at least at y 34. For example, a height of
        // 300 gives formY 48.
        formY = Math.max(34, (height - 204) / 2);
        int x = left + 12, w = contentWidth - 24;
        titleBox = field(x, formY + 18, w, 80, "Project title", draftTitle);
        descriptionBox = field(x, formY + 60, w, 400, "Description", draftDescription);
        descriptionBox.setTooltip(Tooltip.create(Component.literal("Describe the goal and the help you need. Up to 400 characters.")));

        addRenderableWidget(Button.builder(Component.literal("World: Overworld ▾"), button -> {
            captureForm();
            worldExpanded = !worldExpanded;
            rebuildWidgets();
        }).bounds(x, formY + 96, w, 20).build());

        // Splits the width into three cells with two 8-pixel gaps. For example, w 656 gives cells
        // 213 wide.
        int cell = (w - 16) / 3;
        xBox = field(x, formY + 138, cell, 10, "X coordinate", draftX);
        yBox = field(x + cell + 8, formY + 138, cell, 10, "Y coordinate", draftY);
        zBox = field(x + (cell + 8) * 2, formY + 138, cell, 10, "Z coordinate", draftZ);
        // The filter accepts partial input such as "" or "-" while the player types. create
        // rejects these when it parses them.
        for (EditBox box : List.of(xBox, yBox, zBox)) box.setFilter(text -> text.matches("-?[0-9]*"));

        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> {
            captureForm();
            creating = false;
            worldExpanded = false;
            rebuildWidgets();
        }).bounds(x, formY + 174, 72, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Create project"), button -> create())
                .bounds(x + w - 116, formY + 174, 116, 20).build());
        // When expanded, an Overworld option sits at formY + 116, between the world button and the
        // coordinate boxes, and render hides the X/Y/Z labels that would overlap it.
        if (worldExpanded) {
            addRenderableWidget(Button.builder(Component.literal("✓ Overworld"), button -> {
                captureForm();
                worldExpanded = false;
                rebuildWidgets();
            }).bounds(x, formY + 116, w, 20).build());
        }
        setInitialFocus(titleBox);
    }

    private void create() {
        if (pending) return;
        captureForm();
        try {
            // The coordinates are parsed before the blank check, so "-" in any box reports the
            // number message even when the title is also empty.
            int x = Integer.parseInt(draftX), y = Integer.parseInt(draftY), z = Integer.parseInt(draftZ);
            if (draftTitle.isBlank() || draftDescription.isBlank()) {
                notice = "Add a project title and description.";
                return;
            }
            // Stays pending until update runs. The form closes only on the "Project created."
            // message.
            pending = true;
            PacketDistributor.sendToServer(new CommunityNetwork.Action("create", 0, draftTitle, draftDescription, x, y, z, false));
        } catch (NumberFormatException error) {
            notice = "Enter a whole number for X, Y and Z.";
        }
    }

    @Override
    public void resize(Minecraft minecraft, int width, int height) {
        // Resizing rebuilds every widget, so the form draft, or the scroll and job text, must be
        // saved first.
        if (creating) captureForm();
        else if (list != null) {
            scroll = list.getScrollAmount();
            rememberJobs();
        }
        super.resize(minecraft, width, height);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xF217212B);
        // Draws a panel behind the form that matches the 204-high block used by buildForm.
        if (creating) g.fill(left, formY - 6, left + contentWidth, formY + 204, 0xFF22313C);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!creating) {
            // Clears every hover area each frame. Only rows drawn this frame set theirs again, so
            // rows scrolled out of view cannot show a tooltip.
            for (CardEntry row : list.children()) row.hoverArea = null;
        }
        super.render(g, mouseX, mouseY, partialTick);
        g.drawString(font, creating ? "New community project" : "Community Projects", left, 14, TEAL, false);
        if (creating) {
            g.drawString(font, "Project title", left + 12, formY + 5, TEXT, false);
            g.drawString(font, "Description", left + 12, formY + 47, TEXT, false);
            // This equals buildForm's (w - 16) / 3 because w is contentWidth - 24. So left + 20 +
            // cell lands on the Y box and left + 28 + 2·cell lands on the Z box.
            int cell = (contentWidth - 40) / 3;
            if (!worldExpanded) {
                g.drawString(font, "X", left + 12, formY + 125, MUTED, false);
                g.drawString(font, "Y", left + 20 + cell, formY + 125, MUTED, false);
                g.drawString(font, "Z", left + 28 + cell * 2, formY + 125, MUTED, false);
            }
        } else {
            g.drawString(font, "Choose a goal. Vote. Pick a job. Build together.", left, 28, MUTED, false);
            String count = list.children().size() + " projects · scroll to browse";
            // The count is cut to fit the space to the right of the 134-wide filter button.
            g.drawString(font, font.plainSubstrByWidth(count, contentWidth - 146), left + 142, 45, MUTED, false);
        }

        if (!creating && list.children().isEmpty()) {
            // The "create the first" hint appears only when the page is truly empty and the
            // archive is not being viewed.
            g.drawCenteredString(font, page.projects().isEmpty() && !filter.equals("Archived")
                    ? "No projects yet. Create the first shared goal." : "No projects in this view.", width / 2, 86, MUTED);
        }
        String feedback = pending ? "Saving…" : notice;
        if (!feedback.isEmpty()) {
            // In list mode the text width leaves 76 pixels for the 64-wide Close button on the
            // same row.
            g.drawString(font, font.plainSubstrByWidth(feedback, contentWidth - (creating ? 0 : 76)), left,
                    height - (creating ? 10 : 19), TEXT, false);
        }

        // Tooltips appear only inside the list's vertical bounds, and the first row whose area
        // contains the mouse wins.
        if (!creating && mouseY >= list.getY() && mouseY < list.getBottom()) {
            for (CardEntry row : list.children()) {
                if (row.hoverArea == null || mouseX < row.hoverArea.left() || mouseX >= row.hoverArea.right()
                        || mouseY < row.hoverArea.top() || mouseY >= row.hoverArea.bottom()) continue;
                g.renderTooltip(font, font.split(Component.literal(row.card.description() + "\n\nTeam: "
                        + (row.card.team().isEmpty() ? "No volunteers yet" : row.card.team())),
                        Math.min(contentWidth - 12, 360)), mouseX, mouseY);
                break;
            }
        }
    }

    private void confirm(String action, int id) {
        // The first click on an action arms it and shows a warning. A second click on the same
        // action and project sends it. Clicking a different project or action re-arms instead.
        if (confirmId == id && confirmAction.equals(action)) {
            request(action, id, "");
            confirmId = -1;
            confirmAction = "";
        } else {
            confirmId = id;
            confirmAction = action;
            notice = action.equals("delete")
                    ? "Click again to delete. The archive is visible only to operators."
                    : "Click again to mark this project complete.";
        }
    }

    private class BoardList extends ContainerObjectSelectionList<CardEntry> {
        BoardList(Minecraft minecraft, int width, int height, int y) {
            // Rows are 176 high, and each card draws 170 of them, leaving a gap between cards.
            super(minecraft, width, height, y, 176);
            centerListVertically = false;
        }

        void add(CardEntry entry) {
            addEntry(entry);
        }

        void clear() {
            clearEntries();
        }

        @Override
        public int getRowWidth() {
            // Narrows rows by 14 so they stay clear of the scrollbar drawn 6 pixels from the right
            // edge.
            return getWidth() - 14;
        }

        @Override
        protected int getScrollbarPosition() {
            return getRight() - 6;
        }

        @Override
        protected void renderListBackground(GuiGraphics graphics) {}

        @Override
        protected void renderListSeparators(GuiGraphics graphics) {}
    }

    private class CardEntry extends ContainerObjectSelectionList.Entry<CardEntry> {
        private CommunityNetwork.Card card;
        private final List<AbstractWidget> widgets = new ArrayList<>();
        private EditBox job;
        /**
         * Only open cards get vote, job, join and leave controls, and complete also needs manage.
         * Delete needs manage and any status other than CANCELLED.
         */
        private Button vote, join, leave, complete, delete;
        private ScreenRectangle hoverArea;

        CardEntry(CommunityNetwork.Card card) {
            this.card = card;
            if (card.status().equals("OPEN")) {
                vote = add(Button.builder(Component.literal("Vote"), button ->
                        request(this.card.voted() ? "unvote" : "vote", card.id(), "")).bounds(0, 0, 94, 20).build());
                job = add(new EditBox(font, 0, 0, 100, 20, Component.literal("Your job for " + card.title())));
                job.setMaxLength(80);
                job.setHint(Component.literal("Your job, e.g. Builder"));
                // Typed but unsent job text takes priority over the role the server reports.
                job.setValue(jobs.getOrDefault(card.id(), card.role()));
                join = add(Button.builder(Component.literal("Volunteer"), button -> {
                    // A blank job is refused locally, and focus moves to the job field.
                    if (job.getValue().isBlank()) {
                        notice = "Enter the job you would like to do.";
                        setFocused(job);
                        return;
                    }
                    request("volunteer", card.id(), job.getValue());
                }).bounds(0, 0, 86, 20).build());
                leave = add(Button.builder(Component.literal("Leave"), button -> request("leave", card.id(), ""))
                        .bounds(0, 0, 48, 20).build());
                if (card.manage()) complete = add(Button.builder(Component.literal("Complete"), button -> confirm("complete", card.id()))
                        .bounds(0, 0, 110, 20).build());
            }
            if (card.manage() && !card.status().equals("CANCELLED")) delete = add(Button.builder(Component.literal("Delete"),
                    button -> confirm("delete", card.id())).bounds(0, 0, 110, 20).build());
        }

        private <T extends AbstractWidget> T add(T widget) {
            widgets.add(widget);
            return widget;
        }

        void update(CommunityNetwork.Card next) {
            // A change in status or manage changes which controls exist, so a new entry replaces
            // this one in the list instead of being patched.
            boolean sameControls = next.status().equals(card.status()) && next.manage() == card.manage();
            if (!sameControls) {
                widgets.clear();
                job = null;
                vote = join = leave = complete = delete = null;
                CardEntry replacement = new CardEntry(next);
                widgets.addAll(replacement.widgets);
                int index = list.children().indexOf(this);
                if (index >= 0) list.children().set(index, replacement);
                return;
            }
            // Follows the server's new role only if the player has not edited the field away from
            // the old role.
            if (job != null && job.getValue().equals(card.role())) job.setValue(next.role());
            card = next;
        }

        @Override
        public List<? extends GuiEventListener> children() {
            return widgets;
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return widgets;
        }

        @Override
        public void render(GuiGraphics g, int index, int y, int x, int w, int h, int mouseX, int mouseY, boolean hovered, float partialTick) {
            g.fill(x, y, x + w, y + 170, 0xFF22313C);
            g.fill(x, y, x + 3, y + 170, card.status().equals("OPEN") ? TEAL : 0xFF697D88);
            int tx = x + 10, tw = w - 20;
            String status = card.status().equals("OPEN") ? "Open"
                    : card.status().equals("COMPLETED") ? "Completed" : "Archived · operators only";
            g.drawString(font, font.plainSubstrByWidth("#" + card.id() + " " + card.title(), tw), tx, y + 8, TEXT, false);
            g.drawString(font, font.plainSubstrByWidth("By " + card.owner() + " · " + status + " · "
                    + card.votes() + " votes", tw), tx, y + 21, MUTED, false);
            List<FormattedCharSequence> lines = font.split(Component.literal(card.description().isEmpty()
                    ? "No description yet." : card.description()), tw);
            // Shows at most four description lines. A six-line description shows four and then the
            // hover hint at y + 76.
            for (int i = 0; i < Math.min(4, lines.size()); i++) {
                g.drawString(font, lines.get(i), tx, y + 36 + i * 10, TEXT, false);
            }
            if (lines.size() > 4) g.drawString(font, "… hover for the full plan", tx, y + 76, MUTED, false);
            // The hover area covers the description block, from y + 34 to y + 112.
            hoverArea = new ScreenRectangle(tx, y + 34, tw, 78);

            CommunityData.Location place = card.location();
            // Cards with no stored location get a fixed label instead of coordinates.
            String location = place == null ? "Location not set (older project)"
                    : "Overworld: " + place.x() + ", " + place.y() + ", " + place.z();
            g.drawString(font, location, tx, y + 89, MUTED, false);
            String team = card.volunteers() + " volunteers" + (card.team().isEmpty()
                    ? " · Be the first to help" : " · " + card.team());
            g.drawString(font, font.plainSubstrByWidth(team, tw), tx, y + 103, MUTED, false);

            if (job != null) {
                vote.setMessage(Component.literal(card.voted() ? "Voted ✓" : "Vote (" + card.votes() + ")"));
                vote.setPosition(tx, y + 120);
                vote.setWidth(72);
                job.setPosition(tx + 78, y + 120);
                // The job field fills the space between the vote and volunteer buttons, with a
                // minimum width of 36. For example, tw 640 gives 422.
                job.setWidth(Math.max(36, tw - 218));
                join.setPosition(tx + tw - 134, y + 120);
                join.setWidth(82);
                join.setMessage(Component.literal(card.role().isEmpty() ? "Volunteer" : "Save job"));
                leave.setPosition(tx + tw - 48, y + 120);
                // Leave is enabled only when the player already holds a role on this card.
                leave.active = !pending && !card.role().isEmpty();
                vote.active = join.active = !pending;
                if (complete != null) {
                    complete.setPosition(tx, y + 146);
                    complete.setMessage(Component.literal(confirmId == card.id() && confirmAction.equals("complete")
                            ? "Confirm complete?" : "Complete"));
                    complete.active = !pending;
                } else {
                    // Without a complete button, a hint line takes the slot where it would have
                    // been.
                    g.drawString(font, "Hold TAB to see the leading community goal.", tx, y + 151, MUTED, false);
                }
            }
            if (delete != null) {
                // Delete sits at the row start, or 116 pixels to the right when a complete button
                // is present.
                delete.setPosition(complete == null ? tx : tx + 116, y + 146);
                delete.setMessage(Component.literal(confirmId == card.id() && confirmAction.equals("delete")
                        ? "Confirm delete?" : "Delete"));
                delete.active = !pending;
            }
            // Widgets are positioned each frame before drawing, so they follow the row as the list
            // scrolls.
            for (AbstractWidget widget : widgets) widget.render(g, mouseX, mouseY, partialTick);
        }
    }
}
