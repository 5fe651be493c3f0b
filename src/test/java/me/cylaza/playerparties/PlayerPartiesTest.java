/*
 * Every run builds a fresh console Server, feeds it a script of lines, and collects each "[name]
 * text" message it prints as one list entry, so tests assert on whole output lines. The plug-in is
 * enabled at the start of a run and disabled at end of input, so any operator gets the disable
 * notice. Parties live in static Party state that outlives a run, which is why every test is
 * followed by disbandAll.
 */
package me.cylaza.playerparties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// Each test types lines at the console server, which loads Main from plugin.yml, and reads the messages it prints.
class PlayerPartiesTest {
    /**
     * Joins the script with newlines so Server.run reads one command per line and returns only
     * after end of input, by which time onDisable has run and every message is in the buffer.
     */
    private static List<String> run(String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Server.run installs this server through Bukkit.setServer, and the player map belongs to
        // this server, so nobody from an earlier run is online here.
        new Server(new PrintStream(bytes, true, StandardCharsets.UTF_8)).run(new BufferedReader(new StringReader(String.join("\n", lines))));
        return bytes.toString(StandardCharsets.UTF_8).lines().toList();
    }

    /**
     * Checks only that each line is present somewhere; order and repeats are not checked, and a
     * failure prints the whole output.
     */
    private static void assertHas(List<String> out, String... lines) {
        for (String line : lines)
            assertTrue(out.contains(line), () -> "no '" + line + "' in " + out);
    }

    /**
     * Compares whole lines, so the "[name] " prefix is part of what is counted.
     */
    private static long count(List<String> out, String line) {
        return out.stream().filter(line::equals).count();
    }

    /**
     * disband removes a party from allParties (leaveAndDisband asserts the list ends empty), so
     * the loop walks a copy rather than the collection it changes.
     */
    @AfterEach
    void disbandAll() {
        for (Party party : new ArrayList<>(Party.allParties()))
            party.disband();
    }

    @Test
    void enableRegistersTheChatListenerAndDisableTellsOperatorsOnly() throws Exception {
        // "/op alice" comes after alice already exists, and it still counts because every Player
        // shares the server's ops set; bob's "@hi" reaching alice as party chat shows that the
        // chat listener was registered on enable.
        List<String> out = run("alice /party create red", "bob /party join red", "/op alice", "bob @hi");
        assertHas(out, "[alice] Party bob hi", "[alice] All parties were disbanded due to a server reload/restart!");
        assertFalse(out.contains("[bob] All parties were disbanded due to a server reload/restart!"));
    }

    @Test
    void helpPagesAndInvalidArguments() throws Exception {
        // The four carol lines give an unknown subcommand one to four arguments, and each is
        // expected to produce one "Invalid arguments!" (checked below).
        List<String> out = run("alice /party", "bob /party 2", "carol /party foo", "carol /party foo bar", "carol /party foo bar baz",
                "carol /party foo bar baz qux");
        assertHas(out, "[alice]       create <name> [password]", "[alice]       kick <player> [reason]", "[alice]       /party 2",
                "[bob]       setpass <password>", "[bob]       @<message>");
        assertEquals(4, count(out, "[carol] Invalid arguments!"));
    }

    @Test
    void infoShowsPluginYmlAndPartyCount() throws Exception {
        List<String> out = run("alice /party create red", "alice /party info");
        // Version and main class come from plugin.yml; the count is 1 because only red exists.
        assertHas(out, "[alice]     Version: 1.0", "[alice]     Main Class: me.cylaza.playerparties.Main", "[alice]     Total Parties: 1");
    }

    @Test
    void create() throws Exception {
        // carol's second attempt shows that giving a password does not get round a taken name; the
        // last two lines fail because their senders already lead a party.
        List<String> out = run("alice /party create red", "bob /party create blue secret", "carol /party create red",
                "carol /party create blue other", "alice /party create green", "bob /party create green pw");
        assertHas(out, "[alice] alice has joined the party!", "[alice] Party alice created the party red!",
                "[bob] Party bob created the party blue!", "[bob] The password for your party is secret",
                "[alice] You are already in a party!", "[bob] You are already in a party!");
        assertEquals(2, count(out, "[carol] A party with that name already exists!"));
        assertFalse(Party.exists("green"));
    }

