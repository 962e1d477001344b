/*
 * Shared fixture for every test. Its static initializer starts a loopback HTTP server for the
 * stats API, sends standard output and error into one buffer, and starts the game once for the
 * JVM. Tests reset the per-test state with fresh, drive the game with run, and read the server's
 * record of requested names and arrival times.
 */
package com.valsara.donutbaltag.client;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import standin.Game;

/**
 * Starts the stand-in game once for the test JVM, against a loopback DonutSMP API that accepts the
 * token "abc123" and gives the answers each test puts in ANSWERS ("<status> <body>" by name).
 * What the game prints and logs is captured.
 */
final class TestHost {
	static final String TOKEN_CONFIG = "{\"apiToken\":\"abc123\"}";
	/**
	 * Tests fill these, and the HTTP server's handler thread reads or appends to them, hence the
	 * concurrent collections.
	 */
	static final Map<String, String> ANSWERS = new ConcurrentHashMap<>();
	static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
	static final List<Long> REQUEST_TIMES = new CopyOnWriteArrayList<>();
	static final String START_OUTPUT;
	/**
	 * Declared before the static block, so it already exists when the block wraps it in a
	 * PrintStream.
	 */
	private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();
	private static final Game GAME;

	static {
		try {
			HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			api.createContext("/v1/stats/", exchange -> {
				String name = exchange.getRequestURI().getPath().substring("/v1/stats/".length());
				REQUESTS.add(name);
				REQUEST_TIMES.add(System.currentTimeMillis());
				boolean authorized = "Bearer abc123".equals(exchange.getRequestHeaders().getFirst("Authorization"));
				// An answer is "<status> <body>", split at the first space. An unknown name gives
				// "404 " and a missing or wrong token gives "401 ", both with an empty body.
				String[] answer = (authorized ? ANSWERS.getOrDefault(name, "404 ") : "401 ").split(" ", 2);
				byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
				// For an empty body, -1 makes HttpServer send no body at all, where 0 would mean a
				// chunked one.
				exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length == 0 ? -1 : body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			api.start();
			System.setProperty("donutbaltag.apiBase", "http://127.0.0.1:" + api.getAddress().getPort());
			PrintStream output = new PrintStream(OUTPUT, true, StandardCharsets.UTF_8);
			System.setOut(output);
			System.setErr(output);
			GAME = Game.start();
			START_OUTPUT = OUTPUT.toString(StandardCharsets.UTF_8);
		} catch (Exception e) {
			// If any step fails, the class stays uninitialized and every later use of it throws
			// NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		}
	}

	private TestHost() {
	}

	/**
	 * Gives the client initializer's handlers a new state over this config file content (null: no
	 * file), as a new game start would.
	 */
	static void fresh(String config) throws Exception {
		Path path = DonutBalTagConfig.path();
		Files.createDirectories(path.getParent());
		if (config == null) {
			Files.deleteIfExists(path);
		} else {
			Files.writeString(path, config);
		}
		Field state = DonutBalTagClient.class.getDeclaredField("state");
		state.setAccessible(true);
		// Sets DonutBalTagClient's static state field by reflection, so each test starts from a
		// new state after the config has been written.
		state.set(null, new DonutBalTagState());
		ANSWERS.clear();
		REQUESTS.clear();
		REQUEST_TIMES.clear();
	}

	/**
	 * Performs the host actions and returns what was printed and logged meanwhile.
	 */
	static String run(String... actions) throws Exception {
		// Only output printed during this call is returned. Lines printed later by other threads
		// land in the next call's result.
		OUTPUT.reset();
		for (String action : actions) {
			GAME.perform(action);
		}
		return OUTPUT.toString(StandardCharsets.UTF_8);
	}

	static String config() throws Exception {
		return Files.readString(DonutBalTagConfig.path());
	}

	static int count(String output, String part) {
		// Limit -1 keeps trailing empty pieces, so a match at the very end still counts: "ab ab"
		// split on "ab" gives three pieces, meaning two matches. Quoting makes $ and [ literal.
		return output.split(Pattern.quote(part), -1).length - 1;
	}
}
