// Stand-in for Minecraft's HoverEvent: the text shown when hovering a text part.
package net.minecraft.network.chat;

public record HoverEvent(Action action, Component value) {
    /**
     * Only one of Minecraft's hover actions.
     */
    public enum Action { SHOW_TEXT }
}
