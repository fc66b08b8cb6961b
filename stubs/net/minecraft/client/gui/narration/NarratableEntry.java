// Stand-in for Minecraft's NarratableEntry: something the narrator can read; no narrator is rebuilt.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {}
