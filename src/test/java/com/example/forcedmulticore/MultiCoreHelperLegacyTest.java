/*
 * Tests drive the mod end to end through the MinecraftServer host and check what it prints. Static
 * setup points the update check at a local JSON file and sends System.out into OUT before any
 * server starts; each test writes its own config with start(), which also loads the mod, then
 * feeds lines through run() or ticks directly, and waits with await() for what workers or the
 * update thread deliver later.
 */
package com.example.forcedmulticore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.command.WrongUsageException;
import net.minecraft.server.MinecraftServer;

import org.junit.Test;

// The mod runs in the stand-in host, driven by console lines; the log also goes to the console.
public class MultiCoreHelperLegacyTest {

    /**
     * Shared by all tests; start() clears it and run() returns only the text added during its own
     * call.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static final File CONFIG = new File("target/test-config/forcedmulticore.cfg");
    private MinecraftServer server;

    static {
        System.setProperty("forcedmulticore.updateUrl", "file:stubs/versions.json");
        System.setProperty("org.apache.logging.log4j.level", "INFO");
        System.setOut(new PrintStream(OUT, true));
    }

    private void start(String config) throws Exception {
        CONFIG.getParentFile().mkdirs();
        // The file is rewritten each time, so keys written back by an earlier test's load are
        // replaced.
        Files.write(CONFIG.toPath(), config.getBytes("UTF-8"));
        OUT.reset();
        server = new MinecraftServer(MultiCoreHelperLegacy.class.getName(), CONFIG.getParentFile());
    }

    private String run(String... lines) throws Exception {
        int from = OUT.size();
        for (String line : lines) {
            server.run(line);
        }
        return OUT.toString().substring(from);
    }

    private static void assertHas(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text, text.contains(part));
        }
    }

    // Workers deliver later, so ticks and the line repeat until the console shows the text.
    private void await(String line, String expected, int ticks) throws Exception {
        // At most 100 rounds of a 50 ms sleep plus the given ticks before the final check fails.
        for (int i = 0; i < 100 && !OUT.toString().contains(expected); i++) {
            Thread.sleep(50);
            for (int tick = 0; tick < ticks; tick++) {
                server.tick();
            }
            run(line);
        }
        assertHas(OUT.toString(), expected);
    }

    @Test
    public void loadWritesEveryKeyKeepingDefaultsForBadValues() throws Exception {
        start("workerThreads=abc\nentityPressureGuard=no\nmanualCleanupLimit=7\n");
        String written = new String(Files.readAllBytes(CONFIG.toPath()), "UTF-8");
        // Fifteen pieces around the = signs mean fourteen keys, one per field, so load wrote every
        // key and no extra.
        assertEquals(15, written.split("=").length);
        assertHas(written, "workerThreads=0", "entityPressureGuard=true", "manualCleanupLimit=7");
        // The expected upper bound is half the processors, at most 4 and at least 1: 8 processors
        // give workers 1-4, 1 gives 1-1.
        assertHas(OUT.toString(), "workerThreads=abc does not parse", "Tuning applied: ",
                "workers 1-" + Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors() / 2)) + ";");
    }

    @Test
    public void statusShowsTuningPoolAnalysisAndPressure() throws Exception {
        start("workerThreads=8\nmaxWorkerThreads=16");
        assertHas(run("multicore status"), "workers=4 (", "workerPool=adaptive=0/4", "lastBackgroundAnalysis=",
                "entityPressure=");
    }

    @Test
    public void entitiesInspectsEveryWorld() throws Exception {
        start("");
        // Two items, one XP orb and one plain entity make four live entities, three loose.
        assertHas(run("summon Item 2", "summon XPOrb", "summon Entity", "multicore entities"),
                "entities=4, loose=3, worlds=1", "autoCleanup=false");
    }

    @Test
    public void cleanupStopsAtItsLimitAndSkipsDeadEntities() throws Exception {
        start("manualCleanupLimit=2");
        // Limit 2 with three items: the first cleanup marks two, leaving one item and the plain
        // entity live; the second skips the dead two and marks the last item.
        assertHas(run("summon Item 3", "summon Entity", "multicore cleanup", "multicore cleanup"),
                "Cleaned 2 loose", "entities=2, loose=1", "Cleaned 1 loose", "entities=1, loose=0");
    }

    @Test(expected = WrongUsageException.class)
    public void unknownSubCommandThrowsUsage() throws Exception {
        start("");
        run("multicore foo");
    }

    @Test
    public void guardWarnsAndCleansOnItsIntervalAtItsThresholds() throws Exception {
        // With the guard every third tick, three items get the pressure line on the third tick but
        // no cleanup; a fourth item reaches the emergency threshold of 4, and the next pass cleans
        // two, leaving entities=2, loose=2.
        start("entityPressureIntervalTicks=3\nentityWarningThreshold=2\nentityEmergencyThreshold=4\n" +
                "autoCleanupLooseEntities=true\nmaxAutoCleanupPerPass=2");
        run("summon Item 3");
        server.tick();
        server.tick();
        assertFalse(OUT.toString().contains("Entity pressure"));
        server.tick();
        assertHas(OUT.toString(), "Entity pressure: entities=3");
        assertFalse(OUT.toString().contains("Auto-cleaned"));
        run("summon Item");
        await("multicore entities", "entities=2, loose=2", 1);
        assertHas(OUT.toString(), "Auto-cleaned 2 loose item/xp entities because entity pressure reached 4");
    }

    @Test
    public void analysisShowsInStatusAndRunsAgainAfterAStop() throws Exception {
        start("analysisIntervalTicks=2");
        run("summon Item 3", "summon Entity");
        await("multicore status", "entities=4, loose=3, top=[EntityItem=3, Entity=1]", 1);
        assertHas(run("multicore status"), "workerPool=adaptive=1/");
        // stop returns false and fires the stopping event; the lines after it check that the pool
        // empties and a new analysis still runs.
        assertFalse(server.run("stop"));
        OUT.reset();
        await("multicore status", "workerPool=adaptive=0/", 0);
        run("summon Entity");
        await("multicore status", "Entity=2]", 2);
    }

    @Test
    public void loginAndPrimedTntGrantTheAchievements() throws Exception {
        start("");
        // No player has logged in, so the TNT has no placer and nothing is granted.
        assertFalse(run("summon PrimedTnt").contains("achievement"));
        assertHas(run("login Alex", "summon PrimedTnt"), "Alex has just earned the achievement [Fine Cores]",
                "Alex has just earned the achievement [Core Meltdown]");
    }

    @Test
    public void f8TogglesTheDebugLines() throws Exception {
        start("");
        assertHas(run("f3"), "F3 right: []");
        // Each key 66 press flips the debug lines on or off, so a second press empties them again.
        assertHas(run("key 66", "f3"), "logical CPU=", "workerPool=");
        assertHas(run("key 66", "f3"), "F3 right: []");
    }

    @Test
    public void playerGetsTheNewestMatchingUpdateOnce() throws Exception {
        start("");
        run("login Alex");
        // 1.0.10 beats 1.0.5 because parts compare as numbers, not text.
        await("f3", "update: 1.7.10-1.0.5 -> 1.7.10-1.0.10 https://x.invalid/c.jar", 0);
        run("f3");
        // Two pieces means update: appeared once, so the second f3 found nothing left to poll.
        assertEquals(2, OUT.toString().split("update:").length);
    }

    @Test
    public void failedFetchGivesNothing() throws Exception {
        System.setProperty("forcedmulticore.updateUrl", "file:missing.json");
        start("");
        run("login Alex");
        await("f3", "Update check failed", 0);
        System.setProperty("forcedmulticore.updateUrl", "file:stubs/versions.json");
        assertFalse(OUT.toString().contains("update:"));
    }

    @Test
    public void workersAreSizedAndTheirBatchesMergedToTheTopFive() throws Exception {
        CommonConfig config = CommonConfig.defaults();
        config.workerThreads = 3;
        config.maxWorkerThreads = 2;
        // Three requested workers are capped at maxWorkerThreads 2; disabling gives none.
        assertEquals(2, WorkerManager.start(config, MultiCoreHelperLegacy.LOGGER).getTuningReport().workerThreads);
        config.enabled = false;
        assertEquals(0, WorkerManager.start(config, MultiCoreHelperLegacy.LOGGER).getTuningReport().workerThreads);

        List<EntitySnapshot> snapshots = new ArrayList<EntitySnapshot>();
        // Type n gets n times 200 entities, only T1 loose: 4200 in all, 200 loose, and T1, the
        // smallest, falls out of the top five.
        for (int type = 1; type <= 6; type++) {
            for (int i = 0; i < type * 200; i++) {
                snapshots.add(new EntitySnapshot("T" + type, type == 1));
            }
        }
        WorkerManager workers = WorkerManager.start(CommonConfig.defaults(), MultiCoreHelperLegacy.LOGGER);
        workers.dispatchEntityAnalysis(snapshots, 16);
        for (int i = 0; i < 100 && workers.getLastAnalysis().entityCount == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals("entities=4200, loose=200, top=[T6=1200, T5=1000, T4=800, T3=600, T2=400]",
                workers.getLastAnalysis().toHumanLine());
    }
}
