/*
 * Client entry point that builds the single DonutBalTagState and forwards Fabric connection,
 * end-of-tick, sent-command and received-message events to it. The two static methods are the
 * bridge for rendering code, which passes an entity id and name in and gets a balance label back.
 * Both return null or do nothing until onInitializeClient has built the state, so callers must
 * accept a null label.
 */
package com.valsara.donutbaltag.client;

import com.valsara.donutbaltag.DonutBalTag;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public class DonutBalTagClient implements ClientModInitializer {
	/**
	 * Static so the static bridge methods can reach it; null until client initialization runs.
	 */
	private static DonutBalTagState state;

	@Override
	public void onInitializeClient() {
		state = new DonutBalTagState();
		DonutBalTag.LOGGER.info("Donut Bal Tag client initialized");

		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> state.onJoin(client, handler.method_45734()));
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> state.onDisconnect());
		ClientTickEvents.END_CLIENT_TICK.register(client -> state.tick(client));
		ClientSendMessageEvents.COMMAND.register(command -> state.handleSentCommand(command));
		// Chat and game messages are routed separately because only the game path may capture a
		// token; chat is only observed and logged.
		ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> state.handleReceivedChat(message));
		ClientReceiveMessageEvents.GAME.register((message, overlay) -> state.handleReceivedText(message));
	}

	public static String getBalanceForRenderedPlayer(int entityId, class_2561 playerName) {
		return state == null ? null : state.getBalanceForRenderedPlayer(entityId, playerName);
	}

	public static void rememberRenderedPlayer(int entityId, String username) {
		if (state != null) {
			state.rememberRenderedPlayer(entityId, username);
		}
	}
}
