/* Stand-in for the FxDriver player's client library: one key and value handed to the player. */
package com.garrator.mprcdFxDriver;

public final class StreamerConfig {
	public final String key;
	public final String value;

	private StreamerConfig(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public static StreamerConfig create(String key, String value) {
		return new StreamerConfig(key, value);
	}
}
