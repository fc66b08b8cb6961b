// Stand-in for Minecraft's AbstractWidget: a widget's place, size, label, tooltip and whether it is active.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener, NarratableEntry {
    public boolean active = true;
    private int x;
    private int y;
    private int width;
    private final int height;
    private Component message;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public void setX(int x) { this.x = x; }
    public void setPosition(int x, int y) { this.x = x; this.y = y; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public int getRight() { return x + width; }
    public int getBottom() { return y + height; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }

    /** Draws the label in brackets, or in parentheses while inactive. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only the label text is drawn, with no tooltip, background or hover state, unlike
        // Minecraft, which renders the whole widget and updates its tooltip.
        graphics.drawString(Minecraft.getInstance().font, (active ? "[" : "(") + message.getString() + (active ? "]" : ")"),
                x, y, -1, true);
    }
}
