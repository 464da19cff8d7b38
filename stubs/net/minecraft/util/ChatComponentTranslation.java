// Stand-in for the game's ChatComponentTranslation, from the lang file the host loads.
package net.minecraft.util;

import java.util.Properties;

public class ChatComponentTranslation extends ChatComponentText {
    public static final Properties LANG = new Properties();

    public ChatComponentTranslation(String key, Object... args) {
        // Formats once, eagerly.
        super(String.format(LANG.getProperty(key, key), args));
    }
}
