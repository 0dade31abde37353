// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.CommonComponents (plain, for this mod's build and launcher).
package net.minecraft.network.chat;

/** Shared button labels. */
public class CommonComponents {
    public static final Component GUI_CANCEL = Component.translatable("gui.cancel");
}
