/*
 * Common entry point: logs one line at startup and provides the mod id and the logger the client
 * classes share.
 */
package com.valsara.donutbaltag;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DonutBalTag implements ModInitializer {
	public static final String MOD_ID = "donut-bal-tag";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		LOGGER.info("Hello Fabric world!");
	}
}
