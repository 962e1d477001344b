// Stand-in for Minecraft's entity attachments: a player's one name-tag point, 1.8 blocks above its
// feet on the axis that yaw turns about, so yaw leaves it unchanged.
package net.minecraft;

public class class_9066 {
	public class_243 method_55675(class_9064 type, int index, float yaw) {
		return index == 0 ? new class_243(0.0D, 1.8D, 0.0D) : null;
	}
}
