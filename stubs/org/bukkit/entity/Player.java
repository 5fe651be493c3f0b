// Stand-in for the Bukkit API's Player: a player of the console server, one object while they are online.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final UUID id;
    private final Set<String> ops;

    public Player(String name, PrintStream out, Set<String> ops) {
        super(name, out);
        // Hashes the bare name; Bukkit's offline-mode ids hash "OfflinePlayer:" and the name.
        this.id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        this.ops = ops;
    }

    public UUID getUniqueId() {
        return id;
    }

    public boolean isOp() {
        return ops.contains(getName());
    }
}
