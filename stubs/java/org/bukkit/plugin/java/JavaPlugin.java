// Stand-in for the Bukkit API: the base of a plug-in, handed its description, data folder and
// server by init, with its config.yml in that data folder.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin {
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private FileConfiguration config;
	private static boolean creating;

	/** As on the host, a plug-in is created by the server alone, so one that creates another fails to load. */
	public JavaPlugin() {
		if (!creating) {
			throw new IllegalStateException(getClass().getName() + " is not created by the server");
		}
		creating = false;
	}

	/** Creates a plug-in's main class, as the server does when it loads the plug-in. */
	public static JavaPlugin create(Class<?> main) {
		creating = true;
		try {
			return (JavaPlugin) main.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot load " + main.getName(), e);
		} finally {
			creating = false;
		}
	}

	public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		config = new FileConfiguration();
		File file = configFile();
		try {
			if (file.exists()) {
				config.load(file);
			}
		} catch (IOException e) {
			Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, e);
		}
	}

	public void saveConfig() {
		File file = configFile();
		try {
			dataFolder.mkdirs();
			getConfig().save(file);
		} catch (IOException e) {
			Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot save " + file, e);
		}
	}

	private File configFile() {
		return new File(dataFolder, "config.yml");
	}
}
