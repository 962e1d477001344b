// Stand-in for Minecraft's client connection: only its address.
package net.minecraft;

public class class_2535 {
	private final String address;

	public class_2535(String address) {
		this.address = address;
	}

	public String method_52909(boolean logIps) {
		return address;
	}
}
