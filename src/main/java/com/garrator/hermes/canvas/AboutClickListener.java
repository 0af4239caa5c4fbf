/*
 * Menu-button handler that reaches the host activity through the menu view's context; the cast
 * throws ClassCastException if the menu was built with any other Context.
 */
package com.garrator.hermes.canvas;

import android.view.View;

import com.garrator.hermes.HermesActivity;

/**
 * Click listener to do work for the menu button 'about'
 */
final class AboutClickListener implements View.OnClickListener {
	
	/** The PostcardMenu this listener delegates for  */ 
	final PostcardMenu menu;
	
	/** Constructor builds menu handler */
	AboutClickListener(final PostcardMenu menu) {
		this.menu = menu;
	}
	
	@Override
	public final void onClick(final View view) {
		// The menu's context is the HermesActivity, which opens the about screen.
		((HermesActivity) menu.getContext()).showAbout();
	}

}
