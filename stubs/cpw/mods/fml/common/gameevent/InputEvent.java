// Stand-in for FML's InputEvent.
package cpw.mods.fml.common.gameevent;

public class InputEvent {
    public static class KeyInputEvent extends InputEvent {
    }
}
