// Stand-in for the game's GameSettings.
package net.minecraft.client.settings;

public class GameSettings {
    public boolean field_74330_P;
}
