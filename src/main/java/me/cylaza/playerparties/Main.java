/*
 * Runs a party plugin: party membership and chat are driven by Bukkit chat and quit events and by
 * the /chat and /party commands, and all party state is read and changed through Party's static
 * lookups (hasParty, getParty, exists, allParties) and the instance returned for a player or name.
 * onEnable starts Metrics and registers this same object as the event listener, so the handlers
 * below only fire after that step. onCommand branches first on command name, then on argument
 * count, then on the subcommand word, and checks membership and ownership before each change.
 * Every path returns true.
 */
package me.cylaza.playerparties;

import java.io.IOException;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One object serves as both the plugin and its own event listener; onEnable registers it with
 * itself as the owning plugin.
 */
public class Main extends JavaPlugin implements Listener {
    /**
     * Shared static logger fetched by the name "Minecraft", so plugin messages go to the server's
     * main log rather than a plugin-specific logger.
     */
    public static Logger log = Logger.getLogger("Minecraft");

    public void onEnable() {
        // Metrics construction can throw IOException; the catch only logs it, so a metrics failure
        // never stops the plugin from enabling or registering events.
        try {
            Metrics metrics = new Metrics(this);
            metrics.start();
        } catch (IOException e) {
            log.severe("Metrics could not be started!");
        }
        // Without this registration, neither @EventHandler method would receive events.
        Bukkit.getServer().getPluginManager().registerEvents(this, this);
        log.info("Parties enabled!");
    }

    public void onDisable() {
        // Only logs and messages operators; no Party method is called here.
        log.severe("All parties were disbanded due to a server reload/restart!");
        log.info("Parties disabled!");
        // Only players with operator status get the in-game notice; everyone else sees nothing.
        for (Player p : Bukkit.getServer().getOnlinePlayers()) {
            if (p.isOp())
                p.sendMessage(ChatColor.DARK_RED + "All parties were disbanded due to a server reload/restart!");
        }
    }

