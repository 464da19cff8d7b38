// Stand-in for the game's EntityTNTPrimed.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;

public class EntityTNTPrimed extends Entity {
    private final Entity placer;

    public EntityTNTPrimed(Entity placer) {
        this.placer = placer;
    }

    public Entity func_94083_c() {
        return placer;
    }
}
