// Stand-in for Minecraft's vertex consumer provider: only a type here.
package net.minecraft;

public interface class_4597 {
}
