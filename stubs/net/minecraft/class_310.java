// Stand-in for Minecraft's game client: its options, HUD, player and the network handler of the
// server it is on.
package net.minecraft;

public class class_310 {
	private static class_310 instance;

	public final class_315 field_1690 = new class_315();
	public final class_329 field_1705 = new class_329();
	public final class_746 field_1724 = new class_746();
	/**
	 * Set by the stand-in game on join; null while not connected.
	 */
	public class_634 networkHandler;

	public class_310() {
		instance = this;
	}

	public static class_310 method_1551() {
		return instance;
	}

	public class_634 method_1562() {
		return networkHandler;
	}

	public class_642 method_1558() {
		return networkHandler == null ? null : networkHandler.method_45734();
	}
}
