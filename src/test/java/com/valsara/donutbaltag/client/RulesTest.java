/*
 * Pins down the rules the jobs rest on: how balances are abbreviated, what a rejected token does,
 * which API answers count as failures, how fetches are queued and paced, and what an unreadable
 * config falls back to. Each test resets through fresh and checks the server's REQUESTS and
 * REQUEST_TIMES records.
 */
package com.valsara.donutbaltag.client;

import static com.valsara.donutbaltag.client.TestHost.ANSWERS;
import static com.valsara.donutbaltag.client.TestHost.REQUESTS;
import static com.valsara.donutbaltag.client.TestHost.REQUEST_TIMES;
import static com.valsara.donutbaltag.client.TestHost.TOKEN_CONFIG;
import static com.valsara.donutbaltag.client.TestHost.config;
import static com.valsara.donutbaltag.client.TestHost.count;
import static com.valsara.donutbaltag.client.TestHost.fresh;
import static com.valsara.donutbaltag.client.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules and error paths that the jobs rest on.
 */
class RulesTest {
	@Test
	void balancesAreShownCompact() throws Exception {
		// Each row holds a name, the money string the API returns and the expected label. Together
		// they show that $ and commas are dropped, two decimals are kept with K, M, B or T, a
		// minus sign follows the $, and text that is not a number is shown as it came.
		String[][] cases = {
			{"Kay", "$1,500", "$1.50K"},
			{"Em", "1,234,567", "$1.23M"},
			{"Bee", "2500000000", "$2.50B"},
			{"Tee", "3000000000000", "$3.00T"},
			{"Neg", "-2500", "$-2.50K"},
			{"Small", "999.5", "$999.50"},
			{"Text", "lots", "$lots"}
		};
		fresh(TOKEN_CONFIG);
		run("join donutsmp.net");
		for (int i = 0; i < cases.length; i++) {
			ANSWERS.put(cases[i][0], "200 {\"result\":{\"money\":\"" + cases[i][1] + "\"}}");
			run("render " + i + " " + cases[i][0]);
		}
		// 60 ticks sleep 3 s, enough for seven fetches spaced about 350 ms apart (about 2.45 s).
		run("tick 60");
		for (int i = 0; i < cases.length; i++) {
			assertTrue(run("render " + i + " " + cases[i][0]).contains("[draw] " + cases[i][2] + " [green]"), cases[i][1]);
		}
	}

	@Test
	void rejectedTokenIsEmptiedAndPromptedAgain() throws Exception {
		fresh("{\"apiToken\":\"wrong1\"}");
		// wrong1 is not the token the server accepts, so the fetch gets a 401. Exactly one title
		// is expected across the join and that answer, and the stored token must end up empty.
		String output = run("join donutsmp.net", "render 7 Steve", "tick 8");
		assertEquals(1, count(output, "[title] Use /api"), output);
		assertTrue(config().contains("\"apiToken\":\"\""));
	}

	@Test
	void unusableAnswersAreFailuresNotAskedForAgain() throws Exception {
		fresh(TOKEN_CONFIG);
		ANSWERS.put("Down", "500 {\"result\":{\"money\":\"5\"}}");
		ANSWERS.put("List", "200 []");
		ANSWERS.put("NoMoney", "200 {\"result\":{}}");
		ANSWERS.put("NullMoney", "200 {\"result\":{\"money\":null}}");
		// A JSON number is accepted and shows 1234.5 as $1.23K. The 500, the array body, the
		// missing money and the null money all keep the placeholder.
		ANSWERS.put("Number", "200 {\"result\":{\"money\":1234.5}}");
		List<String> names = List.of("Down", "List", "NoMoney", "NullMoney", "Number");
		run("join donutsmp.net");
		for (String name : names) {
			run("render " + names.indexOf(name) + " " + name);
		}
		run("tick 40");
		for (String name : names) {
			String drawn = name.equals("Number") ? "$1.23K" : "$...";
			assertTrue(run("render " + names.indexOf(name) + " " + name).contains("[draw] " + drawn + " [green]"), name);
		}
		// Ten more ticks bring no new request, so failed names are not fetched again.
		run("tick 10");
		assertEquals(names.size(), REQUESTS.size());
	}

	@Test
	void queueAsksOnceANameAtMostEvery350Ms() throws Exception {
		fresh(TOKEN_CONFIG);
		// Steve and steve differ only in case and have different entity ids, yet only one request
		// goes out for the pair.
		run("join donutsmp.net", "render 1 Steve", "render 2 steve", "render 3 Alex", "render 4 Bob", "tick 20");
		assertEquals(List.of("Steve", "Alex", "Bob"), REQUESTS);
		// The first request also starts the HTTP client, so its arrival is not a measure.
		assertTrue(REQUEST_TIMES.get(2) - REQUEST_TIMES.get(1) >= 300L);
	}

	@Test
	void unusableConfigGivesTheDefaults() throws Exception {
		for (String config : new String[] {null, "", "{oops"}) {
			fresh(config);
			String output = run("join donutsmp.net", "command spawn");
			assertTrue(output.contains("[title] Use /api"), config);
			assertFalse(output.contains("[debug]"), config);
		}
	}
}
