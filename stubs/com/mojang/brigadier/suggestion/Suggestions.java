// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestions (plain, for this mod's build and launcher).
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The completion texts a provider offered. */
public class Suggestions {
    /**
     * Plain strings with no range or getter, unlike Brigadier's Suggestions.
     */
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = list;
    }
}
