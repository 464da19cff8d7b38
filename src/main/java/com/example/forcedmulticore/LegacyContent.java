/*
 * Creates the mod's two achievements, the second with the first as its parent, and registers both
 * on one achievement page named after the mod. The static fields stay null until register() runs,
 * so anything granting them must run after it.
 */
package com.example.forcedmulticore;

import net.minecraft.init.Blocks;
import net.minecraft.stats.Achievement;
import net.minecraftforge.common.AchievementPage;

final class LegacyContent {

    static Achievement fineAchievement;
    static Achievement tntAchievement;

    static void register() {
        fineAchievement = new Achievement("achievement.forcedmulticore.fine", "forcedmulticore.fine", 0, 0,
                Blocks.field_150335_W, null).func_75966_h().func_75971_g();
        tntAchievement = new Achievement("achievement.forcedmulticore.tnt", "forcedmulticore.tnt", 2, 0,
                Blocks.field_150335_W, fineAchievement).func_75971_g();
        AchievementPage.registerAchievementPage(
                new AchievementPage(MultiCoreHelperLegacy.MOD_NAME, fineAchievement, tntAchievement));
    }
}
