/*
 * Holds per-connection client state: decides whether the connected server is the targeted host,
 * captures the player's API token from a server reply after they send /api, and turns cached
 * balances into name-tag labels. Joins, ticks and received messages all retry activation, since
 * the server address may not be known when the join event fires. tick drives the balance cache
 * only while active and holding a token; otherwise it shows a prompt, once per arming of
 * promptShown. A 401 from the API clears the token through onUnauthorized and arms the prompt
 * again.
 */
package com.valsara.donutbaltag.client;

import com.valsara.donutbaltag.DonutBalTag;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_642;

@Environment(EnvType.CLIENT)
final class DonutBalTagState {
	// Matches messages such as "API token: abc123" and captures the token
	private static final Pattern TOKEN_PATTERN = Pattern.compile(
		"(?i)api\\s*(?:token|key)\\s*(?:is)?\\s*:?\\s*([A-Za-z0-9._\\-]+)"
	);
	/**
	 * Compared against the address after lowercasing and stripping a leading slash, a port and
	 * trailing dots.
	 */
	private static final String REQUIRED_HOST = "donutsmp.net";

	private final DonutBalTagConfig config = DonutBalTagConfig.load();
	private final DonutSmpApiClient apiClient = new DonutSmpApiClient();
	private final PlayerBalanceCache balanceCache = new PlayerBalanceCache(apiClient, this::onUnauthorized);
	/**
	 * Entity id to username as recorded by rendering code; preferred over the displayed name text
	 * when both exist.
	 */
	private final Map<Integer, String> renderedPlayerNames = new HashMap<>();

	private boolean active;
	private boolean promptShown;
	/**
	 * Set when /api is sent and cleared on the first token capture, so token-shaped text in
	 * unrelated messages is ignored.
	 */
	private boolean apiCommandSent;
	private String lastServerAddress = "<unknown>";

	void onJoin(class_310 client, class_642 serverInfo) {
		// refreshActiveState also updates lastServerAddress, which the log line below reads.
		active = refreshActiveState(client, serverInfo);
		promptShown = false;
		apiCommandSent = false;
		renderedPlayerNames.clear();
		balanceCache.clear();

		info("Joined server '{}', Donut Bal Tag active: {}", lastServerAddress, active);
		if (active && !config.hasApiToken()) {
			showTokenPrompt(client);
		}
	}

	void onDisconnect() {
		active = false;
		promptShown = false;
		renderedPlayerNames.clear();
		balanceCache.clear();
	}

	synchronized void tick(class_310 client) {
		// Each tick while inactive retries detection from the live connection, in case the address
		// was unresolved at join.
		if (!active && client.method_1562() != null) {
			boolean activated = refreshActiveState(client, client.method_1562().method_45734());
			if (activated) {
				info("Late server detection activated Donut Bal Tag for '{}'", lastServerAddress);
				if (!config.hasApiToken()) {
					showTokenPrompt(client);
				}
			}
		}

		if (!active) {
			return;
		}

		// The token can vanish at any time through onUnauthorized; showTokenPrompt does nothing
		// while promptShown is true, so calling it every tick displays it once.
		if (!config.hasApiToken()) {
			showTokenPrompt(client);
			return;
		}

		balanceCache.tick(config.apiToken());
	}

	/**
	 * Only the first token match after the player's own /api is taken, as relayed chat may
	 * arrive as a game message too. The token is saved, the prompt is re-armed for a later
	 * rejection, and cached results are dropped so they are fetched again.
	 */
	void handleReceivedText(class_2561 text) {
		if (!observeReceivedText(text)) {
			return;
		}

		class_310 client = class_310.method_1551();
		Matcher matcher = TOKEN_PATTERN.matcher(text.getString());
		// The flag check comes first, so no matching runs unless /api was sent; without it any
		// message mentioning an API key would overwrite the saved token.
		if (apiCommandSent && matcher.find()) {
			apiCommandSent = false;
			config.setApiToken(matcher.group(1));
			config.save();
			promptShown = false;
			balanceCache.clear();
			info("Captured and saved DonutSMP API token");
			sendLinkedConfirmation(client);
		}
	}

	void handleReceivedChat(class_2561 text) {
		observeReceivedText(text);
	}

	/**
	 * Shared by both message handlers: retries activation, logs the text with tokens masked, and
	 * reports whether the caller should act on it.
	 */
	private boolean observeReceivedText(class_2561 text) {
		class_310 client = class_310.method_1551();
		if (!active && client != null) {
			refreshActiveState(client, client.method_1562() == null ? null : client.method_1562().method_45734());
		}

		if (!active || text == null) {
			return false;
		}

		// Masking uses the same pattern as capture, so whatever capture would take is hidden in
		// the debug log.
		debug("Received text: {}", TOKEN_PATTERN.matcher(text.getString()).replaceAll("<redacted token>"));
		return true;
	}

	void handleSentCommand(String command) {
		debug("Sent command: /{}", command);
		// Only the first word counts, and the command arrives without its slash: "api" and "API
		// key" set the flag, "apitoken" does not.
		if (command.trim().split(" ")[0].equalsIgnoreCase("api")) {
			apiCommandSent = true;
		}
	}

	void rememberRenderedPlayer(int entityId, String username) {
		if (username == null || username.isBlank()) {
			return;
		}

		renderedPlayerNames.put(entityId, username.trim());
	}

