/*
 * Names the loading states that keep the loading message shown.
 */
package com.garrator.hermes.canvas;

public enum LoadState {
	/**
	 * PLAYBACK marks an export to the player being started.
	 */
	PLAYBACK, POSTCARD_LOADING
}