    @Test
    void join() throws Exception {
        // Trace: bob joins red freely; dave joins blue with no password, then a wrong one (carol
        // is told), then the right one; erin gives a password red doesn't have; bob is already in
        // red.
        List<String> out = run("alice /party create red", "carol /party create blue secret", "bob /party join red",
                "dave /party join blue", "dave /party join blue nope", "dave /party join blue secret", "erin /party join red pw",
                "bob /party join blue secret");
        assertHas(out, "[alice] bob has joined the party!",
                "[dave] This party requires a password to join. To join, type /party join blue [password]",
                "[dave] You have entered the wrong password.", "[carol] dave tried to join your party!",
                "[dave] You have entered the correct password.", "[carol] dave has joined the party!",
                "[erin] This party does not require a password to join. To join, type /party join red",
                "[bob] You are already in a party!");
        // Only alice and bob are in red, because erin's join was refused.
        assertEquals(2, Party.getParty("red").getMembers().size());
    }

    @Test
    void membersAndList() throws Exception {
        List<String> out = run("alice /party create red", "bob /party join red", "carol /party create blue", "bob /party members",
                "bob /party list", "dave /party list");
        // A member sees "member(s)" in the list, while dave, who is in no party, is expected to
        // see "members".
        assertHas(out, "[bob] Your party, red, has 2 member(s)!", "[bob]   alice", "[bob]   bob",
                "[bob] Successfully found 2 parties!", "[bob]   red: 2 member(s)", "[bob]   blue: 1 member(s)",
                "[dave] Successfully found 2 parties!", "[dave]   red: 2 members");
    }

    @Test
    void leaveAndDisband() throws Exception {
        // dave owns blue, so his leave is expected to disband it, which erin sees as both a leave
        // and a disband.
        List<String> out = run("alice /party create red", "bob /party join red", "carol /party join red", "bob /party leave",
                "carol /party disband", "alice /party disband", "dave /party create blue", "erin /party join blue", "dave /party leave");
        assertHas(out, "[bob] You left your party!", "[alice] Party bob has left the party!",
                "[carol] You are not the owner of this party!", "[carol] Party Your party was disbanded!",
                "[erin] Party dave has left the party!", "[erin] Party Your party was disbanded!");
        // Both red, disbanded by alice, and blue, ended by its owner leaving, are gone.
        assertTrue(Party.allParties().isEmpty());
    }

    @Test
    void kickAndKickAll() throws Exception {
        // Trace: carol is made officer and kicks bob with a reason; dave, a plain member, fails
        // twice; zed has never typed, so he is offline; bob, already kicked, is "not in your
        // party" twice; bob rejoins; alice kicks dave; carol's kickall is refused; alice's removes
        // bob and carol.
        List<String> out = run("alice /party create red", "bob /party join red", "carol /party join red", "dave /party join red",
                "alice /party ao carol", "carol /party kick bob spamming", "dave /party kick carol", "dave /party kick carol for fun",
                "alice /party kick zed", "alice /party kick bob", "alice /party kick bob now", "bob /party join red",
                "alice /party kick dave", "carol /party kickall", "alice /party kickall");
        assertHas(out, "[bob] You were kicked from your party for spamming", "[alice] Party bob was kicked for spamming!",
                "[dave] You must be the owner or an officer to do this!", "[alice] zed is not online!",
                "[alice] bob is not in your party!", "[dave] You were kicked from your party by alice",
                "[carol] Party dave was kicked by alice!", "[carol] You are not the owner of this party!",
                "[alice] Kicked 2 people from your party!", "[bob] You were kicked from your party by alice");
        assertEquals(2, count(out, "[alice] bob is not in your party!"));
        assertEquals(2, count(out, "[dave] You must be the owner or an officer to do this!"));
        // After kickall the member list holds just the owner's UUID.
        assertEquals(List.of(Party.getParty("red").getOwner().getUniqueId()), Party.getParty("red").getMembers());
    }

