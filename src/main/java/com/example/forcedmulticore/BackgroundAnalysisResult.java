/*
 * Immutable outcome of one background entity analysis: entities counted, how many were loose, and
 * per-type counts as name=count entries; empty() is the all-zero result with an empty list.
 */
package com.example.forcedmulticore;

import java.util.Collections;
import java.util.List;
import java.util.Map;

final class BackgroundAnalysisResult {

    final int entityCount;
    final int looseEntities;
    final List<Map.Entry<String, Integer>> topTypes;

    BackgroundAnalysisResult(int entityCount, int looseEntities, List<Map.Entry<String, Integer>> topTypes) {
        this.entityCount = entityCount;
        this.looseEntities = looseEntities;
        this.topTypes = topTypes;
    }

    static BackgroundAnalysisResult empty() {
        return new BackgroundAnalysisResult(0, 0, Collections.<Map.Entry<String, Integer>>emptyList());
    }

    String toHumanLine() {
        // Prints like entities=4, loose=3, top=[EntityItem=3, Entity=1].
        return "entities=" + entityCount + ", loose=" + looseEntities + ", top=" + topTypes;
    }
}
