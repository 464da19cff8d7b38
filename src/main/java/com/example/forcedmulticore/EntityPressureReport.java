/*
 * Counts from one entity-pressure inspection: live entities, how many are dropped items or XP
 * orbs, and worlds scanned, with a one-line chat form.
 */
package com.example.forcedmulticore;

final class EntityPressureReport {

    final int totalEntities;
    final int looseEntities;
    final int worlds;

    EntityPressureReport(int totalEntities, int looseEntities, int worlds) {
        this.totalEntities = totalEntities;
        this.looseEntities = looseEntities;
        this.worlds = worlds;
    }

    String toHumanLine() {
        return "entities=" + totalEntities + ", loose=" + looseEntities + ", worlds=" + worlds;
    }
}
