// Stand-in for FML's ClientRegistry; a binding registers its key when it is made.
package cpw.mods.fml.client.registry;

import net.minecraft.client.settings.KeyBinding;

public class ClientRegistry {
    /**
     * Does nothing here, unlike FML, which adds the binding to the game's key settings.
     */
    public static void registerKeyBinding(KeyBinding binding) {
    }
}
