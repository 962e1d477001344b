// Stand-in for the game and Fabric Loader, with no window: loads the mod's entrypoints as
// fabric.mod.json names them, then performs the host actions read from standard input, one a line
// (see README.md), through the stand-in events.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valsara.donutbaltag.client.mixin.PlayerEntityRendererMixin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_634;
import net.minecraft.class_642;
import net.minecraft.class_742;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Game {
	private final class_310 client = new class_310();
	private final Renderer renderer = new Renderer();

	public static void main(String[] args) throws Exception {
		Game game = start();
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = input.readLine(); line != null; line = input.readLine()) {
			game.perform(line);
		}
	}

	public static Game start() throws Exception {
		JsonObject entrypoints;
		try (Reader reader = new InputStreamReader(Game.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
			entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
		}
		// Both kinds must be present, as arrays of plain class names. Fabric Loader also accepts a
		// missing kind, object entries with an adapter, and Class::member references.
		for (JsonElement entrypoint : entrypoints.getAsJsonArray("main")) {
			((ModInitializer) create(entrypoint)).onInitialize();
		}
		for (JsonElement entrypoint : entrypoints.getAsJsonArray("client")) {
			((ClientModInitializer) create(entrypoint)).onInitializeClient();
		}
		return new Game();
	}

	private static Object create(JsonElement entrypoint) throws ReflectiveOperationException {
		return Class.forName(entrypoint.getAsString()).getConstructor().newInstance();
	}

	public void perform(String line) throws Exception {
		String[] words = line.trim().split(" ", 2);
		String rest = words.length > 1 ? words[1] : "";
		switch (words[0]) {
			case "join" -> {
				client.networkHandler = new class_634(new class_642(rest));
				ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.networkHandler, null, client);
			}
			case "disconnect" -> {
				ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.networkHandler, client);
				client.networkHandler = null;
			}
			case "game" -> ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(class_2561.method_43470(rest), false);
			case "chat" -> ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(class_2561.method_43470(rest), null, null, null, Instant.now());
			case "command" -> ClientSendMessageEvents.COMMAND.invoker().onSendCommandMessage(rest);
			case "tick" -> {
				for (int tick = Integer.parseInt(rest); tick > 0; tick--) {
					Thread.sleep(50L);
					ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
				}
			}
			case "render" -> {
				String[] player = rest.split(" ");
				renderer.renderNameTag(new class_742(Integer.parseInt(player[0]), player[1], player.length > 2 && player[2].equals("sneaking")));
			}
			case "" -> {
			}
			default -> System.out.println("unknown action: " + line);
		}
	}

	/**
	 * Plays Mixin's part: runs the mod's @Inject handler on a player renderer whose shadowed
	 * members this class supplies.
	 */
	private static final class Renderer extends PlayerEntityRendererMixin {
		private final class_327 textRenderer = new class_327();

		Renderer() {
			this.field_4676 = new class_898();
		}

		@Override
		public class_327 method_3932() {
			return textRenderer;
		}

		void renderNameTag(class_742 player) throws ReflectiveOperationException {
			// Every @Inject method is called directly with these same arguments, whatever its
			// target and injection point. Mixin instead weaves each handler into the target method
			// at the point its annotation picks.
			for (Method handler : PlayerEntityRendererMixin.class.getDeclaredMethods()) {
				if (handler.isAnnotationPresent(Inject.class)) {
					handler.setAccessible(true);
					handler.invoke(this, player, player.method_5477(), new class_4587(), new class_4597() {
					}, 15728880, 1.0F, new CallbackInfo("method_4213", false));
				}
			}
		}
	}
}
