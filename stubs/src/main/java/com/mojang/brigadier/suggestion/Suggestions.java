// Stand-in (stubs/) for Brigadier's Suggestions: the offered completions, as text.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> getList) {
}
