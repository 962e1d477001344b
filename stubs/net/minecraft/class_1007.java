// Stand-in for Minecraft's player renderer, the class the mod's mixin targets; the stand-in game
// plays Mixin's part (stubs/standin/Game.java).
package net.minecraft;

public class class_1007 {
}
