// Stand-in for Minecraft's ContainerObjectSelectionList: a scrolling list of rows that hold widgets. Every row is
// drawn, as the text stand-in clips nothing.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractWidget {
    protected final int itemHeight;
    protected boolean centerListVertically = true;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;

    public ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.itemHeight = itemHeight;
    }

    protected int addEntry(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    protected void clearEntries() {
        children.clear();
    }

    public List<E> children() { return children; }

    public int getRowWidth() { return 220; }

    protected int getScrollbarPosition() { return getRight() - 6; }

    public double getScrollAmount() { return scrollAmount; }

    public void setScrollAmount(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, children.size() * itemHeight + 4 - getHeight()));
    }

    protected void renderListBackground(GuiGraphics graphics) {}

    protected void renderListSeparators(GuiGraphics graphics) {}

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderListBackground(graphics);
        int left = getX() + (getWidth() - getRowWidth()) / 2;
        for (int i = 0; i < children.size(); i++) {
            int top = getY() + 4 + i * itemHeight - (int) scrollAmount;
            // Each row gets hovering false here, whereas Minecraft passes true for the row under
            // the mouse.
            children.get(i).render(graphics, i, top, left, getRowWidth(), itemHeight - 4, mouseX, mouseY, false, partialTick);
        }
        renderListSeparators(graphics);
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        public abstract List<? extends GuiEventListener> children();

        public abstract List<? extends NarratableEntry> narratables();

        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean hovering, float partialTick);
    }
}
