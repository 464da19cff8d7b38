/*
 * Server command named multicore that hands status, entities or cleanup to the matching method of
 * the mod it was built with.
 */
package com.example.forcedmulticore;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;

final class MultiCoreCommand extends CommandBase {

    private static final String USAGE = "/multicore <status|entities|cleanup>";

    private final MultiCoreHelperLegacy mod;

    MultiCoreCommand(MultiCoreHelperLegacy mod) {
        this.mod = mod;
    }

    @Override
    public String func_71517_b() {
        return "multicore";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return USAGE;
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // No argument becomes the empty string, which, like any other unknown or differently cased
        // word, falls through to the usage error; arguments after the first are ignored.
        String subCommand = args.length == 0 ? "" : args[0];
        if (subCommand.equals("status")) {
            mod.sendStatus(sender);
        } else if (subCommand.equals("entities")) {
            mod.sendEntityStatus(sender);
        } else if (subCommand.equals("cleanup")) {
            mod.cleanupLooseEntities(sender);
        } else {
            throw new WrongUsageException(USAGE);
        }
    }
}
