/*
 * Sizes and owns an optional bounded thread pool that counts entity snapshots off the tick thread.
 * start derives a worker count from the config and builds the pool, while notStarted and a
 * disabled config leave the pool null, which turns dispatching into a no-op.
 * dispatchEntityAnalysis splits snapshots into batches and runs analyzeBatch on each through the
 * pool. Once every batch future finishes, it merges their counts and publishes the result through
 * a volatile field. The analysisRunning flag keeps a new round from starting until the previous
 * merge has finished, and atomic counters record jobs and timings for describePool.
 */
package com.example.forcedmulticore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.Logger;

final class WorkerManager {

    /**
     * These are read only by describeProperties, which prints default for a property that is not
     * set.
     */
    private static final String FORK_JOIN_PARALLELISM =
            "java.util.concurrent.ForkJoinPool.common.parallelism";
    private static final String NETTY_EVENT_LOOP_THREADS = "io.netty.eventLoopThreads";

    private final Logger logger;
    private final ExecutorService pool;
    private final TuningReport tuningReport;
    /**
     * Set on the dispatching thread and cleared in the completion callback, which runs on
     * whichever thread completes the last batch, or on the dispatching thread if every batch
     * already finished.
     */
    private final AtomicBoolean analysisRunning = new AtomicBoolean(false);
    private final AtomicLong jobsSubmitted = new AtomicLong();
    private final AtomicLong jobsCompleted = new AtomicLong();
    private final AtomicLong snapshotsProcessed = new AtomicLong();
    private final AtomicLong lastAnalysisNanos = new AtomicLong();

    /**
     * Volatile so a command thread sees a result written by the completion callback; it stays an
     * empty result until the first round merges.
     */
    private volatile BackgroundAnalysisResult lastAnalysis = BackgroundAnalysisResult.empty();

    private WorkerManager(Logger logger, ExecutorService pool, TuningReport tuningReport) {
        this.logger = logger;
        this.pool = pool;
        this.tuningReport = tuningReport;
    }

    static WorkerManager notStarted(Logger logger) {
        return new WorkerManager(logger, null, TuningReport.notApplied());
    }

    static WorkerManager start(CommonConfig config, Logger logger) {
        TuningReport report = applyTuning(config, logger);
        ExecutorService executor = null;
        // A disabled config yields workerThreads 0 and therefore no pool.
        if (report.workerThreads > 0) {
            // Core starts at 1 and is raised per round by adaptWorkerCount; the queue holds 64
            // tasks, and overflow past max threads runs on the dispatching thread.
            ThreadPoolExecutor workerPool = new ThreadPoolExecutor(
                    1,
                    report.workerThreads,
                    30L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(64),
                    new NamedThreadFactory(),
                    new ThreadPoolExecutor.CallerRunsPolicy()
            );
            // Lets even core threads exit after 30 idle seconds, so the pool shrinks to zero
            // threads between rounds.
            workerPool.allowCoreThreadTimeOut(true);
            executor = workerPool;
        }
        return new WorkerManager(logger, executor, report);
    }

    TuningReport getTuningReport() {
        return tuningReport;
    }

    BackgroundAnalysisResult getLastAnalysis() {
        return lastAnalysis;
    }

