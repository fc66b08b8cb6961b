// Stand-in for Minecraft's EditBox: a text field with a length cap, a filter on what may be typed and a hint.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = text -> true;
    private Component hint;

    /**
     * The font is ignored here, while Minecraft's EditBox keeps it for drawing.
     */
    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    /** Text the filter refuses is ignored; text over the cap is cut to it. */
    public void setValue(String text) {
        if (filter.test(text)) value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String getValue() { return value; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }
    public void setHint(Component hint) { this.hint = hint; }

    /** Shows the value, or the hint in parentheses while empty. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        String shown = value.isEmpty() && hint != null ? "(" + hint.getString() + ")" : value;
        graphics.drawString(Minecraft.getInstance().font, "[" + shown + "]", getX(), getY(), -1, true);
    }
}
