/*
 * Sends one line of plain, untranslated text to a command sender as chat.
 */
package com.example.forcedmulticore;

import net.minecraft.command.ICommandSender;
import net.minecraft.util.ChatComponentText;

final class Chat {

    static void send(ICommandSender sender, String text) {
        sender.func_145747_a(new ChatComponentText(text));
    }
}
