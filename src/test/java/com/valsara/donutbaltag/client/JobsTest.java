/*
 * Drives the client one user-facing behaviour a test: the first-join prompt, which server
 * addresses trigger it, capturing the token, the balance label, no labels after leaving, and debug
 * logging. Each test first resets the config and client state with fresh, then feeds host actions
 * through run and asserts on what was printed.
 */
package com.valsara.donutbaltag.client;

import static com.valsara.donutbaltag.client.TestHost.ANSWERS;
import static com.valsara.donutbaltag.client.TestHost.TOKEN_CONFIG;
import static com.valsara.donutbaltag.client.TestHost.config;
import static com.valsara.donutbaltag.client.TestHost.count;
import static com.valsara.donutbaltag.client.TestHost.fresh;
import static com.valsara.donutbaltag.client.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/**
 * One test a job, through the stand-in game.
 */
class JobsTest {
	/**
	 * The HUD line as class_329 prints it: the title text, then the timings last set on the HUD.
	 */
	private static final String PROMPT = "[title] Use /api (fade in 10, stay 70, fade out 20 ticks)";

	@Test
	void startLoadsTheEntrypointsAndPromptsOnceOnDonutSmp() throws Exception {
		// START_OUTPUT is captured once, while Game.start ran the entrypoints, before any test
		// reset the buffer.
		assertTrue(TestHost.START_OUTPUT.contains("INFO donut-bal-tag - Hello Fabric world!"));
		assertTrue(TestHost.START_OUTPUT.contains("INFO donut-bal-tag - Donut Bal Tag client initialized"));
		fresh(null);
		String output = run("join donutsmp.net", "tick 3");
		// Three ticks after the join still give one title and one subtitle, so the prompt is not
		// repeated on later ticks.
		assertEquals(1, count(output, PROMPT));
		assertEquals(1, count(output, "[subtitle] to use donut-bal-tag"));
	}

	@Test
	void serverDetectionMatchesOnlyTheDonutSmpHost() throws Exception {
		for (String address : List.of("/DonutSMP.net.:25565", "play.donutsmp.net", "example.org")) {
			fresh(null);
			// Only the first address starts with "/", so only it may prompt: it differs from
			// donutsmp.net in case, a trailing dot and a port, while play.donutsmp.net and
			// example.org must not prompt.
			assertEquals(address.startsWith("/"), run("join " + address, "tick 1").contains(PROMPT), address);
		}
		fresh(null);
		assertFalse(run("join", "tick 1").contains(PROMPT));
		// class_634 copied the empty address into its connection at join, so changing only the
		// server entry and then ticking shows that the entry's address is checked again on a tick.
		class_310.method_1551().method_1562().method_45734().field_3761 = "donutsmp.net";
		assertTrue(run("tick 1").contains(PROMPT));
	}

	@Test
	void linkingTakesTheTokenFromGameMessagesOnly() throws Exception {
		fresh(null);
		// A player chat line carrying the token must not link. No config file may appear either,
		// because fresh(null) deleted it.
		String chat = run("join donutsmp.net", "chat API token: abc123");
		assertFalse(chat.contains("linked"));
		assertFalse(Files.exists(DonutBalTagConfig.path()));
		assertTrue(run("command api", "game Your API token: abc123").contains("[chat] Donut-Bal-Tag Succesfully linked! [green]"));
		assertTrue(config().contains("\"apiToken\":\"abc123\""));
	}

	@Test
	void labelShowsPendingThenTheFetchedBalance() throws Exception {
		fresh(TOKEN_CONFIG);
		ANSWERS.put("Steve", "200 {\"result\":{\"money\":\"1234567\"}}");
		// One render draws the label twice, once a text layer, so the pending placeholder is
		// counted 2 times.
		assertEquals(2, count(run("join donutsmp.net", "render 7 Steve"), "[draw] $... [green]"));
		// Ten ticks sleep 500 ms, which gives the fetch time to finish. -18.0 is minus half of 36,
		// the width class_327 gives the six characters of $1.23M.
		assertTrue(run("tick 10", "render 7 Steve").contains(
			"[draw] $1.23M [green] x=-18.0 y=10.0 colour=20ffffff layer=field_33994 background=3f000000\n"
				+ "[draw] $1.23M [green] x=-18.0 y=10.0 colour=ffffffff layer=field_33993 background=00000000\n"));
		// Sneaking leaves a single draw on field_33993, with the colour and background of the
		// first draw above.
		assertEquals(1, count(run("render 7 Steve sneaking"), "[draw] $1.23M [green] x=-18.0 y=10.0 colour=20ffffff layer=field_33993 background=3f000000"));
	}

	@Test
	void leavingStopsTheLabels() throws Exception {
		fresh(TOKEN_CONFIG);
		assertTrue(run("join donutsmp.net", "render 7 Steve").contains("[draw]"));
		assertFalse(run("disconnect", "render 7 Steve").contains("[draw]"));
	}

	@Test
	void debugLogsReceivedTextRedactedAndSentCommands() throws Exception {
		fresh("{\"debugEnabled\":true}");
		String output = run("join donutsmp.net", "game Your API token: abc123", "command spawn");
		assertTrue(output.contains("[debug] Received text: Your <redacted token>"));
		assertTrue(output.contains("[debug] Sent command: /spawn"));
		assertFalse(output.contains("abc123"));
	}
}
