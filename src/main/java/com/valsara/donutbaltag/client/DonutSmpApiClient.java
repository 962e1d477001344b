/*
 * Runs asynchronous balance lookups against the DonutSMP HTTP API and reduces each response to an
 * ApiResult. The returned future does not complete exceptionally: network errors, timeouts,
 * non-2xx statuses and unexpected bodies all become a failure, while a 401 is reported on its own
 * so the caller can discard its token. The base URL can be overridden with the donutbaltag.apiBase
 * system property.
 */
package com.valsara.donutbaltag.client;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valsara.donutbaltag.DonutBalTag;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
final class DonutSmpApiClient {
	private static final Gson GSON = new Gson();
	private static final String API_BASE = System.getProperty("donutbaltag.apiBase", "https://api.donutsmp.net");

	private final HttpClient httpClient = HttpClient.newBuilder()
		.connectTimeout(Duration.ofSeconds(8))
		.build();

	CompletableFuture<ApiResult> fetchBalance(String token, String username) {
		// Encoding keeps names with spaces or reserved characters inside one path segment.
		String encodedUser = URLEncoder.encode(username, StandardCharsets.UTF_8);
		// The 10 s timeout covers the whole request; the client's 8 s applies only to connecting.
		HttpRequest request = HttpRequest.newBuilder()
			.uri(URI.create(API_BASE + "/v1/stats/" + encodedUser))
			.timeout(Duration.ofSeconds(10))
			.header("Authorization", "Bearer " + token)
			.header("Accept", "application/json")
			.GET()
			.build();

		// exceptionally also catches anything thrown inside thenApply, turning it into a failure.
		return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
			.thenApply(response -> parseResponse(response.statusCode(), response.body()))
			.exceptionally(throwable -> ApiResult.failure());
	}

	/**
	 * Expects a body shaped like {"result": {"money": ...}}; any missing level or null money is a
	 * failure.
	 */
	private ApiResult parseResponse(int statusCode, String body) {
		if (statusCode == 401) {
			return ApiResult.unauthorizedResult();
		}
		if (statusCode < 200 || statusCode >= 300) {
			DonutBalTag.LOGGER.warn("DonutSMP API request failed with status {}", statusCode);
			return ApiResult.failure();
		}

		try {
			JsonObject root = JsonParser.parseString(body).getAsJsonObject();
			JsonObject result = root.getAsJsonObject("result");
			if (result == null || !result.has("money") || result.get("money").isJsonNull()) {
				return ApiResult.failure();
			}

			// Gson reads a JSON number or string here as text, so the server's formatting is kept
			// for formatBalance to clean up.
			String money = GSON.fromJson(result.get("money"), String.class);
			if (money == null || money.isBlank()) {
				return ApiResult.failure();
			}

			return ApiResult.success(money);
		} catch (RuntimeException ignored) {
			return ApiResult.failure();
		}
	}

	@Environment(EnvType.CLIENT)
	record ApiResult(boolean success, boolean unauthorized, String balance) {
		static ApiResult success(String balance) {
			return new ApiResult(true, false, balance);
		}

		static ApiResult unauthorizedResult() {
			return new ApiResult(false, true, null);
		}

		static ApiResult failure() {
			return new ApiResult(false, false, null);
		}
	}
}
