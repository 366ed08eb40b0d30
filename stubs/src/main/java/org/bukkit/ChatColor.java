// Stand-in for the Bukkit API: the chat colours Absent uses, as § codes.
package org.bukkit;

public enum ChatColor {
	GREEN('a'), RED('c'), RESET('r');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "§" + code;
	}
}
