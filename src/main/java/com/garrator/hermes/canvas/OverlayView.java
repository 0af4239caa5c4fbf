/*
 * Abstract base for overlay views that keeps the PanelListView it was built for, leaving all
 * Overlay methods to subclasses.
 */
package com.garrator.hermes.canvas;

import android.content.Context;
import android.view.View;

public abstract class OverlayView extends View implements Overlay {

	final PanelListView screen;

	public OverlayView(PanelListView screen, Context context) {

		super(context);

		this.screen = screen;

	}
}
