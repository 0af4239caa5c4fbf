/*
 * Outcome flags that an overlay's handleTouch fills in; only handled has a setter, so consumed
 * stays false.
 */
package com.garrator.hermes.canvas;

public final class TouchResult {

	private boolean enabled = true;
	private boolean consumed = false;
	private boolean handled = false;

	public void setHandled(boolean handled) {
		this.handled = handled;
	}

	public boolean isConsumed() {
		return consumed;
	}

	public boolean isHandled() {
		return handled;
	}

}
