// Stand-in for Minecraft's entity render dispatcher: the camera's rotation, here none.
package net.minecraft;

import org.joml.Quaternionf;

public class class_898 {
	private final Quaternionf rotation = new Quaternionf();

	public Quaternionf method_24197() {
		return rotation;
	}
}
