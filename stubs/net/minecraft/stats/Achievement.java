// Stand-in for the game's Achievement.
package net.minecraft.stats;

import net.minecraft.block.Block;

/**
 * Position, icon and parent go unused.
 */
public class Achievement extends StatBase {
    public Achievement(String id, String name, int column, int row, Block icon, Achievement parent) {
        super("achievement." + name);
    }

    public Achievement func_75966_h() {
        return this;
    }

    public Achievement func_75971_g() {
        return this;
    }
}
