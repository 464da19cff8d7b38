/*
 * Client-side handler that flips a display flag from a registered key binding and, while both that
 * flag and field_74330_P are set, appends the mod's getF3Lines output to the right column of the
 * debug text. Each text render event also polls an update checker, which the constructor starts,
 * and sends any result it returns as a translated chat message with the download URL appended.
 */
package com.example.forcedmulticore;

import cpw.mods.fml.client.registry.ClientRegistry;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.InputEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

@SideOnly(Side.CLIENT)
final class LegacyDebugOverlay {

    // 66 is the LWJGL key code for F8
    private static final KeyBinding TOGGLE_KEY =
            new KeyBinding("key.forcedmulticore.toggle_debug", 66, "key.categories.forcedmulticore");

    private final MultiCoreHelperLegacy mod;
    private final ClientUpdateChecker updateChecker;

    private boolean showInfo;

    LegacyDebugOverlay(MultiCoreHelperLegacy mod) {
        this.mod = mod;
        this.updateChecker = new ClientUpdateChecker(
                MultiCoreHelperLegacy.VERSION,
                "1.7.10",
                "Forge"
        );
        this.updateChecker.start();
        ClientRegistry.registerKeyBinding(TOGGLE_KEY);
    }

    @SubscribeEvent
    public void onKeyInput(InputEvent.KeyInputEvent event) {
        // Loops until func_151468_f returns false and flips showInfo once per true result, so two
        // queued results in one event leave the flag where it was.
        while (TOGGLE_KEY.func_151468_f()) {
            showInfo = !showInfo;
        }
    }

    @SubscribeEvent
    public void onDebugText(RenderGameOverlayEvent.Text event) {
        Minecraft minecraft = Minecraft.func_71410_x();
        // poll is called only when field_71439_g is non-null, because the message is sent through
        // it.
        ClientUpdateChecker.Result updateResult =
                minecraft.field_71439_g == null ? null : updateChecker.poll();
        if (updateResult != null) {
            ChatComponentTranslation message = new ChatComponentTranslation(
                    "message.forcedmulticore.update_available",
                    updateResult.currentVersion,
                    updateResult.latestVersion
            );
            message.func_150257_a(new ChatComponentText(" " + updateResult.downloadUrl));
            minecraft.field_71439_g.func_145747_a(message);
        }
        // Returns before touching event.right unless both the toggle and field_74330_P are on.
        if (!showInfo || !minecraft.field_71474_y.field_74330_P) {
            return;
        }
        event.right.addAll(mod.getF3Lines());
    }
}
