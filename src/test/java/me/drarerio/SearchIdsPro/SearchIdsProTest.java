/*
 * Drives the SearchIdsPro plug-in end to end through the stub server. Each test writes config.yml,
 * enables a fresh Server with the plug-in and the plugin.yml from the classpath, types commands as
 * a Player with chosen permissions, and compares what that player was sent, the files on disk or
 * the plug-in's static fields. A local HTTP server, started once for the class, answers the update
 * URL. Messages logged to the "Minecraft" logger are echoed to System.out, which each test
 * redirects into a buffer so those lines can be asserted.
 */
package me.drarerio.SearchIdsPro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs in target/ (see pom.xml), whose plugins/ holds the classes, so the plug-in reads and writes
 * target/plugins/SearchIdsPro. The update URL is a local HTTP server: /items answers the list,
 * any other path 404.
 */
class SearchIdsProTest {
	/**
	 * Relative to the working directory, so this must match the data folder that Server.enable
	 * builds as plugins/<name> from plugin.yml, or the tests would check the wrong files.
	 */
	private static final File DATA = new File("plugins/SearchIdsPro");
	private static final File CONFIG = new File(DATA, "config.yml");
	private static final File ITEMS = new File(DATA, "items.properties");
	/**
	 * Two of the three names contain "stone" (stone, cobblestone), which is the count the search
	 * test expects.
	 */
	private static final String LIST = "stone=1\ndirt=3\ncobblestone=4\n";
	private static final String ADMIN = "searchidspro.admin";
	private static final String SEARCH = "searchidspro.search";
	/**
	 * The exact first reply line of /searchidspro and /sip, after Player strips the colour codes.
	 */
	private static final String VERSION = "[SearchIdsPro] version 1.0 by ExampleDev is running\n";
	private static final Logger LOG = Logger.getLogger("Minecraft");
	private static HttpServer updateServer;
	/**
	 * JUnit Jupiter makes a new test instance for each test by default, so this buffer starts
	 * empty every time.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * Read at construction, before clean() swaps System.out, so restore() can put the real stream
	 * back.
	 */
	private final PrintStream console = System.out;
	private Server server;

