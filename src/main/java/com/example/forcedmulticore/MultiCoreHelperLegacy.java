/*
 * Mod entry point that wires configuration, a background worker pool, entity-pressure checks and
 * chat commands together. preInit loads the config, registers content and starts a WorkerManager
 * from that config. init subscribes this class and, on the client only, a debug overlay to the
 * event buses. Every end-of-tick on a running server advances serverTicks, which gates both the
 * periodic entity-pressure check and the dispatch of entity snapshots to the pool. The
 * command-facing methods send status lines to a sender and return an int result, and the pool is
 * shut down and replaced whenever a server stops.
 */
package com.example.forcedmulticore;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(
        modid = MultiCoreHelperLegacy.MOD_ID,
        name = MultiCoreHelperLegacy.MOD_NAME,
        version = MultiCoreHelperLegacy.VERSION,
        acceptedMinecraftVersions = "[1.7.10]"
)
public final class MultiCoreHelperLegacy {

    public static final String MOD_ID = "forcedmulticore";
    public static final String MOD_NAME = "MultiCore Helper";
    public static final String VERSION = "1.7.10-1.0.5";

    static final Logger LOGGER = LogManager.getLogger(MOD_NAME);

    /**
     * These are defaults so that status and tick code have non-null objects before preInit
     * replaces them.
     */
    private CommonConfig config = CommonConfig.defaults();
    private WorkerManager workers = WorkerManager.notStarted(LOGGER);
    private final EntityPressureService entityPressure = new EntityPressureService(LOGGER);
    /**
     * Counts only end-phase ticks with a non-null server and field_71305_c, and both periodic
     * tasks test it against their own interval.
     */
    private int serverTicks;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        config = CommonConfig.load(event.getSuggestedConfigurationFile());
        LegacyContent.register();
        // This must follow the config load, because the pool size comes from the config.
        workers = WorkerManager.start(config, LOGGER);
        LOGGER.info("[{}] {}", MOD_NAME, workers.getTuningReport().toLogLine());
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        // The game event bus carries tick, login and key input events; the overlay needs it for F8
        // and the Forge bus for its HUD text, and the tracker uses the Forge bus.
        FMLCommonHandler.instance().bus().register(this);
        if (event.getSide().isClient()) {
            LegacyDebugOverlay overlay = new LegacyDebugOverlay(this);
            FMLCommonHandler.instance().bus().register(overlay);
            MinecraftForge.EVENT_BUS.register(overlay);
        }
        MinecraftForge.EVENT_BUS.register(new TntAchievementTracker());
    }

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        event.registerServerCommand(new MultiCoreCommand(this));
    }

    @Mod.EventHandler
    public void serverStopping(FMLServerStoppingEvent event) {
        workers.shutdown();
        // A single-player game can open another world next, which needs a fresh pool.
        workers = WorkerManager.start(config, LOGGER);
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (LegacyContent.fineAchievement != null && event.player instanceof EntityPlayer) {
            event.player.func_71029_a(LegacyContent.fineAchievement);
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Ticks fire in a start and an end phase, so handling only END advances serverTicks once
        // per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null || server.field_71305_c == null) {
            return;
        }

        serverTicks++;
        // Both tasks see the same serverTicks value, so with equal intervals they run on the same
        // tick, with the pressure check first.
        handleEntityPressure(server);
        dispatchBackgroundAnalysis(server);
    }

    int sendStatus(ICommandSender sender) {
        // lastBackgroundAnalysis is whatever the most recently finished round published, so it can
        // lag behind the current tick.
        Chat.send(sender, "[" + MOD_NAME + "] " + workers.getTuningReport().toHumanLine());
        Chat.send(sender, "[" + MOD_NAME + "] " + workers.describeProperties());
        Chat.send(sender, "[" + MOD_NAME + "] " + workers.describePool());
        Chat.send(sender, "[" + MOD_NAME + "] lastBackgroundAnalysis=" + workers.getLastAnalysis().toHumanLine());
        Chat.send(sender, "[" + MOD_NAME + "] entityPressure=" + entityPressure.getLastReport().toHumanLine() +
                ", cleaned=" + entityPressure.getCleanedCount());
        return 1;
    }

    List<String> getF3Lines() {
        List<String> lines = new ArrayList<String>();
        lines.add(MOD_NAME + " SAFE | logical CPU=" + Runtime.getRuntime().availableProcessors());
        lines.add(workers.describePool());
        return lines;
    }

    int sendEntityStatus(ICommandSender sender) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        // With a server present the report is refreshed first; otherwise the last stored report is
        // shown.
        if (server != null) {
            entityPressure.inspect(server);
        }
        Chat.send(sender, "[" + MOD_NAME + "] " + entityPressure.getLastReport().toHumanLine());
        Chat.send(sender, "[" + MOD_NAME + "] cleanedLooseEntities=" + entityPressure.getCleanedCount() +
                ", autoCleanup=" + config.autoCleanupLooseEntities);
        return 1;
    }

    int cleanupLooseEntities(ICommandSender sender) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null) {
            Chat.send(sender, "[" + MOD_NAME + "] Server is not ready.");
            return 0;
        }

        int cleaned = entityPressure.cleanupLooseEntities(server, config.manualCleanupLimit);
        // Re-inspects after cleanup so the reported line reflects the entities left; the return
        // value is the cleaned count, or 0 when there is no server.
        entityPressure.inspect(server);
        Chat.send(sender, "[" + MOD_NAME + "] Cleaned " + cleaned + " loose item/xp entities.");
        Chat.send(sender, "[" + MOD_NAME + "] " + entityPressure.getLastReport().toHumanLine());
        return cleaned;
    }

    private void handleEntityPressure(MinecraftServer server) {
        // Runs only on ticks that are multiples of the interval; for example, with
        // entityPressureIntervalTicks 200 it runs on ticks 200, 400 and so on.
        if (!config.entityPressureGuard || serverTicks % config.entityPressureIntervalTicks != 0) {
            return;
        }

        EntityPressureReport report = entityPressure.inspect(server);
        if (report.totalEntities >= config.entityWarningThreshold) {
            LOGGER.warn("[{}] Entity pressure: {}", MOD_NAME, report.toHumanLine());
        }

        // Cleanup needs both the auto-cleanup switch and the emergency threshold, and it removes
        // at most maxAutoCleanupPerPass entities; the logged total is the count from before
        // cleanup.
        if (config.autoCleanupLooseEntities
                && report.totalEntities >= config.entityEmergencyThreshold) {
            int cleaned = entityPressure.cleanupLooseEntities(server, config.maxAutoCleanupPerPass);
            if (cleaned > 0) {
                LOGGER.warn("[{}] Auto-cleaned {} loose item/xp entities because entity pressure reached {}", MOD_NAME, cleaned, report.totalEntities);
            }
        }
    }

    private void dispatchBackgroundAnalysis(MinecraftServer server) {
        if (!config.parallelEntityAnalysis || serverTicks % config.analysisIntervalTicks != 0) {
            return;
        }

        // Snapshots are taken here on the tick thread, capped at maxEntitiesPerAnalysis, and only
        // counted by the pool; the dispatch call returns without waiting for results.
        List<EntitySnapshot> snapshots = entityPressure.captureSnapshots(server, config.maxEntitiesPerAnalysis);
        workers.dispatchEntityAnalysis(snapshots, config.entityBatchSize);
    }
}
