// Stand-in for Minecraft's game options: the text background is set for chat only, so other text
// gets the opacity that its caller asks for.
package net.minecraft;

public class class_315 {
	public float method_19343(float fallback) {
		return fallback;
	}
}
