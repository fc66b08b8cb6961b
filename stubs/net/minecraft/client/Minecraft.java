// Stand-in for Minecraft's client: its player, its font, the screen it shows and the single-player server it is
// joined to. It renders nothing; the GUI is 960 by 540 (a 1080p window at GUI scale 2).
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font font = new Font();
    public LocalPlayer player;
    public Screen screen;
    private MinecraftServer singleplayerServer;

    public static Minecraft getInstance() { return INSTANCE; }

    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }

    public void joinWorld(MinecraftServer server, LocalPlayer player) {
        singleplayerServer = server;
        this.player = player;
        screen = null;
    }

    /** Shows and initialises the screen at the GUI's size; null closes it. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, 960, 540);
    }
}
