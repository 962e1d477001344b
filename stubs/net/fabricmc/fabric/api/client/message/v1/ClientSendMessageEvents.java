// Stand-in for Fabric API's event for a command the player sends, given without its "/".
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
	public static final Event<Command> COMMAND = new Event<>(listeners -> command -> listeners.forEach(listener -> listener.onSendCommandMessage(command)));

	public interface Command {
		void onSendCommandMessage(String command);
	}
}
