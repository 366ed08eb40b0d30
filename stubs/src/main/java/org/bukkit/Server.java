// Stand-in for a Minecraft server: loads plug-in jars, then takes joins, permissions, moves and
// typed commands as lines of text and prints what the players, the console and everyone are sent.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;

public class Server {

	private final File pluginsFolder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final CommandSender console;

	public Server(File pluginsFolder, PrintStream out) {
		this.pluginsFolder = pluginsFolder;
		this.out = out;
		this.console = message -> out.println("[console] " + message);
		Bukkit.server = this;
	}

	/** Arguments: plug-in jars. Then one line of standard input at a time, until stop. */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"), new PrintStream(System.out, true, StandardCharsets.UTF_8));
		for (String jar : args) {
			server.loadPlugin(new URLClassLoader(new URL[] { new File(jar).toURI().toURL() },
					Server.class.getClassLoader()));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			server.handle(line.trim());
		}
		server.getPluginManager().disablePlugins();
	}

	public void loadPlugin(ClassLoader loader) throws Exception {
		pluginManager.loadPlugin(loader, pluginsFolder);
	}

	/** join NAME, op NAME, perm NAME NODE, move NAME, NAME /CMD ARGS, /CMD ARGS or list. */
	public void handle(String line) {
		String[] words = line.split(" ", 3);
		Player player = words.length > 1 ? getPlayer(words[1]) : null;
		if (line.startsWith("/")) {
			pluginManager.dispatchCommand(console, line.substring(1));
		} else if (line.equals("list")) {
			players.values().forEach(online -> out.println(online.getName() + ": " + online.getPlayerListName()));
		} else if (words[0].equals("join") && words.length == 2) {
			Player joined = players.computeIfAbsent(words[1].toLowerCase(), key -> new Player(words[1], out));
			pluginManager.callEvent(new PlayerJoinEvent(joined));
		} else if (words.length > 1 && words[1].startsWith("/") && getPlayer(words[0]) != null) {
			pluginManager.dispatchCommand(getPlayer(words[0]), line.substring(words[0].length() + 2));
		} else if (player != null && words[0].equals("op")) {
			player.setOp(true);
		} else if (player != null && words[0].equals("perm") && words.length == 3) {
			player.addPermission(words[2]);
		} else if (player != null && words[0].equals("move")) {
			pluginManager.callEvent(new PlayerMoveEvent(player));
		} else {
			out.println("Unknown line, or the player is not online: " + line);
		}
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public void broadcastMessage(String message) {
		out.println("[broadcast] " + message);
	}

	/** An online player, the name matched ignoring case, else null. */
	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}
}