    /**
     * Party chat shortcut: a message starting with "@" is redirected to the sender's party instead
     * of public chat.
     */
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent e) {
        // Two nested ifs with no braces: the message must start with "@" and the sender must be in
        // a party. Otherwise the event is left alone and the text goes out as ordinary chat,
        // leading "@" included.
        if (e.getMessage().startsWith("@"))
            if (Party.hasParty(e.getPlayer())) {
                // Cancelling stops the normal broadcast, so only the party sees the text.
                e.setCancelled(true);
                // replaceFirst removes the leading "@" (a literal in regex terms), so "@hi @all"
                // is sent as "hi @all".
                Party.getParty(e.getPlayer()).chat(e.getPlayer().getName(), e.getMessage().replaceFirst("@", ""));
            }
    }

    /**
     * On disconnect, the player is removed from any party they belong to, so membership does not
     * outlive the session.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        if (Party.hasParty(e.getPlayer())) {
            Party.getParty(e.getPlayer()).removePlayer(e.getPlayer());
            e.getPlayer().sendMessage(ChatColor.RED + "You left your party!");
        }
    }

    /**
     * Shared reply for subcommands that need the sender to be in a party.
     */
    private void noParty(Player p) {
        p.sendMessage(ChatColor.RED + "You are not in a party!");
    }

    /**
     * Always returns true, so Bukkit never prints the command's usage text, even for bad
     * arguments. Each error is reported by an explicit message instead.
     */
    public boolean onCommand(CommandSender cs, Command cmd, String s, String[] args) {
        if (cmd.getName().equalsIgnoreCase("chat")) {
            // Console and command blocks are rejected, because the cast below needs a Player.
            if (!(cs instanceof Player)) {
                cs.sendMessage("You must be a player!");
                return true;
            }
            Player p = (Player)cs;
            StringBuilder str = new StringBuilder();
            // Joins every argument with a trailing space, then trims. For example, ["hi","there"]
            // becomes "hi there ", then "hi there"; no arguments give an empty string.
            for (int i = 0; i < args.length; i++)
                str.append(args[i]).append(" ");
            if (Party.hasParty(p)) {
                Party.getParty(p).chat(p.getName(), str.toString().trim());
            } else {
                p.sendMessage(ChatColor.RED + "You are not in a party!");
            }
            return true;
        }
        // /party dispatch: no arguments shows help page one, and one, two or three arguments pick
        // a subcommand. The last branch handles kick with a reason of any length.
        if (cmd.getName().equalsIgnoreCase("party")) {
            if (!(cs instanceof Player)) {
                cs.sendMessage("You must be a player!");
                return true;
            }
            Player p = (Player)cs;
            // Help page one; "/party 2" shows the second page.
            if (args.length == 0) {
                p.sendMessage(ChatColor.YELLOW + "       " + ChatColor.STRIKETHROUGH + "----------" + ChatColor.STRIKETHROUGH + ChatColor.GREEN + ChatColor.BOLD + " Parties " + ChatColor.YELLOW + ChatColor.STRIKETHROUGH + "----------");
                p.sendMessage(ChatColor.RED + "    Command: " + ChatColor.DARK_RED + "/party " + ChatColor.RED + "<> - required, [] - optional");
                p.sendMessage(ChatColor.YELLOW + "      create <name> [password]");
                p.sendMessage(ChatColor.YELLOW + "      join <name> [password]");
                p.sendMessage(ChatColor.YELLOW + "      members");
                p.sendMessage(ChatColor.YELLOW + "      leave");
                p.sendMessage(ChatColor.YELLOW + "      kick <player> [reason]");
                p.sendMessage(ChatColor.YELLOW + "      kickall");
                p.sendMessage(ChatColor.YELLOW + "      disband");
                p.sendMessage(ChatColor.RED + "      /party 2");
            } else if (args.length == 1) {
                if (args[0].equalsIgnoreCase("leave")) {
                    if (Party.hasParty(p)) {
                        Party.getParty(p).removePlayer(p);
                    } else {
                        noParty(p);
                    }
                } else if (args[0].equalsIgnoreCase("disband")) {
                    if (Party.hasParty(p)) {
                        // Ownership is decided by comparing the stored owner object with the
                        // sender by reference (==), not by name or id.
                        if (Party.getParty(p).getOwner() == p) {
                            Party.getParty(p).disband();
                        } else {
                            p.sendMessage(ChatColor.RED + "You are not the owner of this party!");
                        }
                    } else {
                        noParty(p);
                    }
                } else if (args[0].equalsIgnoreCase("members")) {
                    if (Party.hasParty(p)) {
                        Party par = Party.getParty(p);
                        p.sendMessage(ChatColor.GREEN + "Your party, " + ChatColor.DARK_GREEN + par.getName() + ChatColor.GREEN + ", has " + ChatColor.DARK_GREEN + par.getMembers().size() + ChatColor.GREEN + " member(s)!");
                        for (int i = 0; i < par.getMembers().size(); i++) {
                            // The sender's own row is chosen by comparing the resolved name with
                            // the sender's name using ==, then continue skips the green line.
                            if (Bukkit.getServer().getPlayer(par.getMembers().get(i)).getName() == p.getName()) {
                                p.sendMessage("  " + ChatColor.YELLOW + p.getName());
                                continue;
                            }
                            p.sendMessage("  " + ChatColor.GREEN + Bukkit.getServer().getPlayer(par.getMembers().get(i)).getName());
                        }
                    } else {
                        noParty(p);
                    }
                } else if (args[0].equalsIgnoreCase("pass")) {
                    if (Party.hasParty(p)) {
                        Party pa = Party.getParty(p);
                        if (pa.getOwner() == p) {
                            p.sendMessage(ChatColor.GREEN + "The password for your party is " + ChatColor.DARK_GREEN + pa.getPassword());
                        } else {
                            p.sendMessage(ChatColor.RED + "You are not the owner of this party!");
                        }
                    } else {
                        noParty(p);
                    }
                } else if (args[0].equalsIgnoreCase("kickall")) {
                    if (Party.hasParty(p)) {
                        Party pa = Party.getParty(p);
                        if (pa.getOwner() == p) {
                            // The owner is passed in, which lets Party treat the caller
                            // differently from the members it removes.
                            pa.kickAll(p);
                        } else {
                            p.sendMessage(ChatColor.RED + "You are not the owner of this party!");
                        }
                    } else {
                        noParty(p);
                    }
                } else if (args[0].equalsIgnoreCase("list")) {
                    if (Party.hasParty(p)) {
                        p.sendMessage(ChatColor.GREEN + "Successfully found " + ChatColor.DARK_GREEN + Party.allParties().size() + ChatColor.GREEN + " parties!");
                        for (Party par : Party.allParties()) {
                            if (Party.getParty(p) == par) {
                                p.sendMessage(ChatColor.YELLOW + "  " + par.getName() + ": " + ChatColor.GOLD + par.getMembers().size() + ChatColor.YELLOW + " member(s)");
                                continue;
                            }
                            p.sendMessage(ChatColor.GREEN + "  " + par.getName() + ": " + ChatColor.DARK_GREEN + par.getMembers().size() + ChatColor.GREEN + " member(s)");
                        }
                    } else {
                        p.sendMessage(ChatColor.GREEN + "Successfully found " + ChatColor.DARK_GREEN + Party.allParties().size() + ChatColor.GREEN + " parties!");
                        for (Party par : Party.allParties())
                            p.sendMessage(ChatColor.GREEN + "  " + par.getName() + ": " + ChatColor.DARK_GREEN + par.getMembers().size() + ChatColor.GREEN + " members");
                    }
                } else if (args[0].equalsIgnoreCase("info")) {
                    p.sendMessage(ChatColor.YELLOW + "       " + ChatColor.STRIKETHROUGH + "----------" + ChatColor.STRIKETHROUGH + ChatColor.GREEN + ChatColor.BOLD + " Parties " + ChatColor.YELLOW + ChatColor.STRIKETHROUGH + "--------");
                    p.sendMessage("");
                    p.sendMessage(ChatColor.GOLD + "    Author: " + ChatColor.DARK_GREEN + "ExampleAuthor");
                    p.sendMessage(ChatColor.GOLD + "    Version: " + ChatColor.DARK_GREEN + getDescription().getVersion());
                    p.sendMessage(ChatColor.GOLD + "    Total Parties: " + ChatColor.DARK_GREEN + Party.allParties().size());
                    p.sendMessage(ChatColor.GOLD + "    Main Class: " + ChatColor.DARK_GREEN + getDescription().getMain());
                } else if (args[0].equalsIgnoreCase("2")) {
                    p.sendMessage(ChatColor.YELLOW + "       " + ChatColor.STRIKETHROUGH + "----------" + ChatColor.STRIKETHROUGH + ChatColor.GREEN + ChatColor.BOLD + " Parties " + ChatColor.YELLOW + ChatColor.STRIKETHROUGH + "----------");
                    p.sendMessage(ChatColor.RED + "    Command: " + ChatColor.DARK_RED + "/party " + ChatColor.RED + "<> - required, [] - optional");
                    p.sendMessage(ChatColor.YELLOW + "      ao <player>");
                    p.sendMessage(ChatColor.YELLOW + "      ro <player>");
                    p.sendMessage(ChatColor.YELLOW + "      pass");
                    p.sendMessage(ChatColor.YELLOW + "      setpass <password>");
                    p.sendMessage(ChatColor.YELLOW + "      setowner");
                    p.sendMessage(ChatColor.YELLOW + "      pass");
                    p.sendMessage(ChatColor.GOLD + "      /chat <message>");
                    p.sendMessage(ChatColor.GOLD + "      @<message>");
                } else {
                    p.sendMessage(ChatColor.RED + "Invalid arguments!");
                }
            } else if (args.length == 2) {
                // setowner runs three guards in order, each returning early: the sender must be in
                // a party, must be the owner, and the target must be online. Only then is
                // ownership handed to the target.
                if (args[0].equalsIgnoreCase("setowner")) {
                    if (!Party.hasParty(p)) {
                        noParty(p);
                        return true;
                    }
                    if (Party.getParty(p).getOwner() != p) {
                        p.sendMessage(ChatColor.RED + "You are not the owner of this party!");
                        return true;
                    }
                    Player t = Bukkit.getServer().getPlayer(args[1]);
                    if (t == null) {
                        p.sendMessage(ChatColor.RED + args[1] + " is not online!");
                        return true;
                    }
                    Party.getParty(p).setOwner(t);
                } else if (args[0].equalsIgnoreCase("create")) {
                    // Order matters: the sender must be in no party, and the name must be unused,
                    // before a Party is built. An existing name stops here with its own message.
                    if (Party.hasParty(p)) {
                        p.sendMessage(ChatColor.RED + "You are already in a party!");
                    } else {
                        if (Party.exists(args[1])) {
                            p.sendMessage(ChatColor.RED + "A party with that name already exists!");
                            return true;
                        }
                        // The two-argument constructor is used when no password is given. The
                        // creator is then added as a member explicitly, and the single-argument
                        // chat overload announces the creation to the party.
                        Party party = new Party(p, args[1]);
                        party.addPlayer(p);
                        party.chat(ChatColor.GREEN + party.getOwner().getName() + " created the party " + party.getName() + "!");
                    }
                } else if (args[0].equalsIgnoreCase("ao")) {
                    if (Party.hasParty(p)) {
                        if (Party.getParty(p).getOwner() == p) {
                            Player t = Bukkit.getPlayer(args[1]);
                            if (t == null) {
                                p.sendMessage(ChatColor.RED + args[1] + " is not online!");
                                return true;
                            }
                            if (!Party.getParty(p).getMembers().contains(t.getUniqueId())) {
                                p.sendMessage(ChatColor.RED + t.getName() + " is not your a party!");
                                return true;
                            }
                            if (Party.getParty(p).isOfficer(t)) {
                                p.sendMessage(ChatColor.RED + t.getName() + " is already an officer!");
                                return true;
                            }
                            Party.getParty(p).addOfficer(t);
                        } else {
                            p.sendMessage(ChatColor.RED + "You must be the owner to do this!");
                        }
                    } else {
                        noParty(p);
                    }
                } else if (args[0].equalsIgnoreCase("ro")) {
                    if (Party.hasParty(p)) {
                        if (Party.getParty(p).getOwner() == p) {
                            Player t = Bukkit.getPlayer(args[1]);
                            if (t == null) {
                                p.sendMessage(ChatColor.RED + args[1] + " is not online!");
                                return true;
                            }
                            if (!Party.getParty(p).getMembers().contains(t.getUniqueId())) {
                                p.sendMessage(ChatColor.RED + t.getName() + " is not your a party!");
                                return true;
                            }
                            if (Party.getParty(p).isOfficer(t)) {
                                Party.getParty(p).removeOfficer(t);
                                return true;
                            }
                            p.sendMessage(ChatColor.RED + args[1] + " is not an officer!");
                        } else {
                            p.sendMessage(ChatColor.RED + "You must be the owner to do this!");
                        }
                    } else {
                        noParty(p);
                    }
                } else if (args[0].equalsIgnoreCase("kick")) {
                    if (Party.hasParty(p)) {
                        if (Party.getParty(p).getOwner() == p || Party.getParty(p).isOfficer(p)) {
                            Player t = Bukkit.getServer().getPlayer(args[1]);
                            if (t == null) {
                                p.sendMessage(ChatColor.RED + args[1] + " is not online!");
                                return true;
                            }
                            if (Party.getParty(p).hasMember(t)) {
                                Party.getParty(p).kick(t, p);
                            } else {
                                p.sendMessage(ChatColor.RED + args[1] + " is not in your party!");
                            }
                        } else {
                            p.sendMessage(ChatColor.RED + "You must be the owner or an officer to do this!");
                        }
                    } else {
                        noParty(p);
                    }
                } else if (args[0].equalsIgnoreCase("join")) {
                    if (Party.hasParty(p)) {
                        p.sendMessage(ChatColor.RED + "You are already in a party!");
                        return true;
                    }
                    if (Party.exists(args[1])) {
                        if (Party.getParty(args[1]).isPasswordProtected()) {
                            p.sendMessage(ChatColor.RED + "This party requires a password to join. To join, type " + ChatColor.DARK_GREEN + "/party join " + args[1] + " [password]");
                            return true;
                        }
                        Party.getParty(args[1]).addPlayer(p);
                    }
                } else if (args[0].equalsIgnoreCase("setpass")) {
                    // Only the owner can replace the password, and the new value is taken directly
                    // from args[1].
                    if (Party.hasParty(p)) {
                        Party pa = Party.getParty(p);
                        if (pa.getOwner() == p) {
                            pa.setPassword(args[1]);
                        } else {
                            p.sendMessage(ChatColor.RED + "You are not the owner of this party!");
                        }
                    } else {
                        noParty(p);
                    }
                } else {
                    p.sendMessage(ChatColor.RED + "Invalid arguments!");
                }
            } else if (args.length == 3 && !args[0].equalsIgnoreCase("kick")) {
                if (args[0].equalsIgnoreCase("create")) {
                    if (Party.hasParty(p)) {
                        p.sendMessage(ChatColor.RED + "You are already in a party!");
                    } else {
                        if (Party.exists(args[1])) {
                            p.sendMessage(ChatColor.RED + "A party with that name already exists!");
                            return true;
                        }
                        // Same checks as the two-argument create, but the three-argument
                        // constructor stores args[2] as the password. The password is echoed back
                        // to the creator.
                        Party party = new Party(p, args[1], args[2]);
                        party.addPlayer(p);
                        party.chat(ChatColor.GREEN + party.getOwner().getName() + " created the party " + party.getName() + "!");
                        p.sendMessage(ChatColor.GREEN + "The password for your party is " + ChatColor.DARK_GREEN + args[2]);
                    }
                } else if (args[0].equalsIgnoreCase("join")) {
                    if (Party.hasParty(p)) {
                        p.sendMessage(ChatColor.RED + "You are already in a party!");
                        return true;
                    }
                    if (Party.exists(args[1])) {
                        if (!Party.getParty(args[1]).isPasswordProtected()) {
                            p.sendMessage(ChatColor.RED + "This party does not require a password to join. To join, type " + ChatColor.DARK_GREEN + "/party join " + args[1]);
                            return true;
                        }
                        // Plain String.equals, so the password match is exact and case-sensitive.
                        if (Party.getParty(args[1]).getPassword().equals(args[2])) {
                            p.sendMessage(ChatColor.GREEN + "You have entered the correct password.");
                            Party.getParty(args[1]).addPlayer(p);
                        } else {
                            p.sendMessage(ChatColor.DARK_RED + "You have entered the wrong password.");
                            // A wrong guess is reported to the party owner as well as to the
                            // player.
                            Party.getParty(args[1]).getOwner().sendMessage(ChatColor.RED + p.getName() + " tried to join your party!");
                        }
                    }
                } else {
                    p.sendMessage(ChatColor.RED + "Invalid arguments!");
                }
            } else if (args[0].equalsIgnoreCase("kick")) {
                if (Party.hasParty(p)) {
                    if (Party.getParty(p).getOwner() == p || Party.getParty(p).isOfficer(p)) {
                        Player t = Bukkit.getServer().getPlayer(args[1]);
                        if (t == null) {
                            p.sendMessage(ChatColor.RED + args[1] + " is not online!");
                            return true;
                        }
                        if (Party.getParty(p).hasMember(t)) {
                            StringBuilder str = new StringBuilder();
                            // Words from index 2 onward form the reason. For example, "/party kick
                            // Bob spam and caps" gives args of length 5 and the reason "spam and
                            // caps", which goes to the String kick overload.
                            for (int i = 2; i < args.length; i++)
                                str.append(args[i]).append(" ");
                            Party.getParty(p).kick(t, str.toString().trim());
                        } else {
                            p.sendMessage(ChatColor.RED + args[1] + " is not in your party!");
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + "You must be the owner or an officer to do this!");
                    }
                } else {
                    noParty(p);
                }
            } else {
                p.sendMessage(ChatColor.RED + "Invalid arguments!");
            }
            return true;
        }
        // Commands other than chat and party also return true, so no usage text is printed for
        // them either.
        return true;
    }
}