    void dispatchEntityAnalysis(List<EntitySnapshot> snapshots, int batchSize) {
        // A missing pool, an empty snapshot list or a round still in flight skips this call, and
        // the skipped snapshots are not kept for later.
        if (pool == null || snapshots.isEmpty() || analysisRunning.get()) {
            return;
        }

        analysisRunning.set(true);
        long startNanos = System.nanoTime();
        // A batch size below 1 is treated as 1; for example, 250 snapshots with batch size 100
        // give batches of 100, 100 and 50, as views over the caller's list.
        List<List<EntitySnapshot>> batches = partition(snapshots, Math.max(1, batchSize));
        adaptWorkerCount(batches.size());
        List<CompletableFuture<BatchResult>> futures = new ArrayList<CompletableFuture<BatchResult>>();

        for (final List<EntitySnapshot> batch : batches) {
            jobsSubmitted.incrementAndGet();
            // If the queue is full and all threads are busy, CallerRunsPolicy makes analyzeBatch
            // run on the dispatching thread itself.
            CompletableFuture<BatchResult> future = CompletableFuture
                    .supplyAsync(new java.util.function.Supplier<BatchResult>() {
                        @Override
                        public BatchResult get() {
                            return analyzeBatch(batch);
                        }
                    }, pool)
                    .whenComplete(new java.util.function.BiConsumer<BatchResult, Throwable>() {
                        @Override
                        public void accept(BatchResult result, Throwable error) {
                            // Counted for failed batches too, so jobsCompleted catches up to
                            // jobsSubmitted once a round ends.
                            jobsCompleted.incrementAndGet();
                            if (error != null) {
                                logger.warn("[" + MultiCoreHelperLegacy.MOD_NAME + "] Worker task failed", error);
                            }
                        }
                    });
            futures.add(future);
        }

        // allOf completes only after every batch, even when some fail; merge then skips the failed
        // ones, so their entities are missing from the total.
        CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]))
                .whenComplete(new java.util.function.BiConsumer<Void, Throwable>() {
                    @Override
                    public void accept(Void ignored, Throwable error) {
                        try {
                            BackgroundAnalysisResult merged = merge(futures);
                            lastAnalysis = merged;
                            snapshotsProcessed.addAndGet(merged.entityCount);
                            // The elapsed time covers batching, queueing and merging, measured
                            // from the start of the dispatch call.
                            lastAnalysisNanos.set(System.nanoTime() - startNanos);
                        } finally {
                            // Cleared in finally so that an exception in merge cannot leave the
                            // flag set and block every later round.
                            analysisRunning.set(false);
                        }
                    }
                });
    }

    void shutdown() {
        if (pool != null) {
            // shutdownNow interrupts running workers and drops queued batches, whose futures then
            // never finish, so the flag is cleared here directly.
            pool.shutdownNow();
        }
        analysisRunning.set(false);
    }

    String describeProperties() {
        return "ForkJoin parallelism=" + System.getProperty(FORK_JOIN_PARALLELISM, "default") +
                ", Netty eventLoopThreads=" + System.getProperty(NETTY_EVENT_LOOP_THREADS, "default");
    }

    String describePool() {
        if (!(pool instanceof ThreadPoolExecutor)) {
            return "workerPool=not started";
        }
        ThreadPoolExecutor threadPool = (ThreadPoolExecutor) pool;
        // Reports pool size against the maximum, the core size set by adaptWorkerCount as target,
        // and the running counters, with the last round's time in milliseconds to three decimals.
        return "workerPool=adaptive=" + threadPool.getPoolSize() + "/" + threadPool.getMaximumPoolSize() +
                ", target=" + threadPool.getCorePoolSize() +
                ", active=" + threadPool.getActiveCount() +
                ", queued=" + threadPool.getQueue().size() +
                ", jobsSubmitted=" + jobsSubmitted.get() +
                ", jobsCompleted=" + jobsCompleted.get() +
                ", snapshotsProcessed=" + snapshotsProcessed.get() +
                ", lastTimeMs=" + String.format(Locale.ROOT, "%.3f", lastAnalysisNanos.get() / 1000000.0D);
    }

    private void adaptWorkerCount(int batchCount) {
        if (!(pool instanceof ThreadPoolExecutor)) {
            return;
        }
        ThreadPoolExecutor threadPool = (ThreadPoolExecutor) pool;
        // Aims for one worker per two batches, rounded up and kept between 1 and the maximum: 3
        // batches give 2, 1 batch gives 1, and 10 batches with a maximum of 4 give 4.
        int desiredWorkers = clamp((batchCount + 1) / 2, 1, threadPool.getMaximumPoolSize());
        if (threadPool.getCorePoolSize() != desiredWorkers) {
            threadPool.setCorePoolSize(desiredWorkers);
        }
    }

    private static TuningReport applyTuning(CommonConfig config, Logger logger) {
        int detectedProcessors = Math.max(1, Runtime.getRuntime().availableProcessors());
        if (!config.enabled) {
            return new TuningReport(false, detectedProcessors, 0, "disabled in config");
        }

        // No global ForkJoinPool/Netty properties are written here; only a small
        // adaptive worker pool for background entity analysis is sized.
        int automaticThreads = Math.max(1, Math.min(4, detectedProcessors / 2));
        // An explicit positive workerThreads wins over the automatic half-of-processors value,
        // which lies between 1 and 4; for example, 12 processors give 4 and 3 give 1.
        int workerThreads = config.workerThreads > 0 ? config.workerThreads : automaticThreads;
        // The final count is capped by both 4 and maxWorkerThreads and never drops below 1; for
        // example, workerThreads 8 with maxWorkerThreads 3 gives 3, and a maxWorkerThreads of 0
        // still gives 1.
        workerThreads = clamp(workerThreads, 1, Math.min(4, config.maxWorkerThreads));

        return new TuningReport(
                true,
                detectedProcessors,
                workerThreads,
                "safe mode; adaptive workers 1-" + workerThreads + "; global ForkJoin/Netty tuning disabled"
        );
    }

    /**
     * Counts one batch on a worker thread and builds a fresh map per call, so batches share no
     * mutable state.
     */
    private static BatchResult analyzeBatch(List<EntitySnapshot> snapshots) {
        Map<String, Integer> countsByType = new HashMap<String, Integer>();
        int loose = 0;

        for (EntitySnapshot snapshot : snapshots) {
            if (snapshot.loose) {
                loose++;
            }
            Integer current = countsByType.get(snapshot.typeName);
            countsByType.put(snapshot.typeName, current == null ? 1 : current.intValue() + 1);
        }

        return new BatchResult(snapshots.size(), loose, countsByType);
    }

    private static BackgroundAnalysisResult merge(List<CompletableFuture<BatchResult>> futures) {
        Map<String, Integer> countsByType = new HashMap<String, Integer>();
        int total = 0;
        int loose = 0;

        for (CompletableFuture<BatchResult> future : futures) {
            // Failed or cancelled futures are skipped so that join cannot throw here.
            if (future.isCompletedExceptionally() || future.isCancelled()) {
                continue;
            }

            BatchResult result = future.join();
            total += result.entityCount;
            loose += result.looseEntities;

            for (Map.Entry<String, Integer> entry : result.countsByType.entrySet()) {
                Integer current = countsByType.get(entry.getKey());
                countsByType.put(entry.getKey(), current == null ? entry.getValue() : current.intValue() + entry.getValue().intValue());
            }
        }

        List<Map.Entry<String, Integer>> topTypes = new ArrayList<Map.Entry<String, Integer>>(countsByType.entrySet());
        // Sorts by count in descending order; equal counts keep the map's unspecified iteration
        // order.
        Collections.sort(topTypes, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> left, Map.Entry<String, Integer> right) {
                return right.getValue().compareTo(left.getValue());
            }
        });
        // Copying the first five detaches the result from the full sorted list.
        if (topTypes.size() > 5) {
            topTypes = new ArrayList<Map.Entry<String, Integer>>(topTypes.subList(0, 5));
        }

        return new BackgroundAnalysisResult(total, loose, topTypes);
    }

    private static List<List<EntitySnapshot>> partition(List<EntitySnapshot> snapshots, int batchSize) {
        List<List<EntitySnapshot>> batches = new ArrayList<List<EntitySnapshot>>();
        // Batches are subList views, so the snapshot list must not be structurally changed while
        // workers read it.
        for (int index = 0; index < snapshots.size(); index += batchSize) {
            batches.add(snapshots.subList(index, Math.min(snapshots.size(), index + batchSize)));
        }
        return batches;
    }

    /**
     * Writes the property when overriding is requested or the current value is missing or blank,
     * and logs either the new value or the kept one at debug level.
     */
    private static void setPropertyIfAllowed(String key, String value, boolean overrideExisting, Logger logger) {
        String current = System.getProperty(key);
        if (overrideExisting || current == null || current.trim().isEmpty()) {
            System.setProperty(key, value);
            logger.debug("[" + MultiCoreHelperLegacy.MOD_NAME + "] Set {}={}", key, value);
        } else {
            logger.debug("[" + MultiCoreHelperLegacy.MOD_NAME + "] Kept existing {}={}", key, current);
        }
    }

    /**
     * If min exceeds max, the result is min.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static final class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger nextId = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "MultiCoreHelper-Worker-" + nextId.getAndIncrement());
            // Daemon threads do not keep the JVM alive on exit, and workers run one step below
            // normal priority.
            thread.setDaemon(true);
            thread.setPriority(Math.max(Thread.MIN_PRIORITY, Thread.NORM_PRIORITY - 1));
            return thread;
        }
    }

    /**
     * Holds the counts for one batch; its map is created per batch and only read during merge.
     */
    private static final class BatchResult {
        private final int entityCount;
        private final int looseEntities;
        private final Map<String, Integer> countsByType;

        private BatchResult(int entityCount, int looseEntities, Map<String, Integer> countsByType) {
            this.entityCount = entityCount;
            this.looseEntities = looseEntities;
            this.countsByType = countsByType;
        }
    }
}
