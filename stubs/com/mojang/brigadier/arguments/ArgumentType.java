// Stand-in for Brigadier's com.mojang.brigadier.arguments.ArgumentType (plain, for this mod's build and launcher).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Parses one argument value from the command text. */
public interface ArgumentType<T> {
    /**
     * Brigadier also gives listSuggestions and getExamples defaults; this stub does not.
     */
    T parse(StringReader reader) throws CommandSyntaxException;
}
