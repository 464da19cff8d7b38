// Stand-in for the game's WorldServer.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;

public class WorldServer {
    public final List<Entity> field_72996_f = new ArrayList<Entity>();

    /**
     * Adds regardless of event cancellation, unlike the game.
     */
    public boolean func_72838_d(Entity entity) {
        MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(entity));
        return field_72996_f.add(entity);
    }
}
