// Stand-in for the game's ChatComponentText.
package net.minecraft.util;

public class ChatComponentText implements IChatComponent {
    private final StringBuilder text;

    public ChatComponentText(String text) {
        this.text = new StringBuilder(text);
    }

    /**
     * Copies sibling text; the game keeps sibling objects.
     */
    public IChatComponent func_150257_a(IChatComponent sibling) {
        text.append(sibling.func_150260_c());
        return this;
    }

    public String func_150260_c() {
        return text.toString();
    }
}
