/*
 * Bukkit plugin entry point: onEnable writes config defaults, copies config values into the static
 * fields that FileHandler reads, creates the items file next to the jar and optionally downloads
 * fresh data. onCommand serves searchidspro and the admin sip subcommands (reload, update,
 * startup-update) and passes search and rsearch lookups to FileHandler. loadDefaultConfig has to
 * run before loadCustomConfig so the URL and flag are present in the config when they are read.
 */
package me.drarerio.SearchIdsPro;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class SearchIdsPro extends JavaPlugin {
	public Logger log = Logger.getLogger("Minecraft");
	public Permission adminPermission = new Permission("searchidspro.admin");
	
	/**
	 * Static so FileHandler can read them without a plugin instance; both stay at their defaults
	 * (null and false) until loadCustomConfig runs in onEnable.
	 */
	public static String updateUrl;
	public static boolean updateOnStartup;


	/**
	 * Class loading runs checkItemAmount against the relative items path; before the first
	 * download that file may be absent, which only logs and sizes the array at 0.
	 */
	public SearchIdsPro() {
		// loads the FileHandler class and with it the item data array
		new FileHandler();
	}
	
	@SuppressWarnings("unused")
	@Override
	public void onDisable() {
		PluginDescriptionFile pdfFile = this.getDescription();
		// called at server end
		log.info("["+ pdfFile.getName() + "] v" + pdfFile.getVersion() + " is now disabled.");
	}
	 
	 
	@SuppressWarnings("unused")
	@Override
	public void onEnable() {
		
		loadDefaultConfig();
		loadCustomConfig();
		PluginDescriptionFile pdfFile = this.getDescription();
		log.info("["+ pdfFile.getName() + "] v" + pdfFile.getVersion() + " by ExampleDev initialized");
		
		
		// Create properties-file
		CodeSource codeSource = SearchIdsPro.class.getProtectionDomain().getCodeSource();
        File jarFile;
		try {
			// Same directory computation as FileHandler.getJarPath.
			jarFile = new File(codeSource.getLocation().toURI().getPath());				
			String jarDir = jarFile.getParentFile().getPath();
			boolean flag = false;
			String dataPath = jarDir + "/SearchIdsPro/items.properties";
			System.out.println("[SearchIdsPro] path for data is " + dataPath);
			File itemsFile = new File(dataPath);
			try {
				// createNewFile leaves an existing file untouched and throws IOException when the
				// SearchIdsPro folder does not exist, which is caught and logged here.
				flag = itemsFile.createNewFile();
				}catch (IOException ex){
					System.out.println("[SearchIdsPro] Error while Creating kills.properties");
				}
		}catch(URISyntaxException e1){
        	System.out.println("[SearchIdsPro] failed path-decoding");
        }
        
		
		if(updateOnStartup){
			// Checking reachability first keeps the existing items file, because
			// downloadLatestFile deletes it before downloading.
			if(FileHandler.checkServerIsOnline()){
				FileHandler.downloadLatestFile();
			}
		}else{
			System.out.println("[SearchIdsPro] skipping data-update");
		}
		
		PluginManager pm = this.getServer().getPluginManager();
		pm.addPermission(adminPermission);
	}
	 
	
	/**
	 * copyDefaults writes only keys missing from config.yml, so values an admin has already set
	 * are kept when saveConfig writes the file.
	 */
	public void loadDefaultConfig() {
        
		String path1 = "Config.update-on-startup";
		String path2 = "Config.update-path";
        boolean defUpdate = true;
        String defUpdateUrl = "http://downloads.example/SearchIdsPro/currentFiles/itemsupdate.properties";
        getConfig().addDefault(path1, defUpdate);
        getConfig().addDefault(path2, defUpdateUrl);
        getConfig().options().copyDefaults(true);
        saveConfig();
    }
	
	
	public void loadCustomConfig(){
		// LOAD CUSTOM CONFIG RANDOM DATA
        updateUrl = getConfig().getString("Config.update-path");
        updateOnStartup = getConfig().getBoolean("Config.update-on-startup");
	}



	/**
	 * Returns true on every path, so Bukkit never prints the usage text from plugin.yml; each
	 * branch sends its own messages instead.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] args) {
		PluginDescriptionFile pdfFile = this.getDescription();
		// A player or the console.
		CommandSender p = sender;
		String pname = p.getName();
		String defMsg = ChatColor.GOLD + "[SearchIdsPro] " + ChatColor.WHITE + "version " + pdfFile.getVersion() + " " + ChatColor.RED + "by ExampleDev" + ChatColor.WHITE + " is running";
		
		if(cmd.getName().equalsIgnoreCase("searchidspro")){
			if (p.hasPermission("searchidspro.admin")) {
				p.sendMessage(defMsg);
				p.sendMessage(ChatColor.GOLD + "[SearchIdsPro] " + ChatColor.RED + "Type \"/sip\" for more options");
				return true;
			}else {
				p.sendMessage(defMsg);
				return true;
			}
		}
		
		
		if(cmd.getName().equalsIgnoreCase("sip")){
			if (!p.hasPermission("searchidspro.admin")) {
				p.sendMessage(defMsg);
				return true;
			}
			
			else if (p.hasPermission("searchidspro.admin")) {
				if (args.length == 0){
					p.sendMessage(defMsg);
					p.sendMessage(ChatColor.GOLD + "[SearchIdsPro] " + ChatColor.RED + "/sip <reload:update:startup-update>");
					return true;
				}
				else if(args.length == 1 && args[0].equalsIgnoreCase("reload")){
					// Re-reads config.yml and copies its values into the static fields.
					reloadConfig();
					loadCustomConfig();
					p.sendMessage(ChatColor.GOLD + "[SearchIdsPro] " + ChatColor.GREEN + "succesfully reloaded config");
					return true;
				}
				
				else if(args.length == 1 && args[0].equalsIgnoreCase("update")){
					p.sendMessage(ChatColor.GOLD + "[SearchIdsPro] " + ChatColor.GREEN + "downloading items.properties ...");
					// The && short-circuits, so the download, and with it the deletion of the old
					// file, happens only after a 200 response; a failed download then shows the
					// same offline messages.
					if(FileHandler.checkServerIsOnline() && FileHandler.downloadLatestFile()){
					p.sendMessage(ChatColor.GOLD + "[SearchIdsPro] " + ChatColor.GREEN + "update completed.");
					} else {
						p.sendMessage(ChatColor.GOLD + "[SearchIdsPro] " + ChatColor.RED + "failed connecting to remote-server");
						p.sendMessage(ChatColor.GOLD + "[SearchIdsPro] " + ChatColor.RED + "no internet-connection or remote-server is offline");
						p.sendMessage(ChatColor.GOLD + "[SearchIdsPro] " + ChatColor.RED + "make sure that mc-Server is connected to internet");
					}
					return true;
				}
				
				else if(args.length == 1 && args[0].equals("startup-update")){
					String path1 = "Config.update-on-startup";
					// Reads the value from the config rather than the field, then writes its
					// opposite, e.g. true is saved as false; loadCustomConfig then copies it back
					// into the static field.
					updateOnStartup = getConfig().getBoolean("Config.update-on-startup");
					if(updateOnStartup){
						p.sendMessage(ChatColor.GOLD + "[SearchIdsPro] " + ChatColor.WHITE + "setting update-on-startup to " + ChatColor.RED + "false");
						getConfig().set(path1, false);
						saveConfig();
						log.info("[SearchIdsPro] update-on-startup was set to false by " + pname);
						loadCustomConfig();
						return true;
					} else {
						p.sendMessage(ChatColor.GOLD + "[SearchIdsPro] " + ChatColor.WHITE + "setting update-on-startup to " + ChatColor.GREEN + "true");
						getConfig().set(path1, true);
						saveConfig();
						log.info("[SearchIdsPro] update-on-startup was set to true by " + pname);
						loadCustomConfig();
						return true;
					}						
				}
				
				else{
					p.sendMessage(defMsg);
					p.sendMessage(ChatColor.GOLD + "[SearchIdsPro] " + ChatColor.RED + "/sip <reload:update:startup-update>");
					return true;
				}
			}
		}
		
		
		if(cmd.getName().equalsIgnoreCase("search")){
			if(p.hasPermission("searchidspro.search")){
				if((args.length == 1)){
					// Both calls scan the whole file; the loop below stops at the match count,
					// which keeps it off the null slots at the end of the result array.
					ItemHandler[] inputArray = FileHandler.searchString(args[0]);
					int i = 0;
					int length = FileHandler.searchStringLength(args[0]);
					
					if(length == 0){
						p.sendMessage(ChatColor.GOLD + "[SearchIdsPro] " + ChatColor.RED + "No results found for \"" + ChatColor.AQUA + args[0]+ ChatColor.RED + "\""); 
					}else{
						p.sendMessage(ChatColor.GOLD + "[SearchIdsPro] " + ChatColor.GREEN + length + " results found for \"" + ChatColor.AQUA + args[0]+ ChatColor.GREEN + "\""); 
					
						for(i=0;i<length;i++){
							p.sendMessage(ChatColor.GOLD + "[SearchIdsPro] " + ChatColor.AQUA + inputArray[i].getName() + ChatColor.WHITE + " = " + ChatColor.AQUA + inputArray[i].getId());
						}
					}
					return true;
				}else{
					p.sendMessage(ChatColor.GOLD + "[SearchIdsPro] " + ChatColor.RED + "Usage: /search <string>");
					return true;
				}
				
			}else{
				p.sendMessage(ChatColor.GOLD + "[SearchIdsPro] " + ChatColor.RED + "you dont have permission");
				return true;
			}
		}
		
		/* Refers to Reverse Search,
		 * 
		 * returns name of item
		 * 
		 */
		
		if(cmd.getName().equalsIgnoreCase("rsearch")){
			// A sender without searchidspro.search skips this block and gets the unknown-command
			// message at the end, not the permission message that search sends.
			if(p.hasPermission("searchidspro.search")){
				if((args.length == 1)){
					
					int reqId;
					try {
						// Validate if input is integer
						reqId = Integer.parseInt(args[0]);
					}catch(Exception ex) {
						p.sendMessage(ChatColor.GOLD + "[SearchIdsPro] " + ChatColor.RED + "Usage: /rsearch <id>");
						return true;						
					}
					
					String response = FileHandler.rsearchId(reqId);
					if(response == null) {
						p.sendMessage(ChatColor.GOLD + "[SearchIdsPro] " + ChatColor.RED + "No reverse search result found for \"" + ChatColor.AQUA + reqId + ChatColor.RED + "\""); 							
					}else {
						p.sendMessage(ChatColor.GOLD + "[SearchIdsPro] " + ChatColor.GREEN + "Reverse search result found for \"" + ChatColor.AQUA + reqId + ChatColor.GREEN + "\""); 							
						p.sendMessage(ChatColor.GOLD + "[SearchIdsPro] " + ChatColor.AQUA + "Item for ID \"" + ChatColor.GREEN + reqId + ChatColor.AQUA + "\" is \"" + ChatColor.GREEN + response + ChatColor.AQUA + "\"");
					}
					return true;					
				}else{
					p.sendMessage(ChatColor.GOLD + "[SearchIdsPro] " + ChatColor.RED + "Usage: /rsearch <id>");
					return true;
				}
			}
		} 
		
		// Reached for command names not matched above and for rsearch without permission.
		p.sendMessage("Unknown command. Type \"help\" for help.");
		return true;
	}	 
		
	}
