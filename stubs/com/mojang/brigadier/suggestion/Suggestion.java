// Stand-in for brigadier's Suggestion: one completion and its tooltip.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

public record Suggestion(String text, Message tooltip) {}
