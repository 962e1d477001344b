/*
 * Persists the API token and a debug flag as JSON in the Fabric config directory using Gson. load
 * never throws: a missing, unreadable, malformed or empty file yields defaults. save silently
 * drops I/O errors, so a failed save only loses the values for the next launch.
 */
package com.valsara.donutbaltag.client;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
final class DonutBalTagConfig {
	private static final Gson GSON = new Gson();
	private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("donut-bal-tag.json");

	private String apiToken = "";
	private boolean debugEnabled = false;

	static DonutBalTagConfig load() {
		if (!Files.exists(CONFIG_PATH)) {
			return new DonutBalTagConfig();
		}

		try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
			DonutBalTagConfig config = GSON.fromJson(reader, DonutBalTagConfig.class);
			// Gson returns null for an empty file, hence the fallback to defaults.
			return config == null ? new DonutBalTagConfig() : config;
		} catch (IOException | JsonSyntaxException ignored) {
			return new DonutBalTagConfig();
		}
	}

	void save() {
		try {
			Files.createDirectories(CONFIG_PATH.getParent());
			try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
				GSON.toJson(this, writer);
			}
		} catch (IOException ignored) {
		}
	}

	String apiToken() {
		// Gson can set the field to null or to padded text straight from the file, bypassing the
		// setter, so the getter normalizes again.
		return apiToken == null ? "" : apiToken.trim();
	}

	void setApiToken(String apiToken) {
		this.apiToken = apiToken == null ? "" : apiToken.trim();
	}

	/**
	 * Whitespace-only tokens count as absent because the getter trims them.
	 */
	boolean hasApiToken() {
		return !apiToken().isEmpty();
	}

	boolean debugEnabled() {
		return debugEnabled;
	}

	void setDebugEnabled(boolean debugEnabled) {
		this.debugEnabled = debugEnabled;
	}

	static Path path() {
		return CONFIG_PATH;
	}
}
