// Stand-in for the game's EntityItem.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;

public class EntityItem extends Entity {
}
