/*
 * Caches balances per lowercased username and feeds a rate-limited fetch queue. Render-time
 * lookups through getOrQueue return whatever is cached and enqueue a name once when it is missing
 * or expired; tick sends at most one request per 350 ms. Responses complete on HttpClient threads,
 * so the map, queue and key set are touched only under this object's lock.
 */
package com.valsara.donutbaltag.client;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
final class PlayerBalanceCache {
	private static final long SUCCESS_TTL_MILLIS = 60_000L;
	private static final long FAILURE_TTL_MILLIS = 30_000L;
	private static final long REQUEST_INTERVAL_MILLIS = 350L;

	private final DonutSmpApiClient apiClient;
	private final Runnable unauthorizedHandler;
	private final Map<String, BalanceEntry> balances = new HashMap<>();
	private final Queue<String> requestQueue = new ArrayDeque<>();
	private final Set<String> queued = new HashSet<>();
	private long nextRequestAtMillis;

	PlayerBalanceCache(DonutSmpApiClient apiClient, Runnable unauthorizedHandler) {
		this.apiClient = apiClient;
		this.unauthorizedHandler = unauthorizedHandler;
	}

	synchronized String getOrQueue(String username) {
		String key = normalize(username);
		long now = System.currentTimeMillis();
		BalanceEntry entry = balances.get(key);
		// Only an unexpired success returns here; an expired success is still returned below while
		// its refresh is queued, so the label does not fall back to "$..." meanwhile.
		if (entry != null && entry.balance != null && entry.expiresAtMillis > now) {
			return entry.balance;
		}

		// An unexpired failure is not requeued: failures wait 30 s before retrying, successes 60 s
		// before refreshing.
		if (entry == null || entry.expiresAtMillis <= now) {
			queue(username);
		}

		return entry == null ? null : entry.balance;
	}

	synchronized void tick(String token) {
		long now = System.currentTimeMillis();
		if (requestQueue.isEmpty() || now < nextRequestAtMillis) {
			return;
		}

		String username = requestQueue.poll();
		queued.remove(normalize(username));
		// The interval starts when a request is sent, not when it completes, so slow responses can
		// overlap.
		nextRequestAtMillis = now + REQUEST_INTERVAL_MILLIS;

		// The lock is not held during the request; the callback reacquires it. A 401 stores no
		// entry and hands off to the handler, which clears this cache.
		apiClient.fetchBalance(token, username).thenAccept(result -> {
			if (result.unauthorized()) {
				unauthorizedHandler.run();
				return;
			}

			long expiresAt = System.currentTimeMillis() + (result.success() ? SUCCESS_TTL_MILLIS : FAILURE_TTL_MILLIS);
			synchronized (this) {
				balances.put(normalize(username), new BalanceEntry(result.balance(), expiresAt));
			}
		});
	}

	synchronized void clear() {
		balances.clear();
		requestQueue.clear();
		queued.clear();
		nextRequestAtMillis = 0L;
	}

	private void queue(String username) {
		String key = normalize(username);
		// queued holds the lowercased keys in the queue, so "Steve" and "steve" are fetched once;
		// the first spelling seen is the one sent.
		if (queued.add(key)) {
			requestQueue.add(username);
		}
	}

	private static String normalize(String username) {
		return username.toLowerCase(Locale.ROOT);
	}

	@Environment(EnvType.CLIENT)
	private record BalanceEntry(String balance, long expiresAtMillis) {
	}
}
