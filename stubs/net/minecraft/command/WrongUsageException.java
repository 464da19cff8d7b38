// Stand-in for the game's WrongUsageException.
package net.minecraft.command;

public class WrongUsageException extends RuntimeException {
    public WrongUsageException(String usage) {
        super(usage);
    }
}
