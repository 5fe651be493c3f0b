// Stand-in for a Minecraft server running Bukkit, played at the console. It loads the plug-in that plugin.yml
// names, then reads standard input a line each:
//   <player> /<command> [args]   that player (who joins the first time a line names them) types a command
//   <player> quit                that player leaves the server
//   <player> <text>              that player chats
//   /op <player>                 the console makes that player an operator
//   /<command> [args]            the console types a command
// Each message prints as "[name] text"; at the end of input the plug-in is disabled and the server exits.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final PluginManager pluginManager = new PluginManager();
    private final PrintStream out;
    private JavaPlugin plugin;

    public Server(PrintStream out) {
        this.out = out;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    public Player getPlayer(UUID id) {
        for (Player p : players.values()) {
            if (p.getUniqueId().equals(id))
                return p;
        }
        return null;
    }

    public void run(BufferedReader in) throws Exception {
        PluginDescriptionFile description;
        try (InputStream yml = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(yml);
        }
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description);
        Bukkit.setServer(this);
        plugin.onEnable();
        CommandSender console = new CommandSender("console", out);
        for (String line; (line = in.readLine()) != null; ) {
            if (line.startsWith("/op ")) {
                ops.add(line.substring(4).trim());
            } else if (line.startsWith("/")) {
                dispatch(console, line);
            } else if (!line.isBlank()) {
                String[] words = line.split(" ", 2);
                Player player = players.computeIfAbsent(words[0], name -> new Player(name, out, ops));
                String text = words.length > 1 ? words[1] : "";
                if (text.startsWith("/")) {
                    dispatch(player, text);
                } else if (text.equals("quit")) {
                    pluginManager.callEvent(new PlayerQuitEvent(player));
                    players.remove(player.getName());
                } else {
                    AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player, text);
                    // Called on the reading thread, unlike Bukkit, which fires this event off the
                    // main thread for player chat.
                    pluginManager.callEvent(chat);
                    if (!chat.isCancelled()) {
                        for (Player p : players.values())
                            p.sendMessage("<" + player.getName() + "> " + text);
                    }
                }
            }
        }
        plugin.onDisable();
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.substring(1).split(" ");
        if (plugin.getDescription().getCommands().containsKey(words[0])) {
            // The return value is ignored; Bukkit shows the command's usage when onCommand returns
            // false.
            plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
        } else {
            sender.sendMessage("Unknown command");
        }
    }

    public static void main(String[] args) throws Exception {
        new Server(System.out).run(new BufferedReader(new InputStreamReader(System.in)));
    }
}
