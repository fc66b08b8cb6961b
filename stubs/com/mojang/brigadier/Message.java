// Stand-in for brigadier's Message: text that can be shown, such as a suggestion's tooltip.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
