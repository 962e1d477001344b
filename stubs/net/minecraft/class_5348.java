// Stand-in for Minecraft's visitable string, which the text renderer measures.
package net.minecraft;

public interface class_5348 {
	String getString();
}
