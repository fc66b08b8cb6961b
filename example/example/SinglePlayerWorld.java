// The start: a single-player world with a console that plays the host for Community Projects. It loads the mod
// as the loader does, logs in Steve (an operator whose client has the mod) and runs each line of standard input:
//   /communityprojects ...           as Steve
//   Alex: /communityprojects ...     as Alex, logged in on first use: not an operator, his client lacks the mod
//   console: /communityprojects ...  from the server console
// At the end of input the server stops as the game does. It prints what each player's client shows: chat lines
// (failures marked with ✗), tab-list headers, and Steve's board screen as text when it opens or changes.
package example;

import com.mojang.authlib.GameProfile;
import com.raldaro.communityprojects.CommunityNetwork;
import com.raldaro.communityprojects.CommunityProjects;
import com.raldaro.communityprojects.client.CommunityClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class SinglePlayerWorld {
    private static final IEventBus MOD_BUS = new EventBus();

    static {
        // The simple logger reads these properties when it first starts, so they are set before
        // the mod class below creates any logger.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        // The game loads the mod once: it builds the @Mod class, registers the subscriber classes on the bus
        // they name, and posts the mod-bus events of start-up.
        new CommunityProjects();
        // Each listed class must carry @EventBusSubscriber; without it getAnnotation returns null
        // and class loading fails here.
        for (Class<?> subscriber : List.of(CommunityNetwork.class, CommunityClient.class)) {
            boolean modBus = subscriber.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD;
            (modBus ? MOD_BUS : NeoForge.EVENT_BUS).register(subscriber);
        }
        // These are posted once per JVM, so every server that a later constructor starts shares
        // the same payload handlers and client setup.
        MOD_BUS.post(new RegisterPayloadHandlersEvent());
        MOD_BUS.post(new FMLClientSetupEvent());
    }

    public final MinecraftServer server;
    private final Consumer<String> out;
    private String shownScreen = "";

    /** Starts the world saved in the folder, or a new one, and logs Steve in. */
    public SinglePlayerWorld(Path folder, Consumer<String> out) {
        this.out = out;
        server = new MinecraftServer(folder);
        // Each new server gets its commands here, before Steve logs in, so even the first input
        // line finds /communityprojects.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        // Permission level 4 makes Steve an operator, and his client has the mod.
        ServerPlayer steve = login("Steve", 4, true);
        // Steve stands at 120, 70, -45, the coordinates that the new-project form fills in by
        // default.
        Minecraft.getInstance().joinWorld(server,
                new LocalPlayer(server.overworld(), steve.getGameProfile(), new BlockPos(120, 70, -45)));
    }

    public ServerPlayer login(String name, int permissionLevel, boolean modded) {
        // Players logged in this way print what their client shows to the world's output.
        return login(name, permissionLevel, modded, packet -> receive(name, packet));
    }

    /** Logs a player in whose client gets every packet the server sends them. */
    public ServerPlayer login(String name, int permissionLevel, boolean modded, Consumer<Packet> client) {
        // The UUID is built from the name only, so the same name maps to the same player after a
        // restart and saved owners and votes still match.
        var profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        var player = new ServerPlayer(server, profile, permissionLevel, new ServerGamePacketListenerImpl(client, modded));
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** What a player's client does with a packet: shows chat and the tab list, hands payloads to the mod. */
    private void receive(String name, Packet packet) {
        // Red system chat counts as a failure and gets the ✗ marker. Payloads reach the mod only
        // for Steve, because the one Minecraft instance is his client.
        switch (packet) {
            case ClientboundSystemChatPacket chat -> out.accept(name
                    + (chat.content().getStyle().color() == ChatFormatting.RED ? " ✗ " : ": ") + chat.content().getString());
            case ClientboundTabListPacket tab -> out.accept(name + "'s tab list:\n  " + tab.header().getString().replace("\n", "\n  "));
            case ClientboundCustomPayloadPacket custom when name.equals("Steve") ->
                    PayloadRegistrar.handle(custom.payload(), () -> Minecraft.getInstance().player);
            default -> {}
        }
    }

    /** Runs one input line, then prints Steve's screen if it opened, changed or closed. */
    public void run(String line) {
        // For "Alex: /communityprojects vote 1", colon is 4, the name is "Alex" and the command is
        // "/communityprojects vote 1". With no prefix, colon is -1 and substring(0) keeps the
        // whole line for Steve.
        int colon = line.indexOf(": /");
        String name = colon < 0 ? "Steve" : line.substring(0, colon);
        var source = name.equals("console") ? server.createCommandSourceStack() : player(name).createCommandSourceStack();
        server.getCommands().performPrefixedCommand(source, line.substring(colon + 1).strip());
        String screen = screenText();
        // A screen is printed only when its text changes, and "" means it closed.
        if (!screen.equals(shownScreen)) out.accept(screen.isEmpty() ? "Steve's screen closed" : "Steve's screen:\n  " + screen.replace("\n", "\n  "));
        shownScreen = screen;
    }

    private ServerPlayer player(String name) {
        // A name not seen before logs in at level 0 with an unmodded client.
        return server.getPlayerList().getPlayers().stream().filter(player -> player.getGameProfile().getName().equals(name))
                .findFirst().orElseGet(() -> login(name, 0, false));
    }

    /** The text Steve's screen draws, or "" with no screen open. */
    public static String screenText() {
        var screen = Minecraft.getInstance().screen;
        if (screen == null) return "";
        var graphics = new GuiGraphics();
        // Drawing with the mouse at -1, -1 leaves every widget unhovered.
        screen.render(graphics, -1, -1, 0);
        return graphics.text();
    }

    public void stop() {
        server.stop();
    }

    public static void main(String[] args) throws IOException {
        var world = new SinglePlayerWorld(Path.of("world"), System.out::println);
        var input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            if (!line.isBlank()) world.run(line.strip());
        }
        // Stopping the server lets a later run start again from the same folder.
        world.stop();
    }
}
