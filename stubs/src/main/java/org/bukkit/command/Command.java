// Stand-in for the Bukkit API: the command a plug-in receives.
package org.bukkit.command;

public class Command {
}
