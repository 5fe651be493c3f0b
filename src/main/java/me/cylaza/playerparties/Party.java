package me.cylaza.playerparties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * A party keeps its members and officers by UUID. Two static registries hold all parties, and a
 * per-player map points each member to their single party.
 */
public class Party {
    private String name;

    private List<UUID> members = new ArrayList<>();

    /**
     * The map is keyed by player UUID, so a player can be looked up in at most one party.
     */
    private static HashMap<UUID, Party> parties = new HashMap<>();

    private static List<Party> allParties = new ArrayList<>();

    private Player owner;

    private List<UUID> officers = new ArrayList<>();

    private String password;

    public Party(Player owner, String name) {
        this.name = name;
        this.owner = owner;
        // Construction registers the party in the global list, but the owner is not a member until
        // addPlayer is called.
        allParties.add(this);
    }

    public Party(Player owner, String name, String password) {
        this.name = name;
        this.owner = owner;
        this.password = password;
        allParties.add(this);
    }

    public boolean hasMember(Player p) {
        return members.contains(p.getUniqueId());
    }

    /**
     * A null password means the party is open to join.
     */
    public boolean isPasswordProtected() {
        if (this.password == null)
            return false;
        return true;
    }

    /**
     * This does a linear, case-sensitive search and returns the first match, or null.
     */
    public static Party getParty(String name) {
        for (Party p : allParties) {
            if (p.getName().equals(name))
                return p;
        }
        return null;
    }

    public void chat(String sender, String message) {
        for (UUID id : members)
            Bukkit.getServer().getPlayer(id).sendMessage("§d§lParty " + ChatColor.WHITE + "" + ChatColor.BOLD + sender + ChatColor.LIGHT_PURPLE + ChatColor.BOLD + " " + message);
    }

    public void chat(String message) {
        for (UUID id : members)
            Bukkit.getServer().getPlayer(id).sendMessage("§d§lParty " + message);
    }

    public String getPassword() {
        return this.password;
    }

    public List<UUID> getMembers() {
        return members;
    }

    public List<UUID> getOfficers() {
        return this.officers;
    }

    public static boolean exists(String name) {
        for (Party p : allParties) {
            if (p.getName().equals(name))
                return true;
        }
        return false;
    }

    public void setPassword(String password) {
        this.password = password;
        chat(ChatColor.GREEN + "The party's password was changed!");
        this.owner.sendMessage(ChatColor.GREEN + "You set your party's password to " + ChatColor.DARK_GREEN + password);
    }

    public void kickAll(Player p) {
        int i = 0;
        // iterate over a copy, kick() removes from members
        for (UUID id : new ArrayList<>(members)) {
            if (!p.getUniqueId().equals(id)) {
                kick(Bukkit.getServer().getPlayer(id), p);
                i++;
            }
        }
        p.sendMessage(ChatColor.GREEN + "Kicked " + ChatColor.DARK_GREEN + i + ChatColor.GREEN + " people from your party!");
    }

    public boolean isOfficer(Player p) {
        return this.officers.contains(p.getUniqueId());
    }

    /**
     * Existing officers and the owner are notified before the new officer is added, so the new
     * officer does not get this broadcast.
     */
    public void addOfficer(Player p) {
        for (UUID id : this.officers)
            Bukkit.getPlayer(id).sendMessage(ChatColor.GREEN + p.getName() + " is now an officer!");
        this.owner.sendMessage(ChatColor.GREEN + p.getName() + " is now an officer!");
        this.officers.add(p.getUniqueId());
    }

    /**
     * The player is removed from every list before the broadcast, so they get only the personal
     * kick message. Kicking the owner disbands the party.
     */
    public void kick(Player p, Player kicker) {
        members.remove(p.getUniqueId());
        parties.remove(p.getUniqueId());
        this.officers.remove(p.getUniqueId());
        chat(ChatColor.RED + p.getName() + " was kicked by " + kicker.getName() + "!");
        p.sendMessage(ChatColor.RED + "You were kicked from your party by " + kicker.getName());
        if (p == this.owner)
            disband();
    }

    /**
     * This disbands the party when the last member is removed, and also when the owner is kicked.
     */
    public void kick(Player p, String reason) {
        members.remove(p.getUniqueId());
        parties.remove(p.getUniqueId());
        this.officers.remove(p.getUniqueId());
        chat(ChatColor.RED + p.getName() + " was kicked for " + reason + "!");
        p.sendMessage(ChatColor.RED + "You were kicked from your party for " + reason);
        if (members.size() == 0)
            disband();
        if (p == this.owner)
            disband();
    }

    public void removeOfficer(Player p) {
        for (UUID id : this.officers)
            Bukkit.getPlayer(id).sendMessage(ChatColor.RED + p.getName() + " is no longer an officer!");
        this.owner.sendMessage(ChatColor.RED + p.getName() + " is no longer an officer!");
        this.officers.remove(p.getUniqueId());
    }

    /**
     * The joiner is added before the broadcast, so they see their own join message too.
     */
    public void addPlayer(Player p) {
        members.add(p.getUniqueId());
        parties.put(p.getUniqueId(), this);
        for (UUID id : members)
            Bukkit.getServer().getPlayer(id).sendMessage(ChatColor.GREEN + p.getName() + " has joined the party!");
    }

    public Player getOwner() {
        return this.owner;
    }

    /**
     * The announcement is sent before reassigning, so it names the previous owner.
     */
    public void setOwner(Player p) {
        this.owner.sendMessage(ChatColor.GREEN + "You set the owner to " + p.getName());
        chat(ChatColor.GREEN + this.owner.getName() + " set the owner to " + p.getName());
        this.owner = p;
    }

    /**
     * The player leaves the lists before the broadcast and gets a personal message instead. The
     * party disbands when empty or when the owner leaves.
     */
    public void removePlayer(Player p) {
        members.remove(p.getUniqueId());
        parties.remove(p.getUniqueId());
        this.officers.remove(p.getUniqueId());
        p.sendMessage(ChatColor.RED + "You left your party!");
        chat(ChatColor.DARK_GREEN + p.getName() + ChatColor.GREEN + " has left the party!");
        if (members.size() == 0)
            disband();
        if (p == this.owner)
            disband();
    }

    public static Party getParty(Player p) {
        if (parties.containsKey(p.getUniqueId())) {
            return parties.get(p.getUniqueId());
        } else {
            return null;
        }
    }

    public String getName() {
        return this.name;
    }

    public static List<Party> allParties() {
        return allParties;
    }

    /**
     * The broadcast runs while members are still listed. Map entries are removed only if they
     * point at this party, so a member already mapped to another party keeps that mapping.
     */
    public void disband() {
        chat(ChatColor.DARK_RED + "Your party was disbanded!");
        for (UUID id : members) {
            if (parties.get(id) == this)
                parties.remove(id);
        }
        members.clear();
        allParties.remove(this);
    }

    public static boolean hasParty(Player p) {
        if (parties.containsKey(p.getUniqueId()))
            return true;
        return false;
    }
}
