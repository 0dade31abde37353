// Stand-in for Brigadier's com.mojang.brigadier.tree.RootCommandNode (plain, for this mod's build and launcher).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;

import java.util.Map;

/** The nameless root of a dispatcher's tree; every registered command is one of its children. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, s -> true);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void parse(StringReader reader, Map<String, Object> parsedArguments) {
    }
}
