// Stand-in for Minecraft's text: a literal string and its formatting, printed as "string [format]".
package net.minecraft;

public class class_2561 implements class_5348 {
	private final String string;
	private final class_124 formatting;

	private class_2561(String string, class_124 formatting) {
		this.string = string;
		this.formatting = formatting;
	}

	public static class_2561 method_43470(String string) {
		return new class_2561(string, null);
	}

	/**
	 * Returns a copy, while Minecraft's version restyles this text in place.
	 */
	public class_2561 method_27692(class_124 formatting) {
		return new class_2561(string, formatting);
	}

	@Override
	public String getString() {
		return string;
	}

	@Override
	public String toString() {
		return formatting == null ? string : string + " [" + formatting + "]";
	}
}
