// Stand-in for Forge's AchievementPage; the stand-in has no achievement screen.
package net.minecraftforge.common;

import net.minecraft.stats.Achievement;

public class AchievementPage {
    public AchievementPage(String name, Achievement... achievements) {
    }

    /**
     * Registers nothing here.
     */
    public static void registerAchievementPage(AchievementPage page) {
    }
}
