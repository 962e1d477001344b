// Stand-in for Minecraft's text renderer: 6 pixels a character, and each draw printed.
package net.minecraft;

import java.util.Locale;

import org.joml.Matrix4f;

public class class_327 {
	public int method_27525(class_5348 text) {
		return text.getString().length() * 6;
	}

	/**
	 * Ignores shadow, matrix, vertex consumers and light, which Minecraft's renderer draws with.
	 */
	public int method_30882(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix, class_4597 vertexConsumers, class_6415 layer, int backgroundColor, int light) {
		System.out.println(String.format(Locale.ROOT, "[draw] %s x=%.1f y=%.1f colour=%08x layer=%s background=%08x", text, x, y, color, layer, backgroundColor));
		return (int) x + method_27525(text);
	}

	public enum class_6415 {
		field_33993,
		field_33994
	}
}
