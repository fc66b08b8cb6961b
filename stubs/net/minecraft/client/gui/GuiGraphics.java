// Stand-in for Minecraft's GuiGraphics: renders nothing; it keeps the text drawn and where, so a screen can be read
// as text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private record Text(int x, int y, String text) {}

    private final List<Text> texts = new ArrayList<>();

    public void fill(int minX, int minY, int maxX, int maxY, int color) {}

    /**
     * Returns nothing, unlike Minecraft's, which returns where the text ends.
     */
    public void drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        texts.add(new Text(x, y, text));
    }

    public void drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        drawString(font, text.text(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void renderTooltip(Font font, List<FormattedCharSequence> lines, int x, int y) {
        for (int i = 0; i < lines.size(); i++) drawString(font, lines.get(i), x + 12, y + i * 10, -1, true);
    }

    /** The text drawn: a line for each height from the top, its parts from left to right. */
    public String text() {
        return texts.stream().sorted((a, b) -> Integer.compare(a.x(), b.x()))
                .collect(Collectors.groupingBy(Text::y, TreeMap::new, Collectors.mapping(Text::text, Collectors.joining("  "))))
                .values().stream().collect(Collectors.joining("\n"));
    }
}
