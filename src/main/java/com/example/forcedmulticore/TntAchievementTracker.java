/*
 * Grants the TNT achievement to the player who placed a primed TNT entity as it joins a world;
 * other entities are ignored.
 */
package com.example.forcedmulticore;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityTNTPrimed;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;

final class TntAchievementTracker {

    @SubscribeEvent
    public void onEntityJoinWorld(EntityJoinWorldEvent event) {
        if (!(event.entity instanceof EntityTNTPrimed)) {
            return;
        }
        Entity placer = ((EntityTNTPrimed) event.entity).func_94083_c();
        // instanceof is false for null, so TNT with no placer grants nothing.
        if (placer instanceof EntityPlayer) {
            ((EntityPlayer) placer).func_71029_a(LegacyContent.tntAchievement);
        }
    }
}
