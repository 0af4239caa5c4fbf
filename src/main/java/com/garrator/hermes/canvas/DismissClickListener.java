package com.garrator.hermes.canvas;

import android.view.View;

/**
 * Click listener to do work for the menu button dismiss (cancel)
 */
final class DismissClickListener implements View.OnClickListener {
	
	/** The PostcardMenu this listener delegates for  */ 
	final PostcardMenu menu;
	
	/** Constructor to build this click listener for model */
	DismissClickListener(final PostcardMenu menu) {
		this.menu = menu;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(final View view) {
		// model is inherited from PosterLayout, and the menu is closed before the refresh runs.
		menu.model.disableHints();
		menu.model.relayout();
	}

}
