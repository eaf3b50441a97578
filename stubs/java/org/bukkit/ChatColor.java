// Stand-in for the Bukkit API: the chat colours the plug-in uses, each giving its colour code in a string.
package org.bukkit;

public enum ChatColor {
	GOLD('6'), WHITE('f'), RED('c'), GREEN('a'), AQUA('b');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
