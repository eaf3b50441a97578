// Stand-in for the Bukkit API and for the host server. Started in a server folder, it enables each
// plug-in jar in plugins/, runs each line of standard input as a command of one player, and
// disables the plug-ins at the end of input:
//   java -jar SearchIdsPro-server.jar <player> [permission ...]
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, JavaPlugin> commands = new HashMap<>();

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/** Hands the plug-in its description, its data folder plugins/<name> and this server, then enables it. */
	public void enable(JavaPlugin plugin, PluginDescriptionFile description) {
		plugin.init(this, description, new File("plugins", description.getName()));
		plugin.onEnable();
		plugins.add(plugin);
		for (String command : description.getCommands()) {
			commands.put(command.toLowerCase(), plugin);
		}
	}

	/** Runs a typed line such as "/search stone" as a command of the sender. */
	public void dispatch(CommandSender sender, String line) {
		String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
		String name = words[0].toLowerCase();
		JavaPlugin plugin = commands.get(name);
		if (plugin == null) {
			sender.sendMessage("Unknown command. Type \"help\" for help.");
		} else {
			plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	public void disable() {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
		Server server = new Server();
		File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader());
			PluginDescriptionFile description;
			try (InputStream stream = loader.getResourceAsStream("plugin.yml")) {
				description = new PluginDescriptionFile(stream);
			}
			server.enable(JavaPlugin.create(loader.loadClass(description.getMain())), description);
		}
		Player player = new Player(args[0], Arrays.asList(args).subList(1, args.length), System.out);
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for (String line = input.readLine(); line != null; line = input.readLine()) {
			if (!line.isBlank()) {
				server.dispatch(player, line);
			}
		}
		server.disable();
	}
}
