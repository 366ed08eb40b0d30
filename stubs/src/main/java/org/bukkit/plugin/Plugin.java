// Stand-in for the Bukkit API: what the server calls on a plug-in.
package org.bukkit.plugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public interface Plugin {

	default void onLoad() {
	}

	default void onEnable() {
	}

	default void onDisable() {
	}

	default boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
