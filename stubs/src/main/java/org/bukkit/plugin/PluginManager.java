// Stand-in for the Bukkit API: loads plug-ins from their plugin.yml, enables and disables them,
// hands events to their listeners and typed commands to the plug-in that declares them.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {

	private record Handler(Plugin plugin, Listener listener, Method method) {
	}

	private final Map<String, Plugin> plugins = new HashMap<>();
	private final Map<String, Plugin> commands = new HashMap<>();
	private final Set<Plugin> enabled = new HashSet<>();
	private final List<Handler> handlers = new ArrayList<>();

	/** Reads plugin.yml from the loader, creates its main class, then loads and enables it. */
	public void loadPlugin(ClassLoader loader, File pluginsFolder) throws Exception {
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
				.getDeclaredConstructor().newInstance();
		plugin.setDataFolder(new File(pluginsFolder, name));
		plugins.put(name, plugin);
		for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
			commands.put(command.toString().toLowerCase(), plugin);
		}
		plugin.onLoad();
		// Enables right after loading, unlike Bukkit, where the server enables loaded plug-ins in
		// a later step.
		enablePlugin(plugin);
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void enablePlugin(Plugin plugin) {
		enabled.add(plugin);
		// Runs onEnable even if the plug-in is already enabled; Bukkit skips a plug-in that is
		// already enabled.
		plugin.onEnable();
	}

	public void disablePlugin(Plugin plugin) {
		enabled.remove(plugin);
		handlers.removeIf(handler -> handler.plugin() == plugin);
		plugin.onDisable();
	}

	public void disablePlugins() {
		plugins.values().stream().filter(enabled::contains).forEach(this::disablePlugin);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				handlers.add(new Handler(plugin, listener, method));
			}
		}
	}

	public void callEvent(Object event) {
		for (Handler handler : List.copyOf(handlers)) {
			if (handler.method().getParameterTypes()[0].isInstance(event)) {
				try {
					handler.method().invoke(handler.listener(), event);
				} catch (IllegalAccessException | InvocationTargetException e) {
					// A handler's failure stops the call here, unlike Bukkit, which logs it and
					// goes on to the other handlers.
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** Runs a typed command line (without its slash) in the enabled plug-in that declares it. */
	public void dispatchCommand(CommandSender sender, String line) {
		String[] words = line.split(" ");
		Plugin plugin = commands.get(words[0].toLowerCase());
		if (plugin == null || !enabled.contains(plugin)) {
			sender.sendMessage("Unknown command: " + words[0]);
		} else {
			plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}
}
