// Stand-in for the game's server and FML's loader: loads a mod, ticks one world, runs console lines.
package net.minecraft.server;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;
import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.common.gameevent.InputEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.item.EntityTNTPrimed;
import net.minecraft.entity.item.EntityXPOrb;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.WorldServer;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

public class MinecraftServer implements ICommandSender {
    private static final EventBus FML = FMLCommonHandler.instance().bus();
    private static MinecraftServer instance;

    public final WorldServer[] field_71305_c = {new WorldServer()};
    public final Map<String, CommandBase> commands = new HashMap<String, CommandBase>();
    private final Object mod;

    // Loads the mod as FML does: preInit with <configDir>/<modid>.cfg, init on the client side, server starting.
    public MinecraftServer(String modClass, File configDir) throws Exception {
        FML.clear();
        MinecraftForge.EVENT_BUS.clear();
        Minecraft.func_71410_x().field_71439_g = null;
        instance = this;
        mod = Class.forName(modClass).newInstance();
        String modid = mod.getClass().getAnnotation(Mod.class).modid();
        ChatComponentTranslation.LANG.load(new InputStreamReader(
                MinecraftServer.class.getResourceAsStream("/assets/" + modid + "/lang/en_US.lang"), "UTF-8"));
        fire(new FMLPreInitializationEvent(new File(configDir, modid + ".cfg")));
        // Init always reports the client side, so the mod's client-only setup also runs in this
        // server process.
        fire(new FMLInitializationEvent(Side.CLIENT));
        fire(new FMLServerStartingEvent(this));
    }

    public static MinecraftServer func_71276_C() {
        return instance;
    }

    public void func_145747_a(IChatComponent message) {
        System.out.println(message.func_150260_c());
    }

    private void fire(Object event) throws Exception {
        for (Method method : mod.getClass().getMethods()) {
            if (method.isAnnotationPresent(Mod.EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                method.invoke(mod, event);
            }
        }
    }

    // The world removes its dead entities between START and END.
    public void tick() {
        FML.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (WorldServer world : field_71305_c) {
            for (Iterator<Entity> entities = world.field_72996_f.iterator(); entities.hasNext(); ) {
                if (entities.next().field_70128_L) {
                    entities.remove();
                }
            }
        }
        FML.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        // Each tick also posts an overlay frame with the debug screen off, which the game's server
        // never does.
        frame(false);
    }

    private List<String> frame(boolean debugScreen) {
        Minecraft.func_71410_x().field_71474_y.field_74330_P = debugScreen;
        RenderGameOverlayEvent.Text text = new RenderGameOverlayEvent.Text();
        MinecraftForge.EVENT_BUS.post(text);
        return text.right;
    }

    // Runs one console line; false once the server stops.
    public boolean run(String line) throws Exception {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        Minecraft client = Minecraft.func_71410_x();
        if (words[0].equals("stop")) {
            // Stop only fires the event and returns false; worlds and ticking go on if the caller
            // keeps going.
            fire(new FMLServerStoppingEvent());
            return false;
        } else if (words[0].equals("summon") && words[1].matches("Item|XPOrb|PrimedTnt|Entity")) {
            // A count after the type spawns that many; a non-number throws NumberFormatException.
            for (int i = words.length > 2 ? Integer.parseInt(words[2]) : 1; i > 0; i--) {
                field_71305_c[0].func_72838_d(words[1].equals("Item") ? new EntityItem()
                        : words[1].equals("XPOrb") ? new EntityXPOrb()
                        : words[1].equals("PrimedTnt") ? new EntityTNTPrimed(client.field_71439_g) : new Entity());
            }
        } else if (words[0].equals("login")) {
            client.field_71439_g = new EntityPlayer(words[1]);
            FML.post(new PlayerEvent.PlayerLoggedInEvent(client.field_71439_g));
        } else if (words[0].equals("key")) {
            KeyBinding.func_74507_a(Integer.parseInt(words[1]));
            FML.post(new InputEvent.KeyInputEvent());
        } else if (words[0].equals("f3")) {
            System.out.println("F3 right: " + frame(true));
        } else if (commands.containsKey(words[0])) {
            // Commands run with no check against their permission level, unlike the game's
            // handler.
            commands.get(words[0]).func_71515_b(this, Arrays.copyOfRange(words, 1, words.length));
        } else {
            System.out.println("Unknown: " + line);
        }
        return true;
    }

    // Console lines are read on a daemon thread and run on the tick thread.
    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(args[0], new File("run/config"));
        final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        Thread console = new Thread(new Runnable() {
            @Override
            public void run() {
                Scanner scanner = new Scanner(System.in);
                while (scanner.hasNextLine()) {
                    lines.add(scanner.nextLine());
                }
                lines.add("stop");
            }
        }, "Server console");
        console.setDaemon(true);
        console.start();
        while (true) {
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                try {
                    if (!line.trim().isEmpty() && !server.run(line)) {
                        return;
                    }
                } catch (RuntimeException e) {
                    // A usage error prints Usage: and its text, any other runtime error prints
                    // Error:, and the loop goes on.
                    System.out.println(e instanceof WrongUsageException ? "Usage: " + e.getMessage() : "Error: " + e);
                }
            }
            server.tick();
            Thread.sleep(50);
        }
    }
}
