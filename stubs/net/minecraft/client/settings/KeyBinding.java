// Stand-in for the game's KeyBinding: counts key presses, one taken per check.
package net.minecraft.client.settings;

import java.util.ArrayList;
import java.util.List;

public class KeyBinding {
    private static final List<KeyBinding> BINDINGS = new ArrayList<KeyBinding>();

    private final int keyCode;
    private int presses;

    public KeyBinding(String description, int keyCode, String category) {
        this.keyCode = keyCode;
        BINDINGS.add(this);
    }

    /**
     * Every binding with this code counts the press; the game's lookup holds one binding per code.
     */
    public static void func_74507_a(int keyCode) {
        for (KeyBinding binding : BINDINGS) {
            if (binding.keyCode == keyCode) {
                binding.presses++;
            }
        }
    }

    public boolean func_151468_f() {
        if (presses == 0) {
            return false;
        }
        presses--;
        return true;
    }
}
