/*
 * Literal string-array ids; unlike references to R, they do not follow changes to the generated
 * ids.
 */
package com.garrator.hermes;

public final class ArrayIds {
	/**
	 * The string-array resource ids, by name.
	 */
	public static final int language_names = 2131099648;
	public static final int packPostcards = 2131099649;
	public static final int packProductIds = 2131099650;
	public static final int registrationPostcards = 2131099651;
}
