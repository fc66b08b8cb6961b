/*
 * Moves the project board between server and client as two custom payloads: Action requests from
 * the client and batched State snapshots back to it. handle reads each Action and records whether
 * the sender wants the archive view. It applies board changes through apply, then refresh re-sends
 * state to every open viewer. VIEWERS holds that open-board list: open adds a player, a "close"
 * action or forget removes one, and refresh drops players no longer online. cards turns projects
 * into per-viewer Card records, which send serialises to JSON in pages of eight.
 */
package com.raldaro.communityprojects;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = CommunityProjects.MOD_ID, bus = EventBusSubscriber.Bus.MOD)
public final class CommunityNetwork {
    public static final Gson JSON = new Gson();

    /**
     * One project as a particular viewer sees it. voted, role and manage depend on the viewer, and
     * team is a short summary of the volunteers.
     */
    public record Card(int id, String title, String description, String owner, String status, int votes, boolean voted,
                       int volunteers, String role, String team, CommunityData.Location location, boolean manage) {}
    public record Page(boolean operator, List<Card> projects) {}

    public record Action(String kind, int id, String text, String description, int x, int y, int z, boolean archives)
            implements CustomPacketPayload {
        public static final Type<Action> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(CommunityProjects.MOD_ID, "action"));
        /**
         * The writer's field order must match the reader's. readUtf throws on strings longer than
         * its limit, so kind is capped at 16 characters and text and description at 400.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Action> CODEC = StreamCodec.of(
                (b, a) -> { b.writeUtf(a.kind, 16); b.writeVarInt(a.id); b.writeUtf(a.text, 400);
                        b.writeUtf(a.description, 400); b.writeInt(a.x); b.writeInt(a.y); b.writeInt(a.z);
                        b.writeBoolean(a.archives); },
                b -> new Action(b.readUtf(16), b.readVarInt(), b.readUtf(400), b.readUtf(400), b.readInt(), b.readInt(), b.readInt(), b.readBoolean()));
        @Override public Type<Action> type() { return TYPE; }
    }

    public record State(int batch, boolean last, boolean open, String json, String notice) implements CustomPacketPayload {
        public static final Type<State> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(CommunityProjects.MOD_ID, "board"));
        public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC = StreamCodec.of(
                (b, s) -> { b.writeVarInt(s.batch); b.writeBoolean(s.last); b.writeBoolean(s.open);
                        b.writeUtf(s.json, 48_000); b.writeUtf(s.notice, 1_000); },
                b -> new State(b.readVarInt(), b.readBoolean(), b.readBoolean(), b.readUtf(48_000), b.readUtf(1_000)));
        @Override public Type<State> type() { return TYPE; }
    }

    /**
     * Client code replaces this to receive State payloads; the default discards them.
     */
    public static Consumer<State> clientReceiver = ignored -> {};
    /**
     * Maps each player who has the board open to whether they asked for the archive view.
     */
    private static final Map<UUID, Boolean> VIEWERS = new HashMap<>();

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        var registrar = event.registrar("1");
        registrar.playToServer(Action.TYPE, Action.CODEC, CommunityNetwork::handle);
        registrar.playToClient(State.TYPE, State.CODEC, (state, context) -> clientReceiver.accept(state));
    }

    /**
     * Returns false, without tracking the player, when their connection has no State channel.
     * Otherwise it opens the normal view and sends a first snapshot with open set.
     */
    public static boolean open(ServerPlayer player) {
        if (!player.connection.hasChannel(State.TYPE)) {
            return false;
        }
        VIEWERS.put(player.getUUID(), false);
        send(player, true, "");
        return true;
    }

    public static void forget(UUID player) {
        VIEWERS.remove(player);
    }

    public static boolean visible(CommunityBoard.Project project, boolean operator) {
        // Cancelled projects are hidden from everyone except operators.
        return project.status() != CommunityBoard.Status.CANCELLED || operator;
    }

    /**
     * Lists projects in the board's order. The team string joins the first six "name: role"
     * entries with "; ", so 8 volunteers give six entries followed by "; +2 others". role is the
     * viewer's own role, or "" if they have none. manage is set for operators and for the
     * project's owner.
     */
    public static List<Card> cards(CommunityData data, UUID viewer, boolean operator, boolean archives) {
        var projects = new ArrayList<>(data.board().list(false));
        projects.addAll(data.board().list(true));
        // The archive view keeps only cancelled projects; the normal view keeps every other
        // status.
        return projects.stream().filter(project -> visible(project, operator))
                .filter(project -> archives ? project.status() == CommunityBoard.Status.CANCELLED
                        : project.status() != CommunityBoard.Status.CANCELLED)
                .map(project -> new Card(project.id(), project.title(), project.description(), project.owner().name(),
                        project.status().name(), project.votes().size(), project.votes().stream().anyMatch(v -> v.id().equals(viewer)),
                        project.volunteers().size(), project.volunteers().stream().filter(v -> v.actor().id().equals(viewer))
                        .map(CommunityBoard.Volunteer::role).findFirst().orElse(""),
                        project.volunteers().stream().limit(6).map(v -> v.actor().name() + ": " + v.role()).collect(Collectors.joining("; "))
                        + (project.volunteers().size() > 6 ? "; +" + (project.volunteers().size() - 6) + " others" : ""), data.location(project.id()),
                        operator || project.owner().id().equals(viewer))).toList();
    }

    private static void handle(Action action, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        if (action.kind.equals("close")) {
            forget(player.getUUID());
            return;
        }
        // Every action except close re-records the viewer. The archive flag is stored as true only
        // for permission level 2, so a non-operator who asks for archives gets the normal view.
        VIEWERS.put(player.getUUID(), action.archives && player.hasPermissions(2));
        if (action.kind.equals("refresh")) {
            send(player, false, "");
            return;
        }
        String notice;
        // Only IllegalArgumentException becomes a notice: the sender gets the unchanged board with
        // the message, and no other viewer is refreshed. Other exceptions propagate.
        try {
            notice = apply(player, action);
        } catch (IllegalArgumentException error) {
            send(player, false, error.getMessage());
            return;
        }
        // refresh also resends to the sender if they are a viewer, and the second send then
        // carries the success notice.
        refresh(player.getServer());
        send(player, false, notice);
    }


    /**
     * Throws IllegalArgumentException with a message for the player when a request is rejected; on
     * success it returns the notice text.
     */
    static String apply(ServerPlayer player, Action action) {
        var data = CommunityData.get(player.getServer());
        var board = data.board();
        var actor = new CommunityBoard.Actor(player.getUUID(), player.getGameProfile().getName());
        boolean operator = player.hasPermissions(2);
        CommunityBoard.Project project;
        if (action.kind.equals("create")) {
            // The Location constructor may already throw for x or z. y is then checked against the
            // overworld's build range, whose top is exclusive.
            var target = new CommunityData.Location(action.x, action.y, action.z);
            var world = player.getServer().overworld();
            if (target.y() < world.getMinBuildHeight() || target.y() >= world.getMaxBuildHeight()) {
                throw new IllegalArgumentException(
                        "Y must be between " + world.getMinBuildHeight()
                                + " and " + (world.getMaxBuildHeight() - 1) + ".");
            }
            // The project is proposed before its location is stored, because setLocation looks the
            // id up on the board.
            project = board.proposeDetailed(actor, action.text, action.description, System.currentTimeMillis());
            data.setLocation(project.id(), target);
        } else {
            project = board.get(action.id);
        }
        // Stops non-operators from acting on a cancelled project. An unknown id has already failed
        // in the lookup above.
        if (!action.kind.equals("create") && !visible(project, operator)) {
            throw new IllegalArgumentException("That project is not available.");
        }
        project = switch (action.kind) {
            case "create" -> project;
            case "vote" -> board.vote(action.id, actor);
            case "unvote" -> board.unvote(action.id, actor);
            case "volunteer" -> board.volunteer(action.id, actor, action.text, System.currentTimeMillis());
            case "leave" -> board.leave(action.id, actor);
            case "complete" -> board.finish(action.id, actor, operator, CommunityBoard.Status.COMPLETED);
            case "delete" -> board.archive(action.id, actor, operator);
            default -> throw new IllegalArgumentException("Unknown project action.");
        };
        // Marks the data for saving, then refreshes the tab header for every online player.
        data.setDirty();
        CommunityTabDisplay.updateAll(player.getServer());
        // Only these four actions are announced in chat; votes and leaving are not.
        if (List.of("create", "volunteer", "complete", "delete").contains(action.kind)) {
            String verb = switch (action.kind) {
                case "create" -> " proposed ";
                case "volunteer" -> " volunteered for ";
                case "complete" -> " completed ";
                default -> " cancelled ";
            };
            player.getServer().getPlayerList().broadcastSystemMessage(
                    CommunityCommands.message(actor.name() + verb + project.title()), false);
        }
        return switch (action.kind) {
            case "create" -> "Project created.";
            case "volunteer" -> "Your job has been saved.";
            case "leave" -> "You left the team.";
            case "complete" -> "Project completed. Thanks to everyone who helped!";
            case "delete" -> "Project deleted. Its archive is visible only to operators.";
            // vote and unvote both end here.
            default -> "Vote updated.";
        };
    }

    public static void refresh(MinecraftServer server) {
        // Offline players are dropped first, so getPlayer returns a player for every id sent to
        // below.
        VIEWERS.keySet().removeIf(id -> server.getPlayerList().getPlayer(id) == null);
        for (var id : List.copyOf(VIEWERS.keySet())) {
            send(server.getPlayerList().getPlayer(id), false, "");
        }
    }

    private static void send(ServerPlayer player, boolean open, String notice) {
        if (!player.connection.hasChannel(State.TYPE)) {
            return;
        }
        try {
            boolean operator = player.hasPermissions(2);
            var projects = cards(CommunityData.get(player.getServer()), player.getUUID(), operator,
                    operator && VIEWERS.getOrDefault(player.getUUID(), false));
            int batch = 0;
            // Math.max makes the loop run once for an empty list, sending a single empty page
            // marked last. With 17 cards it sends batch 0 (cards 0–7), batch 1 (8–15) and batch 2
            // (16), and only batch 2 is marked last. Every batch repeats open and notice.
            for (int i = 0; i < Math.max(1, projects.size()); i += 8, batch++) {
                int end = Math.min(i + 8, projects.size());
                PacketDistributor.sendToPlayer(player,
                        new State(batch, end == projects.size(), open, JSON.toJson(new Page(operator, projects.subList(i, end))), notice));
            }
        } catch (IllegalArgumentException error) {
            PacketDistributor.sendToPlayer(player, new State(0, true, open,
                    JSON.toJson(new Page(player.hasPermissions(2), List.of())), error.getMessage()));
        }
    }
}
