/*
 * Registers the /communityprojects command tree with Brigadier and turns each subcommand into
 * calls on the CommunityBoard that CommunityData holds for the server. Subcommands that change the
 * board go through change, which applies the board action, marks the data dirty, refreshes the tab
 * display and the network view, then broadcasts or replies. Read-only subcommands (list, view and
 * the instructions) only format chat lines. Every executor that reads or changes the board runs
 * inside safely, which turns IllegalArgumentException into a red failure message. Caller identity
 * comes from actor, which can stand in a fixed server actor for permission-level-2 sources that
 * are not players.
 */
package com.raldaro.communityprojects;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

public final class CommunityCommands {
    /**
     * Rows shown per page by list.
     */
    private static final int PAGE_SIZE = 8;
    /**
     * A single fixed identity shared by every non-player operator source, so they share one
     * per-player project limit and one set of cooldowns.
     */
    private static final CommunityBoard.Actor CONSOLE = new CommunityBoard.Actor(new UUID(0, 0), "Server");

    private CommunityCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("communityprojects")
                .executes(context -> safely(context.getSource(), () -> {
                    ServerPlayer player = context.getSource().getPlayer();
                    // Players get the board opened through CommunityNetwork; if that returns
                    // false, or the source is not a player, the text instructions are shown.
                    return player != null && CommunityNetwork.open(player) ? 1 : instructions(context.getSource());
                }));
        // Brigadier merges literal nodes with the same name, so this "help" and the "help <id>
        // <request>" branch below share one node.
        root.then(Commands.literal("help").executes(context -> instructions(context.getSource())));
        root.then(listCommand("list", false));
        root.then(listCommand("history", true));
        root.then(Commands.literal("view").then(projectArgument().executes(context ->
                safely(context.getSource(), () -> view(context.getSource(), IntegerArgumentType.getInteger(context, "id"))))));
        // actor is called with playerRequired false, so an operator console can propose a project
        // owned by CONSOLE.
        root.then(Commands.literal("propose")
                .then(Commands.argument("title", StringArgumentType.greedyString()).executes(context -> {
                    CommandSourceStack source = context.getSource();
                    String title = StringArgumentType.getString(context, "title");
                    return safely(source, () -> change(source,
                            board -> board.propose(actor(source, false), title, now()),
                            project -> message(source.getTextName() + " proposed ").append(projectLink(project)), true));
                })));
        // Player-only; only the voter is told, and the reply shows the new vote count.
        root.then(onProject("vote", (source, id, ignored) -> change(source,
                board -> board.vote(id, actor(source, true)),
                project -> message("You voted for ").append(projectLink(project))
                        .append(". Votes: " + project.votes().size()), false)));
        root.then(onProject("unvote", (source, id, ignored) -> change(source,
                board -> board.unvote(id, actor(source, true)),
                project -> message("You withdrew your vote for ").append(projectLink(project)), false)));
        // The role is stripped in the message to match what Volunteer stores.
        root.then(onProject("volunteer", "role", (source, id, role) -> change(source,
                board -> board.volunteer(id, actor(source, true), role, now()),
                project -> message(source.getTextName() + " volunteered as " + role.strip()
                        + " for ").append(projectLink(project)), true)));
        root.then(onProject("leave", (source, id, ignored) -> change(source,
                board -> board.leave(id, actor(source, true)),
                project -> message("You left the volunteer team for ").append(projectLink(project)), false)));
        // Permission level 2 is passed to the board as the operator flag, which lets operators
        // edit projects they do not own.
        root.then(onProject("describe", "description", (source, id, description) -> change(source,
                board -> board.describe(id, actor(source, false), source.hasPermission(2), description),
                project -> message("Updated the description for ").append(projectLink(project)), false)));
        // The trailing executes applies to the "help" literal, so "help" with no id prints the
        // instructions.
        root.then(onProject("help", "request", (source, id, request) -> change(source,
                board -> board.askForHelp(id, actor(source, true), request, now()),
                project -> message(source.getTextName() + " needs help with ")
                        .append(projectLink(project)).append(": " + request.strip()), true))
                .executes(context -> instructions(context.getSource())));
        // The broadcast ends with thanks, which names the volunteers.
        root.then(onProject("complete", (source, id, ignored) -> change(source,
                board -> board.finish(id, actor(source, false), source.hasPermission(2),
                        CommunityBoard.Status.COMPLETED),
                project -> message(source.getTextName() + " completed ").append(projectLink(project))
                        .append(thanks(project)), true)));
        root.then(onProject("cancel", (source, id, ignored) -> change(source,
                board -> board.finish(id, actor(source, false), source.hasPermission(2),
                        CommunityBoard.Status.CANCELLED),
                project -> message(source.getTextName() + " cancelled ").append(projectLink(project)), true)));
        dispatcher.register(root);
    }

    /**
     * Without a page argument the first page is shown; the argument itself must be at least 1.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> listCommand(String name, boolean history) {
        return Commands.literal(name)
                .executes(context -> safely(context.getSource(), () -> list(context.getSource(), history, 1)))
                .then(Commands.argument("page", IntegerArgumentType.integer(1))
                        .executes(context -> safely(context.getSource(), () ->
                                list(context.getSource(), history, IntegerArgumentType.getInteger(context, "page")))));
    }

    /**
     * Suggests only OPEN project ids that start with what has been typed, each with its title as a
     * tooltip; typing "1" offers 1, 10, 12 and so on. A failed board lookup just yields no
     * suggestions.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, Integer> projectArgument() {
        return Commands.argument("id", IntegerArgumentType.integer(1)).suggests((context, builder) -> {
            try {
                for (CommunityBoard.Project project : CommunityData.get(context.getSource().getServer()).board().list(false)) {
                    String id = Integer.toString(project.id());
                    if (id.startsWith(builder.getRemaining())) builder.suggest(id, Component.literal(project.title()));
                }
            } catch (IllegalArgumentException ignored) {}
            return builder.buildFuture();
        });
    }

    /**
     * For subcommands with no text argument the action receives null as its value.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> onProject(String name, ProjectAction action) {
        return Commands.literal(name).then(projectArgument()
                .executes(context -> safely(context.getSource(), () -> action.run(context.getSource(),
                        IntegerArgumentType.getInteger(context, "id"), null))));
    }

    /**
     * greedyString takes the rest of the input, spaces included.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> onProject(String name, String argument,
            ProjectAction action) {
        return Commands.literal(name).then(projectArgument()
                .then(Commands.argument(argument, StringArgumentType.greedyString())
                        .executes(context -> safely(context.getSource(), () -> action.run(context.getSource(),
                                IntegerArgumentType.getInteger(context, "id"),
                                StringArgumentType.getString(context, argument))))));
    }

    /**
     * The board action runs first; if it throws, nothing is marked dirty or refreshed and the
     * exception goes on to safely. A broadcast reaches players only, so a non-player source is
     * also sent the message directly.
     */
    private static int change(CommandSourceStack source, Function<CommunityBoard, CommunityBoard.Project> action,
            Function<CommunityBoard.Project, MutableComponent> notice,
            boolean broadcast) {
        CommunityData data = CommunityData.get(source.getServer());
        CommunityBoard.Project project = action.apply(data.board());
        data.setDirty();
        CommunityTabDisplay.updateAll(source.getServer());
        CommunityNetwork.refresh(source.getServer());
        var response = notice.apply(project);
        if (broadcast) {
            source.getServer().getPlayerList().broadcastSystemMessage(response, false);
            if (source.getPlayer() == null) reply(source, response);
        } else reply(source, response);
        return 1;
    }

    private static int instructions(CommandSourceStack source) {
        reply(source, message("Build something together. ")
                .append(button("[Open board]", "/communityprojects", false)));
        reply(source, message("/communityprojects propose <title> | "
                + "/communityprojects describe <id> <plan>"));
        reply(source, message("/communityprojects vote <id> | "
                + "/communityprojects unvote <id> | /communityprojects view <id>"));
        reply(source, message("/communityprojects volunteer <id> <role> | "
                + "/communityprojects leave <id>"));
        reply(source, message("/communityprojects help <id> <request> | "
                + "/communityprojects complete <id> | /communityprojects cancel <id>"));
        reply(source, message("Creators and operators can edit or close projects. "
                + "Completed projects stay public; cancelled archives are operator-only."));
        return 1;
    }

    /**
     * Projects the source may not see are filtered out before paging. The page count is a ceiling
     * with a floor of 1: 17 projects give (17 + 7) / 8 = 3 pages, page 3 starts at 16 and shows
     * one row, and an empty board still has page 1. The return value is the number of visible
     * projects, not the number of rows shown.
     */
    private static int list(CommandSourceStack source, boolean history, int page) {
        List<CommunityBoard.Project> projects = CommunityData.get(source.getServer()).board().list(history).stream()
                .filter(project -> CommunityNetwork.visible(project, source.hasPermission(2))).toList();
        // Page 1 is always valid, because the count never drops below 1.
        int pages = Math.max(1, (projects.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        if (page > pages) throw new IllegalArgumentException("That page does not exist. There are " + pages + " pages.");
        reply(source, message((history ? "Project history" : "Community projects, most votes first")
                + " (" + page + "/" + pages + ")"));
        if (projects.isEmpty()) reply(source, message(history ? "No closed projects yet."
                : "No projects yet. Try /communityprojects propose <title>"));
        int start = (page - 1) * PAGE_SIZE;
        for (CommunityBoard.Project project : projects.subList(start, Math.min(start + PAGE_SIZE, projects.size()))) {
            reply(source, message("").append(projectLink(project))
                    .append(" | " + project.votes().size() + " votes | "
                            + project.volunteers().size() + " volunteers | "
                            + (history ? project.status().name() : "by " + project.owner().name())));
        }
        // Previous and Next appear only where that page exists; Propose is a suggestion, so the
        // player types the title before sending.
        String command = history ? "/communityprojects history " : "/communityprojects list ";
        var pager = message("");
        if (page > 1) pager.append(button("[Previous] ", command + (page - 1), false));
        if (page < pages) pager.append(button("[Next] ", command + (page + 1), false));
        pager.append(button("[Propose a project]", "/communityprojects propose ", true));
        reply(source, pager);
        return projects.size();
    }

    /**
     * Unknown ids fail in get, while projects the source may not see fail with the same neutral
     * message as any other unavailable project.
     */
    private static int view(CommandSourceStack source, int id) {
        CommunityBoard.Project project = CommunityData.get(source.getServer()).board().get(id);
        if (!CommunityNetwork.visible(project, source.hasPermission(2))) {
            throw new IllegalArgumentException("That project is not available.");
        }
        reply(source, message("#" + id + " " + project.title() + " [" + project.status() + "]"));
        reply(source, message("Proposed by " + project.owner().name() + " | "
                + project.votes().size() + " votes"));
        reply(source, message(project.description().isEmpty()
                ? "The creator has not added a plan yet." : project.description()));
        // A location is optional; when one is present its coordinates are printed as the Overworld
        // position.
        CommunityData.Location location = CommunityData.get(source.getServer()).location(id);
        if (location != null) reply(source, message("Overworld: " + location.x() + ", "
                + location.y() + ", " + location.z()));
        if (project.volunteers().isEmpty()) reply(source, message("No volunteers yet. Pick a job and introduce yourself in chat."));
        for (CommunityBoard.Volunteer volunteer : project.volunteers()) {
            reply(source, message(volunteer.actor().name() + " - " + volunteer.role()));
        }
        // Shows at most the five newest requests: with 8 stored, 3 are skipped and requests 4 to 8
        // are printed.
        for (CommunityBoard.HelpRequest request : project.requests().stream().skip(Math.max(0, project.requests().size() - 5)).toList()) {
            reply(source, message("Help wanted by " + request.actor().name() + ": "
                    + request.message()));
        }
        // Action buttons appear only for OPEN projects, since the board rejects these actions on
        // closed ones.
        if (project.status() == CommunityBoard.Status.OPEN) {
            reply(source, message("").append(button("[Vote] ", "/communityprojects vote " + id, false))
                    .append(button("[Volunteer] ", "/communityprojects volunteer " + id + " ", true))
                    .append(button("[Ask for help]", "/communityprojects help " + id + " ", true)));
        }
        return 1;
    }

    /**
     * Names up to 8 volunteers; with 11 the text ends "and 3 others". The leading ". " follows the
     * project link in the completion broadcast.
     */
    private static String thanks(CommunityBoard.Project project) {
        List<CommunityBoard.Volunteer> volunteers = project.volunteers();
        if (volunteers.isEmpty()) return ". Thanks to everyone who helped!";
        String names = volunteers.stream().limit(8).map(v -> v.actor().name())
                .collect(Collectors.joining(", "));
        return ". Thanks to " + names
                + (volunteers.size() > 8 ? " and " + (volunteers.size() - 8) + " others" : "") + "!";
    }

    /**
     * Players act under their UUID and profile name, which Actor validates. Other sources get
     * CONSOLE only when no player is required and they have permission level 2; otherwise the
     * command fails.
     */
    private static CommunityBoard.Actor actor(CommandSourceStack source, boolean playerRequired) {
        ServerPlayer player = source.getPlayer();
        if (player != null) return new CommunityBoard.Actor(player.getUUID(), player.getGameProfile().getName());
        if (!playerRequired && source.hasPermission(2)) return CONSOLE;
        throw new IllegalArgumentException("Run this command as a player in game.");
    }

    /**
     * Only IllegalArgumentException is caught and reported, with 0 as the result; any other
     * exception goes on to Brigadier.
     */
    private static int safely(CommandSourceStack source, Supplier<Integer> operation) {
        try { return operation.get(); }
        catch (IllegalArgumentException exception) {
            source.sendFailure(message(exception.getMessage()).withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    /**
     * Wall-clock milliseconds, used for cooldowns and creation times.
     */
    private static long now() { return System.currentTimeMillis(); }
    public static MutableComponent message(String text) {
        return Component.literal("[Community] ").withStyle(ChatFormatting.AQUA)
                .append(Component.literal(text).withStyle(ChatFormatting.WHITE));
    }
    /**
     * suggest=true puts the command into the chat box for the player to finish; false runs it on
     * click. Hovering shows the command either way.
     */
    public static MutableComponent button(String label, String command,
            boolean suggest) {
        return Component.literal(label).withStyle(style -> style.withColor(ChatFormatting.GREEN)
                .withClickEvent(new ClickEvent(suggest ? ClickEvent.Action.SUGGEST_COMMAND
                        : ClickEvent.Action.RUN_COMMAND, command))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(command))));
    }

    private static MutableComponent projectLink(CommunityBoard.Project project) {
        return button("#" + project.id() + " " + project.title(),
                "/communityprojects view " + project.id(), false);
    }

    /**
     * The false flag keeps the reply from being echoed to operators.
     */
    private static void reply(CommandSourceStack source, Component component) {
        source.sendSuccess(() -> component, false);
    }

    /**
     * value is null for subcommands registered without a text argument.
     */
    @FunctionalInterface
    private interface ProjectAction {
        int run(CommandSourceStack source, int id, String value);
    }
}
