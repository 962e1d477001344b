// Stand-in for Minecraft's client network handler: the server entry and connection of one server.
package net.minecraft;

public class class_634 {
	private final class_642 serverEntry;
	private final class_2535 connection;

	public class_634(class_642 serverEntry) {
		this.serverEntry = serverEntry;
		this.connection = new class_2535(serverEntry.field_3761);
	}

	public class_642 method_45734() {
		return serverEntry;
	}

	public class_2535 method_48296() {
		return connection;
	}
}
