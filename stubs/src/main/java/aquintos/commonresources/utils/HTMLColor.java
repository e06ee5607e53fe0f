// Stand-in for the platform API type aquintos.commonresources.utils.HTMLColor, written from its callers in this plug-in.
package aquintos.commonresources.utils;

import java.util.Locale;

/** The named colors of HTML 4 (plus orange), with their RGB values. */
public enum HTMLColor {
	BLACK(0x000000),
	SILVER(0xC0C0C0),
	GRAY(0x808080),
	WHITE(0xFFFFFF),
	MAROON(0x800000),
	RED(0xFF0000),
	PURPLE(0x800080),
	FUCHSIA(0xFF00FF),
	GREEN(0x008000),
	LIME(0x00FF00),
	OLIVE(0x808000),
	YELLOW(0xFFFF00),
	NAVY(0x000080),
	BLUE(0x0000FF),
	TEAL(0x008080),
	AQUA(0x00FFFF),
	ORANGE(0xFFA500);

	private final int _rgb;

	HTMLColor(int rgb) {
		_rgb = rgb;
	}

	public int getRgb() {
		return _rgb;
	}

	/** @return the color of the given name (case-insensitive), or null if there is none */
	public static HTMLColor getByName(String name) {
		if (name == null) {
			return null;
		}
		String upper = name.trim().toUpperCase(Locale.ROOT);
		for (HTMLColor color : values()) {
			if (color.name().equals(upper)) {
				return color;
			}
		}
		return null;
	}
}