	@BeforeAll
	static void start() throws IOException {
		// Port 0 lets the system pick a free port; url() reads the chosen port back.
		updateServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		updateServer.createContext("/", exchange -> {
			byte[] body = LIST.getBytes();
			// A 404 still carries LIST as its body, so the tests that expect the file unchanged
			// after using /missing show that the plug-in rejects the status itself.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/items") ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		updateServer.start();
		// Added once for the whole class, but it writes through System.out at publish time, so it
		// follows whichever stream clean() has installed.
		LOG.addHandler(new Handler() {
			public void publish(LogRecord record) {
				System.out.println(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	@AfterAll
	static void stop() {
		updateServer.stop(0);
	}

	@BeforeEach
	void clean() {
		// Each test starts without config.yml or items.properties; delete returns false for an
		// absent file, and that result is ignored.
		CONFIG.delete();
		ITEMS.delete();
		System.setOut(new PrintStream(printed, true));
	}

	@AfterEach
	void restore() {
		System.setOut(console);
	}

	private static String url(String path) {
		return "http://127.0.0.1:" + updateServer.getAddress().getPort() + path;
	}

	private static void writeConfig(String... settings) throws IOException {
		DATA.mkdirs();
		// writeConfig("a: 1", "b: 2") writes "Config:\n  a: 1\n  b: 2\n"; the two-space indent
		// puts each line under Config.
		Files.writeString(CONFIG.toPath(), "Config:\n  " + String.join("\n  ", settings) + "\n");
	}

	/** Writes config.yml with these lines under Config, then enables the plug-in as the server does. */
	private void enable(String... settings) throws IOException {
		writeConfig(settings);
		// A test may call enable several times, and each call gets a new server, but static fields
		// of SearchIdsPro such as updateUrl keep their values.
		server = new Server();
		// create is required because the stub JavaPlugin constructor throws unless it is called
		// through create.
		server.enable(JavaPlugin.create(SearchIdsPro.class), new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml")));
	}

	private void enableWithoutDownload() throws IOException {
		// Download on startup is off, and /missing answers 404, so a later /sip update fails.
		enable("update-on-startup: false", "update-path: " + url("/missing"));
	}

	private String say(String line, String... permissions) {
		ByteArrayOutputStream said = new ByteArrayOutputStream();
		// Each call gets its own buffer, so the result holds only this command's replies.
		server.dispatch(new Player("Steve", List.of(permissions), new PrintStream(said, true)), line);
		return said.toString();
	}

	private static String read(File file) throws IOException {
		return Files.readString(file.toPath());
	}

	@Test
	void enableAddsDefaultsKeepsValuesCreatesItemsFileAndRegistersAdmin() throws IOException {
		enable("update-path: " + url("/missing"));
		// The update-path already set is kept, and the missing update-on-startup default, true, is
		// appended after it.
		assertEquals("Config:\n  update-path: " + url("/missing") + "\n  update-on-startup: true\n", read(CONFIG));
		// The startup download ran against /missing and got 404, yet the items file still exists,
		// empty.
		assertEquals("", read(ITEMS));
		assertTrue(printed.toString().contains("[SearchIdsPro] v1.0 by ExampleDev initialized"));
		assertNotNull(server.getPluginManager().getPermission(ADMIN));
	}

	@Test
	void startupDownloadsOnlyWhenOnAndTheUrlAnswers() throws IOException {
		DATA.mkdirs();
		Files.writeString(ITEMS.toPath(), "old=9\n");
		enable("update-on-startup: false", "update-path: " + url("/items"));
		// printed keeps the output of all three enables, so the later contains checks also see
		// earlier lines; each checked message is distinct.
		assertTrue(printed.toString().contains("[SearchIdsPro] skipping data-update"));
		assertEquals("old=9\n", read(ITEMS));

		// Port 1 on the loopback address is expected to refuse the connection, which triggers the
		// connection-failure path.
		enable("update-on-startup: true", "update-path: http://127.0.0.1:1/items");
		assertTrue(printed.toString().contains("[SearchIdsPro] [FileHandler] failed connecting to remote-Server"));
		assertEquals("old=9\n", read(ITEMS));

		enable("update-on-startup: true", "update-path: " + url("/items"));
		assertEquals(LIST, read(ITEMS));
	}

	@Test
	void disableLogs() throws IOException {
		enableWithoutDownload();
		server.disable();
		assertTrue(printed.toString().contains("[SearchIdsPro] v1.0 is now disabled."));
	}

	@Test
	void searchidsproGivesVersionAndAdminsTheSipHint() throws IOException {
		enableWithoutDownload();
		String hint = VERSION + "[SearchIdsPro] Type \"/sip\" for more options\n";
		assertEquals(hint, say("/searchidspro", ADMIN));
		assertEquals(VERSION, say("/searchidspro"));

		StringBuilder fromConsole = new StringBuilder();
		server.dispatch(new CommandSender() {
			public String getName() {
				return "CONSOLE";
			}

			public boolean hasPermission(String permission) {
				return true;
			}

			public void sendMessage(String message) {
				// Drops each section sign and the character after it, as Player does, so console
				// and player output compare equal.
				fromConsole.append(message.replaceAll("\u00a7.", "")).append('\n');
			}
		}, "/searchidspro");
		// This sender has every permission, so it also gets the admin hint.
		assertEquals(hint, fromConsole.toString());
	}

	@Test
	void sipGivesUsageToAdminsAndVersionToOthers() throws IOException {
		enableWithoutDownload();
		String usage = VERSION + "[SearchIdsPro] /sip <reload:update:startup-update>\n";
		assertEquals(usage, say("/sip", ADMIN));
		assertEquals(usage, say("/sip unknown", ADMIN));
		// Without ADMIN, any /sip form returns only the version line.
		assertEquals(VERSION, say("/sip update"));
	}

	@Test
	void sipReloadReadsTheEditedConfig() throws IOException {
		enableWithoutDownload();
		// Edited after enable; only /sip reload makes the plug-in see it.
		writeConfig("update-on-startup: true", "update-path: " + url("/items"));
		assertEquals("[SearchIdsPro] succesfully reloaded config\n", say("/sip reload", ADMIN));
		assertEquals(url("/items"), SearchIdsPro.updateUrl);
		assertTrue(SearchIdsPro.updateOnStartup);
	}

	@Test
	void sipUpdateDownloadsOrKeepsTheFileWhenTheUrlFails() throws IOException {
		enableWithoutDownload();
		Files.writeString(ITEMS.toPath(), "old=9\n");
		assertEquals("[SearchIdsPro] downloading items.properties ...\n"
				+ "[SearchIdsPro] failed connecting to remote-server\n"
				+ "[SearchIdsPro] no internet-connection or remote-server is offline\n"
				+ "[SearchIdsPro] make sure that mc-Server is connected to internet\n", say("/sip update", ADMIN));
		assertEquals("old=9\n", read(ITEMS));

		enable("update-on-startup: false", "update-path: " + url("/items"));
		// endsWith, because progress lines come before the completion line.
		assertTrue(say("/sip update", ADMIN).endsWith("[SearchIdsPro] update completed.\n"));
		assertEquals(LIST, read(ITEMS));
	}

	@Test
	void sipStartupUpdateFlipsAndSaves() throws IOException {
		enableWithoutDownload();
		// The config from enableWithoutDownload holds false, so the first toggle gives true and
		// the second false.
		assertEquals("[SearchIdsPro] setting update-on-startup to true\n", say("/sip startup-update", ADMIN));
		assertTrue(read(CONFIG).contains("update-on-startup: true"));
		assertEquals("[SearchIdsPro] setting update-on-startup to false\n", say("/sip startup-update", ADMIN));
		assertTrue(read(CONFIG).contains("update-on-startup: false"));
	}

	@Test
	void searchListsCaseSensitiveMatches() throws IOException {
		enableWithoutDownload();
		Files.writeString(ITEMS.toPath(), LIST);
		String found = say("/search stone", SEARCH);
		assertTrue(found.startsWith("[SearchIdsPro] 2 results found for \"stone\"\n"));
		assertTrue(found.contains("[SearchIdsPro] stone = 1\n"));
		assertTrue(found.contains("[SearchIdsPro] cobblestone = 4\n"));
		// One header plus two hits: dirt must not be listed.
		assertEquals(3, found.split("\n").length);
		assertEquals("[SearchIdsPro] No results found for \"Stone\"\n", say("/search Stone", SEARCH));
		assertEquals("[SearchIdsPro] Usage: /search <string>\n", say("/search", SEARCH));
		// Two words also get the usage line, so search takes exactly one argument.
		assertEquals("[SearchIdsPro] Usage: /search <string>\n", say("/search a b", SEARCH));
		assertEquals("[SearchIdsPro] you dont have permission\n", say("/search stone"));
	}

	@Test
	void rsearchNamesTheItemOfAnId() throws IOException {
		enableWithoutDownload();
		Files.writeString(ITEMS.toPath(), LIST);
		assertEquals("[SearchIdsPro] Reverse search result found for \"3\"\n"
				+ "[SearchIdsPro] Item for ID \"3\" is \"dirt\"\n", say("/rsearch 3", SEARCH));
		assertEquals("[SearchIdsPro] No reverse search result found for \"9\"\n", say("/rsearch 9", SEARCH));
		assertEquals("[SearchIdsPro] Usage: /rsearch <id>\n", say("/rsearch dirt", SEARCH));
		// rsearch is registered, so this text comes from the plug-in itself and matches what the
		// server sends for an unregistered command.
		assertEquals("Unknown command. Type \"help\" for help.\n", say("/rsearch 3"));
	}
}