    @Test
    void officers() throws Exception {
        // carol is online but in blue, zed never typed, and each repeated ao or ro hits the
        // already-officer or not-officer branch.
        List<String> out = run("alice /party create red", "bob /party join red", "carol /party create blue", "alice /party ao bob",
                "alice /party ao bob", "bob /party ao alice", "alice /party ao carol", "alice /party ao zed", "alice /party ro bob",
                "alice /party ro bob", "bob /party ro alice");
        assertHas(out, "[alice] bob is now an officer!", "[alice] bob is already an officer!", "[bob] You must be the owner to do this!",
                "[alice] carol is not your a party!", "[alice] zed is not online!", "[bob] bob is no longer an officer!",
                "[alice] bob is not an officer!");
        // Both of bob's attempts, ao and ro, are refused.
        assertEquals(2, count(out, "[bob] You must be the owner to do this!"));
    }

    @Test
    void ownerSetsPasswordAndOwner() throws Exception {
        // Trace: bob's setpass, pass and setowner are refused before the transfer and alice's
        // final setpass after it, four refusals; bob reads the password once he owns the party.
        List<String> out = run("alice /party create red", "bob /party join red", "bob /party setpass x", "bob /party pass",
                "bob /party setowner bob", "alice /party setpass pw", "alice /party pass", "alice /party setowner zed",
                "alice /party setowner bob", "bob /party pass", "alice /party setpass y");
        assertHas(out, "[alice] You set your party's password to pw", "[bob] Party The party's password was changed!",
                "[alice] The password for your party is pw", "[alice] zed is not online!", "[alice] You set the owner to bob",
                "[bob] Party alice set the owner to bob", "[bob] The password for your party is pw");
        // Matched by suffix because the refusals come from both bob and alice.
        assertEquals(4, out.stream().filter(line -> line.endsWith("] You are not the owner of this party!")).count());
        // The last setpass came from alice after she lost ownership, so the password is still pw.
        assertEquals("pw", Party.getParty("red").getPassword());
    }

    @Test
    void partyChatPublicChatAndQuit() throws Exception {
        // carol is in no party, so "@everyone" goes out as public chat; bob's quit fires
        // PlayerQuitEvent while he is still online, and alice then sees one member.
        List<String> out = run("alice /party create red", "bob /party join red", "bob /chat hello team", "bob @hi all",
                "carol @everyone", "carol hello", "bob quit", "alice /party members");
        assertHas(out, "[alice] Party bob hello team", "[alice] Party bob hi all", "[alice] <carol> @everyone",
                "[bob] <carol> hello", "[alice] Party bob has left the party!", "[alice] Your party, red, has 1 member(s)!");
        // Neither of bob's party messages was broadcast publicly, so his chat events ended
        // cancelled.
        assertFalse(out.stream().anyMatch(line -> line.contains("<bob>")));
        // This sender writes to System.out, not to the captured buffer, and has no ops; the
        // handler is called directly, with no Server run.
        AsyncPlayerChatEvent blocked = new AsyncPlayerChatEvent(new Player("carol", System.out, Set.of()), "@everyone");
        blocked.setCancelled(true);
        new Main().onPlayerChat(blocked);
        assertTrue(blocked.isCancelled(), "another plugin's cancel of a message by a player in no party stands");
    }

    @Test
    void consoleAndPlayersInNoParty() throws Exception {
        String[] noParty = { "/chat hi", "/party leave", "/party disband", "/party members", "/party pass", "/party kickall",
                "/party setowner bob", "/party ao bob", "/party ro bob", "/party kick bob", "/party setpass pw", "/party kick bob now" };
        // The console's "/party" and "/chat hi" each expect "You must be a player!"; "bob hi" is
        // plain public chat from a player in no party.
        List<String> lines = new ArrayList<>(List.of("/party", "/chat hi", "bob hi"));
        for (String command : noParty)
            lines.add("alice " + command);
        List<String> out = run(lines.toArray(new String[0]));
        assertEquals(2, count(out, "[console] You must be a player!"));
        // Each of alice's twelve commands is expected to answer once with "You are not in a
        // party!".
        assertEquals(noParty.length, count(out, "[alice] You are not in a party!"));
    }
}
