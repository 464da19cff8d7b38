// Stand-in for the game's EntityPlayer; its chat is printed.
package net.minecraft.entity.player;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.stats.StatBase;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.IChatComponent;

public class EntityPlayer extends Entity implements ICommandSender {
    private final String name;

    public EntityPlayer(String name) {
        this.name = name;
    }

    public void func_145747_a(IChatComponent message) {
        System.out.println("[to " + name + "] " + message.func_150260_c());
    }

    /**
     * Announces on every call; the game announces an achievement once, and only after its parent.
     */
    public void func_71029_a(StatBase stat) {
        String achievement = new ChatComponentTranslation(stat.nameKey).func_150260_c();
        func_145747_a(new ChatComponentText(name + " has just earned the achievement [" + achievement + "]"));
    }
}
