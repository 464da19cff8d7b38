/*
 * Counts and removes loose entities, meaning dropped items and XP orbs, across every world of a
 * server. Each method first builds a fresh list of all live entities with liveEntities, then works
 * on it: inspect() counts and keeps the report for getLastReport, cleanupLooseEntities() marks
 * loose ones dead up to a limit and adds to a running total, and captureSnapshots() copies each
 * entity's simple class name and loose flag into EntitySnapshot objects.
 */
package com.example.forcedmulticore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.item.EntityXPOrb;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.WorldServer;

import org.apache.logging.log4j.Logger;

// Dead entities stay in a world's list until its next tick, so every pass skips them.
final class EntityPressureService {

    private final Logger logger;
    /**
     * Zeros until the first inspect, so getLastReport never returns null.
     */
    private EntityPressureReport lastReport = new EntityPressureReport(0, 0, 0);
    private int cleanedCount;

    EntityPressureService(Logger logger) {
        this.logger = logger;
    }

    EntityPressureReport inspect(MinecraftServer server) {
        int loose = 0;
        List<Entity> live = liveEntities(server);
        for (Entity entity : live) {
            if (isLoose(entity)) {
                loose++;
            }
        }
        lastReport = new EntityPressureReport(live.size(), loose, server.field_71305_c.length);
        return lastReport;
    }

    EntityPressureReport getLastReport() {
        return lastReport;
    }

    int getCleanedCount() {
        return cleanedCount;
    }

    int cleanupLooseEntities(MinecraftServer server, int limit) {
        int cleaned = 0;
        for (Entity entity : liveEntities(server)) {
            // Once cleaned reaches the limit the loop keeps going but marks nothing more; with a
            // limit of 2 and three items, one call marks two and the next, which skips those two
            // as dead, marks the last.
            if (cleaned < limit && isLoose(entity)) {
                entity.func_70106_y();
                cleaned++;
            }
        }
        cleanedCount += cleaned;
        logger.debug("[{}] Marked {} loose entities dead", MultiCoreHelperLegacy.MOD_NAME, cleaned);
        return cleaned;
    }

    List<EntitySnapshot> captureSnapshots(MinecraftServer server, int max) {
        List<EntitySnapshot> snapshots = new ArrayList<EntitySnapshot>();
        for (Entity entity : liveEntities(server)) {
            // Entities past max are not copied; the first max in world order are kept.
            if (snapshots.size() < max) {
                snapshots.add(new EntitySnapshot(entity.getClass().getSimpleName(), isLoose(entity)));
            }
        }
        return snapshots;
    }

    private static boolean isLoose(Entity entity) {
        return entity instanceof EntityItem || entity instanceof EntityXPOrb;
    }

    private static List<Entity> liveEntities(MinecraftServer server) {
        List<Entity> live = new ArrayList<Entity>();
        for (WorldServer world : server.field_71305_c) {
            for (Object object : world.field_72996_f) {
                if (!((Entity) object).field_70128_L) {
                    live.add((Entity) object);
                }
            }
        }
        return live;
    }
}
