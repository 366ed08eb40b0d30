/*
 * Lets players mark themselves absent, rename other online players in the tab list, and reload the
 * plugin, all through a single command handler that branches on the command label. Absent players
 * are kept in the shared absents list, which /absent toggles and which the move listener also
 * reads to clear absence as soon as a listed player moves. Text shown to players comes from config
 * keys when present, with '&' turned into the '§' colour sign and placeholders filled in, and
 * falls back to fixed text otherwise. Players with the relevant permissions or operator status
 * also get a coloured X or V prefix in the tab list.
 */
package fr.jaldalix.absent;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Registers this instance as the event listener and adds the default message keys;
	 * NoPermissionMessage and errorplayernullmessage get no default, so the handler uses its fixed
	 * text unless they are added to the file.
	 */
	@Override
	public void onEnable() {
		System.out.println("[Absent] The plugin is enabled !");
		final PluginManager pm = Bukkit.getServer().getPluginManager();
		pm.registerEvents(this, this);
		// Reads config.yml again, so edits made on disk are kept by /absentoptions reload.
		this.reloadConfig();
		this.getConfig().addDefault("#Comments",
				"#check the official plugin website on bukkit.org to get informations of how to use this plugin !");
		this.getConfig().addDefault("AbsentMessage", "&eYou are now absent !");
		this.getConfig().addDefault("AbsentPublicMessage", "&b> _playername_ is absent !");
		this.getConfig().addDefault("UnAbsentMessage", "&eYou are now not absent !");
		this.getConfig().addDefault("UnAbsentPublicMessage", "&b> _playername_ is not absent !");
		this.getConfig().addDefault("ChangeNameMessage", "&bYou changed the name of the _specifiedplayername_ !");
		// With copyDefaults on, saveConfig writes any missing default keys into config.yml while
		// keeping values already there.
		this.getConfig().options().copyDefaults(true);
		saveConfig();
	}

	@Override
	public void onLoad() {
		System.out.println("[Absent] The plugin is loading !");
	}

	@Override
	public void onDisable() {
		System.out.println("[Absent] The plugin is disabled !");
	}

	// Players currently marked as absent
	ArrayList<Player> absents = new ArrayList<Player>();

	/**
	 * Walks a nested chain keyed on the label: absent, then settabname, then addtabname, and any
	 * other label ends in the reload branch; each command's permission check runs before its own
	 * label test.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player) sender;

			// Only non-op players lacking absent.absent are refused here; everyone else falls into
			// the branch that handles /absent itself.
			if (label.equalsIgnoreCase("absent") && !player.isOp() && !player.hasPermission("absent.absent")) {
				if (getConfig().contains("NoPermissionMessage")) {
					player.sendMessage(getConfig().getString("NoPermissionMessage").replaceAll("&", "§"));
				} else {
					player.sendMessage(ChatColor.RED + "You have no permission to make that command !");
				}
			} else {
				if (label.equalsIgnoreCase("absent")) {
					if (args.length > 0) {
						player.sendMessage(ChatColor.RED + "Error, try /absent");
					} else {
						// Membership in absents decides the direction of the toggle, so a second
						// /absent with no arguments undoes the first.
						if (absents.contains(player)) {
							// Players without absent.v get only the messages; ops and holders of
							// absent.v also get a green "V " tab-list prefix.
							if (!player.isOp() && !player.hasPermission("absent.v")) {
								if (getConfig().contains("UnAbsentMessage")
										&& getConfig().contains("UnAbsentPublicMessage")) {
									player.sendMessage(getConfig().getString("UnAbsentMessage").replaceAll("&", "§"));
									// The public text replaces _playername_ with the account name,
									// e.g. "&b> _playername_ is not absent !" for Steve becomes
									// "§b> Steve is not absent !".
									Bukkit.getServer().broadcastMessage(getConfig().getString("UnAbsentPublicMessage")
											.replaceAll("&", "§").replaceAll("_playername_", player.getName()));
									absents.remove(player);
								} else {
									player.sendMessage(ChatColor.GREEN + "You are now not absent !");
									Bukkit.getServer().broadcastMessage(player.getDisplayName() + ChatColor.GREEN
											+ " is not absent !");
									absents.remove(player);
								}
							} else {
								if (getConfig().contains("UnAbsentMessage")
										&& getConfig().contains("UnAbsentPublicMessage")) {
									player.sendMessage(getConfig().getString("UnAbsentMessage").replaceAll("&", "§"));
									Bukkit.getServer().broadcastMessage(getConfig().getString("UnAbsentPublicMessage")
											.replaceAll("&", "§").replaceAll("_playername_", player.getName()));
									player.setPlayerListName(ChatColor.GREEN + "V " + ChatColor.RESET
											+ player.getDisplayName());
									absents.remove(player);
								} else {
									player.sendMessage(ChatColor.GREEN + "You are now not absent !");
									Bukkit.getServer().broadcastMessage(player.getDisplayName() + ChatColor.GREEN
											+ " is not absent !");
									player.setPlayerListName(
											ChatColor.GREEN + "V " + ChatColor.RESET + player.getDisplayName());
									absents.remove(player);
								}
							}
						} else {
							// Mirrors the un-absent branch: ops or holders of absent.x get a red
							// "X " prefix before their display name, others only see the messages
							// and join the list.
							if (!player.isOp() && !player.hasPermission("absent.x")) {
								if (getConfig().contains("AbsentMessage")
										&& getConfig().contains("AbsentPublicMessage")) {
									player.sendMessage(getConfig().getString("AbsentMessage").replaceAll("&", "§"));
									Bukkit.getServer().broadcastMessage(getConfig().getString("AbsentPublicMessage")
											.replaceAll("&", "§").replaceAll("_playername_", player.getName()));
									absents.add(player);
								} else {
									player.sendMessage(ChatColor.GREEN + "You are now absent !");
									Bukkit.getServer()
											.broadcastMessage(player.getDisplayName() + ChatColor.GREEN + " is absent !");
									absents.add(player);
								}
							} else {
								if (getConfig().contains("AbsentMessage")
										&& getConfig().contains("AbsentPublicMessage")) {
									player.sendMessage(getConfig().getString("AbsentMessage").replaceAll("&", "§"));
									Bukkit.getServer().broadcastMessage(getConfig().getString("AbsentPublicMessage")
											.replaceAll("&", "§").replaceAll("_playername_", player.getName()));
									player.setPlayerListName(
											ChatColor.RED + "X " + ChatColor.RESET + player.getDisplayName());
									absents.add(player);
								} else {
									player.sendMessage(ChatColor.GREEN + "You are now absent !");
									Bukkit.getServer()
											.broadcastMessage(player.getDisplayName() + ChatColor.GREEN + " is absent !");
									player.setPlayerListName(
											ChatColor.RED + "X " + ChatColor.RESET + player.getDisplayName());
									absents.add(player);
								}
							}
						}
					}
				} else {
					if (label.equalsIgnoreCase("settabname") && !player.isOp() && !player.hasPermission("absent.settabname")) {
						if (getConfig().contains("NoPermissionMessage")) {
							player.sendMessage(getConfig().getString("NoPermissionMessage").replaceAll("&", "§"));
						} else {
							player.sendMessage(ChatColor.RED + "You have no permission to make that command !");
						}
					} else {
						if (label.equalsIgnoreCase("settabname")) {
							// Needs exactly two arguments: the target player and the new list
							// name.
							if (args.length != 2) {
								player.sendMessage(ChatColor.RED + "Error, try /settabname <player name> <name>");
							} else {
								// The target is looked up among online players; if none is found,
								// the error branch runs instead and nothing is renamed.
								if (Bukkit.getServer().getPlayer(args[0]) != null) {
									if (getConfig().contains("ChangeNameMessage")) {
										player.sendMessage(getConfig().getString("ChangeNameMessage")
												.replaceAll("&", "§").replaceAll("_playername_", player.getName())
												.replaceAll("_specifiedplayername_", args[0]));
										// The given name fully replaces the tab-list entry, with
										// '&' colour codes converted, so any X or V prefix is
										// lost.
										Bukkit.getServer().getPlayer(args[0])
												.setPlayerListName(args[1].replaceAll("&", "§"));
									} else {
										player.sendMessage(ChatColor.GREEN + "You changed the name of the player "
												+ args[0] + " in the tablist !");
										Bukkit.getServer().getPlayer(args[0])
												.setPlayerListName(args[1].replaceAll("&", "§"));
									}
								} else {
									// Unlike the other messages, the target name here is inserted
									// with replace, which substitutes literally rather than as a
									// pattern.
									if (getConfig().contains("errorplayernullmessage")) {
										player.sendMessage(getConfig().getString("errorplayernullmessage")
												.replaceAll("&", "§").replaceAll("_playername_", player.getName())
												.replace("_specifiedplayername_", args[0]));
									} else {
										player.sendMessage(ChatColor.RED
												+ "Error, sorry but the specified player is not connected or doesn't exist !");
									}
								}
							}
						} else {
							if (label.equalsIgnoreCase("addtabname") && !player.isOp() && !player.hasPermission("absent.addtabname")) {
								if (getConfig().contains("NoPermissionMessage")) {
									player.sendMessage(getConfig().getString("NoPermissionMessage").replaceAll("&", "§"));
								} else {
									player.sendMessage(ChatColor.RED + "You have no permission to make that command !");
								}
							} else {
								if (label.equalsIgnoreCase("addtabname")) {
									// Together with the next check this allows exactly two
									// arguments, as settabname does.
									if (args.length > 2) {
										player.sendMessage(ChatColor.RED + "Error, try /addtabname <player name> <name>");
									} else {
										if (args.length < 2) {
											player.sendMessage(
													ChatColor.RED + "Error, try /addtabname <player name> <name>");
										} else {
											if (Bukkit.getServer().getPlayer(args[0]) != null) {
												if (getConfig().contains("ChangeNameMessage")) {
													player.sendMessage(getConfig().getString("ChangeNameMessage")
															.replaceAll("&", "§").replaceAll("_playername_", player.getName())
															.replaceAll("_specifiedplayername_", args[0]));
													// The prefix is joined to the target's display name
													// rather than to its current list name, so calling
													// addtabname twice does not stack prefixes: "&6[VIP]
													// " on Steve gives "§6[VIP] Steve" both times.
													Bukkit.getServer().getPlayer(args[0]).setPlayerListName(args[1].replaceAll("&", "§") + Bukkit.getServer().getPlayer(args[0]).getDisplayName());
												} else {
													player.sendMessage(ChatColor.GREEN + "You added a prefix to the player "
															+ args[0] + " in the tablist !");
													Bukkit.getServer().getPlayer(args[0]).setPlayerListName(args[1].replaceAll("&", "§") + Bukkit.getServer().getPlayer(args[0]).getDisplayName());
												}
											} else {
												// Fixed text only; this branch reads no config key.
												player.sendMessage(ChatColor.RED + "Erreur, désolé mais le joueur spécifié n'est pas connecté\nou n'existe pas !");
											}
										}
									}
								} else {
									// Reached for any label other than the three above, so the
									// absent.reload check runs before the label is compared with
									// absentoptions.
									if (!player.isOp() && !player.hasPermission("absent.reload")) {
										if (getConfig().contains("NoPermissionMessage")) {
											player.sendMessage(
													getConfig().getString("NoPermissionMessage").replaceAll("&", "§"));
										} else {
											player.sendMessage(
													ChatColor.RED + "You have no permission to make that command !");
										}
									} else {
										if (label.equalsIgnoreCase("absentoptions")) {
											// Needs exactly one argument; a single argument other
											// than reload does nothing and sends no reply.
											if (args.length > 1) {
												player.sendMessage(ChatColor.RED + "Error, try /absentoptions reload");
											} else {
												if (args.length < 1) {
													player.sendMessage(
															ChatColor.RED + "Error, try /absentoptions reload");
												} else {
													if (args[0].equalsIgnoreCase("reload")) {
														// The plugin is fetched by its registered name and
														// disabled then enabled again, which reruns onEnable
														// and so rereads config.yml from disk.
														final Plugin plugin = Bukkit.getServer().getPluginManager()
																.getPlugin("Absent");
														player.sendMessage(
																ChatColor.GREEN + "Trying to reload Absent Plugin...");
														Bukkit.broadcastMessage(
																ChatColor.GREEN + "Absent plugin is reloading...");
														Bukkit.getServer().getPluginManager().disablePlugin(plugin);
														Bukkit.getServer().getPluginManager().enablePlugin(plugin);
														Bukkit.broadcastMessage(
																ChatColor.GREEN + "Absent plugin has been reloaded !");
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} else {
			sender.sendMessage("[Absent] You have to be a player connected in the server to make that command !");
		}
		// Returning true in every case means Bukkit never prints the usage text for these
		// commands; all errors are reported by the messages above.
		return true;
	}

	/**
	 * Resets the tab-list name to the display name on each join, so prefixes and custom names set
	 * earlier do not carry over to a new session.
	 */
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		player.setPlayerListName(player.getDisplayName());
	}

	/**
	 * Clears absence on the first move event of a listed player, sending the same messages and
	 * applying the same V prefix rule as a manual /absent toggle off.
	 */
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event) {
		Player player = event.getPlayer();
		if (absents.contains(player)) {
			// With UnAbsentMessage missing the player stays absent on every move, so the
			// fixed-text branches below only run when UnAbsentMessage exists and
			// UnAbsentPublicMessage does not.
			if (!getConfig().contains("UnAbsentMessage"))
				return;
			// Ops and holders of absent.v get the green V prefix back in the tab list; others only
			// get the messages.
			if (!player.isOp() && !player.hasPermission("absent.v")) {
				if (getConfig().contains("UnAbsentMessage") && getConfig().contains("UnAbsentPublicMessage")) {
					player.sendMessage(getConfig().getString("UnAbsentMessage").replaceAll("&", "§"));
					Bukkit.getServer().broadcastMessage(getConfig().getString("UnAbsentPublicMessage")
							.replaceAll("&", "§").replaceAll("_playername_", player.getName()));
					absents.remove(player);
				} else {
					player.sendMessage(ChatColor.GREEN + "You are now not absent !");
					Bukkit.getServer().broadcastMessage(player.getDisplayName() + ChatColor.GREEN + " is not absent !");
					absents.remove(player);
				}
			} else {
				if (getConfig().contains("UnAbsentMessage") && getConfig().contains("UnAbsentPublicMessage")) {
					player.sendMessage(getConfig().getString("UnAbsentMessage").replaceAll("&", "§"));
					Bukkit.getServer().broadcastMessage(getConfig().getString("UnAbsentPublicMessage")
							.replaceAll("&", "§").replaceAll("_playername_", player.getName()));
					player.setPlayerListName(ChatColor.GREEN + "V " + ChatColor.RESET + player.getDisplayName());
					absents.remove(player);
				} else {
					player.sendMessage(ChatColor.GREEN + "You are now not absent !");
					Bukkit.getServer().broadcastMessage(player.getDisplayName() + ChatColor.GREEN + " is not absent !");
					player.setPlayerListName(ChatColor.GREEN + "V " + ChatColor.RESET + player.getDisplayName());
					absents.remove(player);
				}
			}
		}
	}
}
