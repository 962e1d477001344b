// Stand-in for Fabric API's events for received player chat and game (system) messages; the signed
// message, its sender and its parameters are not modelled.
package net.fabricmc.fabric.api.client.message.v1;

import java.time.Instant;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2561;

public final class ClientReceiveMessageEvents {
	public static final Event<Chat> CHAT = new Event<>(listeners -> (message, signedMessage, sender, params, receptionTimestamp) -> listeners.forEach(listener -> listener.onReceiveChatMessage(message, signedMessage, sender, params, receptionTimestamp)));
	public static final Event<Game> GAME = new Event<>(listeners -> (message, overlay) -> listeners.forEach(listener -> listener.onReceiveGameMessage(message, overlay)));

	public interface Chat {
		void onReceiveChatMessage(class_2561 message, Object signedMessage, Object sender, Object params, Instant receptionTimestamp);
	}

	public interface Game {
		void onReceiveGameMessage(class_2561 message, boolean overlay);
	}
}
