// Stand-in for Forge's EntityJoinWorldEvent.
package net.minecraftforge.event.entity;

import net.minecraft.entity.Entity;

public class EntityJoinWorldEvent {
    public final Entity entity;

    /**
     * Lacks Forge's world field.
     */
    public EntityJoinWorldEvent(Entity entity) {
        this.entity = entity;
    }
}
