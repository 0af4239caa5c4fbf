/*
 * Three connection states: CONNECTED, NOT_CONNECTED and IN_PROCESS.
 */
package com.garrator.hermes.transfer;

public enum ConnectionState {
	CONNECTED, NOT_CONNECTED, IN_PROCESS
}
