/*
 * Public constants holding the ids of two button resources.
 */
package com.garrator.hermes;

public final class ButtonIds {
	public static final int primaryId = com.garrator.hermes.R.id.button1;
	public static final int secondaryId = com.garrator.hermes.R.id.button2;
}
