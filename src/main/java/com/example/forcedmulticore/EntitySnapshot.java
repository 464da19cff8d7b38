package com.example.forcedmulticore;

// What a worker thread may see of an entity, copied on the server thread.
final class EntitySnapshot {

    final String typeName;
    final boolean loose;

    EntitySnapshot(String typeName, boolean loose) {
        this.typeName = typeName;
        this.loose = loose;
    }
}
