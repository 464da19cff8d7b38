/*
 * Copy of one entity's simple class name and whether it counted as loose.
 */
package com.example.forcedmulticore;

final class EntitySnapshot {

    final String typeName;
    final boolean loose;

    EntitySnapshot(String typeName, boolean loose) {
        this.typeName = typeName;
        this.loose = loose;
    }
}