	/**
	 * Returns null for no label when inactive or tokenless, "$..." while no value is cached
	 * (pending or last fetch failed), otherwise a compact label such as "$1.23M" for a balance of
	 * 1,234,567.
	 */
	String getBalanceForRenderedPlayer(int entityId, class_2561 playerName) {
		if (!active || !config.hasApiToken()) {
			return null;
		}

		String username = renderedPlayerNames.get(entityId);
		// Falls back to the rendered name text when rendering code recorded nothing for this
		// entity.
		if ((username == null || username.isBlank()) && playerName != null) {
			username = playerName.getString().trim();
		}
		if (username == null || username.isEmpty()) {
			return null;
		}

		String balance = balanceCache.getOrQueue(username);
		return balance == null ? "$..." : "$" + formatBalance(balance);
	}

	/**
	 * Runs after a 401: the stored token is discarded and the prompt is shown again. It may run on
	 * an HttpClient thread, hence the lock shared with tick, which would otherwise show it twice.
	 */
	private synchronized void onUnauthorized() {
		config.setApiToken("");
		config.save();
		balanceCache.clear();
		class_310 client = class_310.method_1551();
		if (client != null) {
			promptShown = false;
			showTokenPrompt(client);
		}
	}

	private void showTokenPrompt(class_310 client) {
		if (promptShown || client.field_1705 == null) {
			return;
		}

		client.field_1705.method_34001(10, 70, 20);
		client.field_1705.method_34004(class_2561.method_43470("Use /api"));
		client.field_1705.method_34002(class_2561.method_43470("to use donut-bal-tag"));
		// Set only after the text is shown, so a null field_1705 leaves the prompt pending for a
		// later call.
		promptShown = true;
	}

	private boolean refreshActiveState(class_310 client, class_642 serverInfo) {
		lastServerAddress = resolveServerAddress(client, serverInfo);
		active = isDonutAddress(lastServerAddress);
		return active;
	}

	/**
	 * Tries the given server info, then the client's current server entry, then the connection's
	 * address text, and finally "<unknown>", which isDonutAddress rejects.
	 */
	private static String resolveServerAddress(class_310 client, class_642 serverInfo) {
		if (serverInfo != null && serverInfo.field_3761 != null && !serverInfo.field_3761.isBlank()) {
			return serverInfo.field_3761;
		}

		class_642 currentServer = client.method_1558();
		if (currentServer != null && currentServer.field_3761 != null && !currentServer.field_3761.isBlank()) {
			return currentServer.field_3761;
		}

		class_634 networkHandler = client.method_1562();
		if (networkHandler != null && networkHandler.method_48296() != null) {
			return networkHandler.method_48296().method_52909(false);
		}

		return "<unknown>";
	}

	private static boolean isDonutAddress(String rawAddress) {
		if (rawAddress == null || rawAddress.isBlank()) {
			return false;
		}

		// Example: " /DonutSMP.net.:25565" becomes "/donutsmp.net.:25565", then
		// "donutsmp.net.:25565", "donutsmp.net." and finally "donutsmp.net", a match; subdomains
		// or text before the slash fail.
		String address = rawAddress.trim().toLowerCase(Locale.ROOT);
		if (address.startsWith("/")) {
			address = address.substring(1);
		}

		int portStart = address.indexOf(':');
		if (portStart >= 0) {
			address = address.substring(0, portStart);
		}

		while (address.endsWith(".")) {
			address = address.substring(0, address.length() - 1);
		}

		return REQUIRED_HOST.equals(address);
	}

	private void sendChat(class_310 client, String message) {
		if (client != null && client.field_1724 != null) {
			client.field_1724.method_7353(class_2561.method_43470(message), false);
		}
	}

	private void sendLinkedConfirmation(class_310 client) {
		if (client != null && client.field_1724 != null) {
			client.field_1724.method_7353(linkedText(), false);
		}
	}

	private class_2561 linkedText() {
		return class_2561.method_43470("Donut-Bal-Tag Succesfully linked!").method_27692(class_124.field_1060);
	}

	/**
	 * Strips "$" and commas, then divides by the largest unit the absolute value reaches, keeping
	 * two decimals: "1,234,567" gives "1.23M", "-2500" gives "-2.50K", "999" gives "999.00". Text
	 * that still fails to parse is returned as received.
	 */
	private static String formatBalance(String rawBalance) {
		String normalized = rawBalance.replace("$", "").replace(",", "").trim();
		try {
			double value = Double.parseDouble(normalized);
			double absoluteValue = Math.abs(value);
			if (absoluteValue >= 1_000_000_000_000.0D) {
				return formatCompact(value / 1_000_000_000_000.0D) + "T";
			}
			if (absoluteValue >= 1_000_000_000.0D) {
				return formatCompact(value / 1_000_000_000.0D) + "B";
			}
			if (absoluteValue >= 1_000_000.0D) {
				return formatCompact(value / 1_000_000.0D) + "M";
			}
			if (absoluteValue >= 1_000.0D) {
				return formatCompact(value / 1_000.0D) + "K";
			}
			return formatCompact(value);
		} catch (NumberFormatException ignored) {
			return rawBalance;
		}
	}

	private static String formatCompact(double value) {
		// Locale.ROOT keeps "." as the decimal separator whatever the user's locale.
		return String.format(Locale.ROOT, "%.2f", value);
	}

	private void info(String message, Object... args) {
		DonutBalTag.LOGGER.info(message, args);
	}

	private void debug(String message, Object... args) {
		// Debug lines go out at info level with a prefix, so the config flag alone controls them.
		if (config.debugEnabled()) {
			DonutBalTag.LOGGER.info("[debug] " + message, args);
		}
	}
}
