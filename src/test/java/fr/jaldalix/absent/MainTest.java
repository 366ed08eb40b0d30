package fr.jaldalix.absent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Each test starts the stand-in server, loads the plug-in through its plugin.yml and reads what it prints. */
class MainTest {

	/**
	 * A new directory for each test serves as the plugins folder, so the plug-in's data folder is
	 * folder/Absent and no config carries over between tests.
	 */
	@TempDir
	Path folder;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private Server server;

	/** Starts the server with the plug-in; config.yml holds the given text first, if any. */
	private void start(String config) throws Exception {
		// The data folder is made before the server starts, so config.yml already exists when
		// loading enables the plug-in and reads it.
		Files.createDirectories(folder.resolve("Absent"));
		if (config != null) {
			Files.writeString(folder.resolve("Absent/config.yml"), config);
		}
		// Constructing a Server also points Bukkit's static server at it, so the plug-in's static
		// calls reach this test's server.
		server = new Server(folder.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
		server.loadPlugin(getClass().getClassLoader());
	}

	/** Hands each line to the server as if typed on its console; returns what it printed. */
	private String run(String... lines) {
		// Dropping earlier output leaves only the messages from these lines, so setup joins and
		// permission grants never reach an assertion.
		output.reset();
		for (String line : lines) {
			server.handle(line);
		}
		return output.toString(StandardCharsets.UTF_8);
	}

	@Test
	void enablingWritesTheDefaultsAndKeepsValuesAlreadySet() throws Exception {
		start("AbsentMessage: '&cGone'\n");
		Map<String, Object> config = new Yaml().load(Files.readString(folder.resolve("Absent/config.yml")));
		assertEquals(Set.of("#Comments", "AbsentMessage", "AbsentPublicMessage", "UnAbsentMessage",
				"UnAbsentPublicMessage", "ChangeNameMessage"), config.keySet());
		assertEquals("&cGone", config.get("AbsentMessage"));
		// The configured text replaces only the message sent to the player, with & turned into §,
		// while the broadcast keeps its default text.
		assertEquals("[to Steve] §cGone\n[broadcast] §b> Steve is absent !\n", run("join Steve", "op Steve", "Steve /absent"));
	}

	@Test
	void absentTogglesWithTheConfiguredMessagesAndPrefixes() throws Exception {
		start(null);
		run("join Steve", "op Steve");
		assertEquals("""
				[to Steve] §eYou are now absent !
				[broadcast] §b> Steve is absent !
				Steve: §cX §rSteve
				[to Steve] §eYou are now not absent !
				[broadcast] §b> Steve is not absent !
				Steve: §aV §rSteve
				""", run("Steve /absent", "list", "Steve /absent", "list"));
	}

	@Test
	void absentFollowsThePermissionsAndRefusesWrongUse() throws Exception {
		start(null);
		// Alex holds only absent.absent, Cid also holds absent.x and absent.v, and Bob holds
		// nothing; the lists below show that the X and V prefixes follow those two nodes.
		run("join Alex", "perm Alex absent.absent", "join Cid", "perm Cid absent.absent", "perm Cid absent.x",
				"perm Cid absent.v", "join Bob");
		run("Alex /absent", "Cid /absent");
		assertEquals("Alex: Alex\nCid: §cX §rCid\nBob: Bob\n", run("list"));
		run("Alex /absent", "Cid /absent");
		assertEquals("Alex: Alex\nCid: §aV §rCid\nBob: Bob\n", run("list"));
		assertEquals("""
				[to Alex] §cError, try /absent
				[to Bob] §cYou have no permission to make that command !
				[console] [Absent] You have to be a player connected in the server to make that command !
				""", run("Alex /absent now", "Bob /absent", "/absent"));
	}

	@Test
	void configuredErrorMessagesReplaceTheBuiltInOnes() throws Exception {
		// Lower-case key names are read too, and _specifiedplayername_ and _playername_ become the
		// target and the sender, here Zed and Steve.
		start("NoPermissionMessage: '&4No'\nerrorplayernullmessage: '&4_specifiedplayername_ is away, _playername_'\n");
		assertEquals("[to Bob] §4No\n[to Steve] §4Zed is away, Steve\n",
				run("join Bob", "join Steve", "op Steve", "Bob /absent", "Steve /settabname Zed Boss"));
	}

	@Test
	void setTabNameReplacesAnOnlinePlayersTabName() throws Exception {
		start(null);
		run("join Steve", "op Steve", "join Alex", "perm Alex absent.absent");
		assertEquals("""
				[to Steve] §bYou changed the name of the Alex !
				Steve: Steve
				Alex: §cBoss
				[to Steve] §cError, try /settabname <player name> <name>
				[to Steve] §cError, sorry but the specified player is not connected or doesn't exist !
				[to Alex] §cYou have no permission to make that command !
				""", run("Steve /settabname Alex &cBoss", "list", "Steve /settabname Alex", "Steve /settabname Zed Boss",
				"Alex /settabname Steve Boss"));
	}

	@Test
	void addTabNamePutsAPrefixBeforeTheDisplayName() throws Exception {
		start(null);
		run("join Steve", "op Steve", "join Alex", "perm Alex absent.addtabname");
		assertEquals("""
				[to Alex] §bYou changed the name of the Alex !
				Steve: Steve
				Alex: §c[AFK]Alex
				[to Steve] §cErreur, désolé mais le joueur spécifié n'est pas connecté
				ou n'existe pas !
				[to Steve] §cError, try /addtabname <player name> <name>
				""", run("Alex /addtabname Alex &c[AFK]", "list", "Steve /addtabname Zed &c", "Steve /addtabname Alex"));
	}

	@Test
	void reloadDisablesAndEnablesThePlugin() throws Exception {
		start(null);
		run("join Steve", "op Steve", "join Ann", "perm Ann absent.reload");
		// The file is rewritten before the reload, so the reloaded AbsentMessage must come from
		// this file, and the check after the assertion shows the missing defaults written back.
		Files.writeString(folder.resolve("Absent/config.yml"), "AbsentMessage: '&cGone'\n");
		assertEquals("""
				[to Ann] §aTrying to reload Absent Plugin...
				[broadcast] §aAbsent plugin is reloading...
				[broadcast] §aAbsent plugin has been reloaded !
				[to Steve] §cGone
				[broadcast] §b> Steve is absent !
				[to Steve] §eYou are now not absent !
				[broadcast] §b> Steve is not absent !
				[to Steve] §cError, try /absentoptions reload
				""", run("Ann /absentoptions reload", "Steve /absent", "move Steve", "Steve /absentoptions"));
		assertTrue(Files.readString(folder.resolve("Absent/config.yml")).contains("UnAbsentMessage"));
	}

	@Test
	void joiningResetsTheTabName() throws Exception {
		start(null);
		run("join Steve", "op Steve", "Steve /settabname Steve &cBoss");
		// Joining again reuses the online Player, since handle keys players by lower-case name, so
		// the reset tab name comes from the plug-in's join handling.
		assertEquals("Steve: Steve\n", run("join Steve", "list"));
	}

	@Test
	void movingEndsAnAbsence() throws Exception {
		start(null);
		run("join Steve", "op Steve", "join Alex", "perm Alex absent.absent", "Steve /absent", "Alex /absent");
		// Steve's second move prints nothing, as he is no longer absent; Alex lacks absent.v, so
		// he gets no V prefix back.
		assertEquals("""
				[to Steve] §eYou are now not absent !
				[broadcast] §b> Steve is not absent !
				[to Alex] §eYou are now not absent !
				[broadcast] §b> Alex is not absent !
				Steve: §aV §rSteve
				Alex: Alex
				""", run("move Steve", "move Steve", "move Alex", "list"));
	}
}
