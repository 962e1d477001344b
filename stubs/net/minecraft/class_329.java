// Stand-in for Minecraft's in-game HUD: prints each title and subtitle with the title timings.
package net.minecraft;

public class class_329 {
	private String timings = "";

	public void method_34001(int fadeInTicks, int stayTicks, int fadeOutTicks) {
		timings = "fade in " + fadeInTicks + ", stay " + stayTicks + ", fade out " + fadeOutTicks + " ticks";
	}

	public void method_34004(class_2561 title) {
		System.out.println("[title] " + title + " (" + timings + ")");
	}

	public void method_34002(class_2561 subtitle) {
		System.out.println("[subtitle] " + subtitle);
	}
}
