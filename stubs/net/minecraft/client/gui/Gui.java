// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.Gui (the in-game HUD; here its chat).
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;

/** The in-game HUD. Of its parts only the chat is kept. */
public class Gui {
    private final ChatComponent chat;

    public Gui(Minecraft minecraft) {
        this.chat = new ChatComponent(minecraft);
    }

    public ChatComponent getChat() {
        return chat;
    }
}
