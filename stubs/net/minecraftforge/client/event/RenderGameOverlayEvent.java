// Stand-in for Forge's RenderGameOverlayEvent.
package net.minecraftforge.client.event;

import java.util.ArrayList;

public class RenderGameOverlayEvent {
    /**
     * Lacks Forge's left list.
     */
    public static class Text extends RenderGameOverlayEvent {
        public final ArrayList<String> right = new ArrayList<String>();
    }
}
