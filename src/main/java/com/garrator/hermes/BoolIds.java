/*
 * Copies each R.bool id under the same name, so callers need not name R. Each value is only an id,
 * and the flag itself is read from the resources at run time.
 */
package com.garrator.hermes;

public final class BoolIds {
	/**
	 * Aliases for the generated boolean resource ids.
	 */
	public static final int adsEnabled = com.garrator.hermes.R.bool.adsEnabled;
	/**
	 * Each line names an R.bool field, so removing or renaming that resource stops this class from
	 * compiling.
	 */
	public static final int centerOnFit = com.garrator.hermes.R.bool.centerOnFit;
	public static final int expandPanel = com.garrator.hermes.R.bool.expandPanel;
	public static final int requireEulaConfirmation = com.garrator.hermes.R.bool.requireEulaConfirmation;
	public static final int requireRegistration = com.garrator.hermes.R.bool.requireRegistration;
	public static final int shadowText = com.garrator.hermes.R.bool.shadowText;
	public static final int showBottomImage = com.garrator.hermes.R.bool.showBottomImage;
	public static final int showCharter = com.garrator.hermes.R.bool.showCharter;
	public static final int showTopImage = com.garrator.hermes.R.bool.showTopImage;
	public static final int useBackgroundImages = com.garrator.hermes.R.bool.useBackgroundImages;
	public static final int useGradientBackground = com.garrator.hermes.R.bool.useGradientBackground;
}
