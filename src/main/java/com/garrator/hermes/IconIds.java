package com.garrator.hermes;

public final class IconIds {
	/**
	 * The values are not in name order: firstId holds the largest, secondId the smallest.
	 */
	public static final int firstId = 2131099651;
	public static final int secondId = 2131099648;
	public static final int thirdId = 2131099649;
	public static final int fourthId = 2131099650;

	/**
	 * The string-arrays behind these values, by name.
	 */
	public static final int language_names = secondId;
	public static final int packPostcards = thirdId;
	public static final int packProductIds = fourthId;
	public static final int registrationPostcards = firstId;
}
