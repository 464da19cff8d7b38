// Stand-in for the game's StatBase.
package net.minecraft.stats;

public class StatBase {
    public final String nameKey;

    public StatBase(String nameKey) {
        this.nameKey = nameKey;
    }
}
