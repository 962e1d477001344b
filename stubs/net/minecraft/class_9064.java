// Stand-in for Minecraft's entity attachment types: the name tag.
package net.minecraft;

public enum class_9064 {
	field_47745
}
