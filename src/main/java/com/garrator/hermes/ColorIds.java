/*
 * Gathers the colour constants the app refers to. Most are R.color resource ids, which must be
 * turned into a colour through the resources before painting, while three are literal ARGB colour
 * values usable as they are. Both kinds are plain ints, so using one where the other is expected
 * paints with the wrong colour without any error.
 */
package com.garrator.hermes;

public final class ColorIds {
	/**
	 * Aliases for the generated colour resource ids, but for canvasBackdrop, dimOverlay and
	 * selectionBackground, which the code paints with directly and so are colour values.
	 */
	public static final int COLOR_SELECTED = com.garrator.hermes.R.color.COLOR_SELECTED;
	public static final int HIGHLIGHT = com.garrator.hermes.R.color.HIGHLIGHT;
	public static final int borderColor = com.garrator.hermes.R.color.borderColor;
	/**
	 * Packed as 0xAARRGGBB: black, with the top byte 0x66 as alpha, 102 of 255.
	 */
	public static final int canvasBackdrop = 0x66000000;
	public static final int cropHandleColor = com.garrator.hermes.R.color.cropHandleColor;
	/**
	 * Black with alpha 0x7F, 127 of 255, so just under half opaque.
	 */
	public static final int dimOverlay = 0x7F000000;
	public static final int fallbackBackground = com.garrator.hermes.R.color.fallbackBackground;
	public static final int gradientEnd = com.garrator.hermes.R.color.gradientEnd;
	public static final int gradientStart = com.garrator.hermes.R.color.gradientStart;
	public static final int gridBackground = com.garrator.hermes.R.color.gridBackground;
	public static final int gridLine = com.garrator.hermes.R.color.gridLine;
	public static final int labelAccentColor = com.garrator.hermes.R.color.labelAccentColor;
	public static final int labelBackground = com.garrator.hermes.R.color.labelBackground;
	public static final int labelBorder = com.garrator.hermes.R.color.labelBorder;
	public static final int labelShadowColor = com.garrator.hermes.R.color.labelShadowColor;
	public static final int labelText = com.garrator.hermes.R.color.labelText;
	public static final int labelTextColor = com.garrator.hermes.R.color.labelTextColor;
	public static final int loadingBackground = com.garrator.hermes.R.color.loadingBackground;
	public static final int menuBackground = com.garrator.hermes.R.color.menuBackground;
	public static final int overlayBackground = com.garrator.hermes.R.color.overlayBackground;
	public static final int pickerBackground = com.garrator.hermes.R.color.pickerBackground;
	public static final int promptBackground = com.garrator.hermes.R.color.promptBackground;
	public static final int promptText = com.garrator.hermes.R.color.promptText;
	public static final int renameConflictColor = com.garrator.hermes.R.color.renameConflictColor;
	public static final int rulerBackground = com.garrator.hermes.R.color.rulerBackground;
	public static final int rulerLine = com.garrator.hermes.R.color.rulerLine;
	public static final int saveConflictColor = com.garrator.hermes.R.color.saveConflictColor;
	/**
	 * Alpha 0x80, 128 of 255; the lower three bytes are the red, green and blue parts.
	 */
	public static final int selectionBackground = 0x805C9EFF;
	public static final int textColor = com.garrator.hermes.R.color.textColor;
	public static final int timelineBackground = com.garrator.hermes.R.color.timelineBackground;
	public static final int typeMenuBackground = com.garrator.hermes.R.color.typeMenuBackground;
}
