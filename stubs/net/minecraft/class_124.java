// Stand-in for Minecraft's text formatting: green, the one the mod uses.
package net.minecraft;

public enum class_124 {
	field_1060("green");

	private final String name;

	class_124(String name) {
		this.name = name;
	}

	/**
	 * Gives the name; Minecraft's formatting prints its section-sign code instead.
	 */
	@Override
	public String toString() {
		return name;
	}
}
