// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.ClickEvent (plain, for this mod's build and launcher).
package net.minecraft.network.chat;

/** What clicking a piece of chat text does. */
public class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public Action getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }

    /** The click actions the mod uses. */
    public enum Action {
        SUGGEST_COMMAND
    }
}
