// Stand-in for Minecraft's rendered player: entity id, name and sneaking; it faces yaw 0.
package net.minecraft;

public class class_742 {
	private final int entityId;
	private final String name;
	private final boolean sneaking;

	public class_742(int entityId, String name, boolean sneaking) {
		this.entityId = entityId;
		this.name = name;
		this.sneaking = sneaking;
	}

	public int method_5628() {
		return entityId;
	}

	public class_2561 method_5477() {
		return class_2561.method_43470(name);
	}

	public String method_5820() {
		return name;
	}

	public class_9066 method_56072() {
		return new class_9066();
	}

	public float method_5705(float tickDelta) {
		return 0.0F;
	}

	public boolean method_21751() {
		return sneaking;
	}
}
