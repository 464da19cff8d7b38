/*
 * Result of worker tuning: whether it was applied, the processor count detected, the worker count
 * chosen and a free-text summary. notApplied() is the placeholder before tuning runs; toLogLine
 * prefixes toHumanLine, which reads like tuning=on, cpu=8, workers=4 (summary).
 */
package com.example.forcedmulticore;

final class TuningReport {

    final boolean applied;
    final int detectedProcessors;
    final int workerThreads;
    final String summary;

    TuningReport(boolean applied, int detectedProcessors, int workerThreads, String summary) {
        this.applied = applied;
        this.detectedProcessors = detectedProcessors;
        this.workerThreads = workerThreads;
        this.summary = summary;
    }

    static TuningReport notApplied() {
        return new TuningReport(false, 0, 0, "not started");
    }

    String toLogLine() {
        return "Tuning " + (applied ? "applied: " : "not applied: ") + toHumanLine();
    }

    String toHumanLine() {
        return "tuning=" + (applied ? "on" : "off") + ", cpu=" + detectedProcessors + ", workers=" + workerThreads +
                " (" + summary + ")";
    }
}
