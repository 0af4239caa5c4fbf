package com.garrator.hermes.canvas;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garrator.hermes.PostcardPickerActivity;

/**
 * Click listener to do work for the menu button 'template' 
 */
final class TemplateClickListener implements View.OnClickListener {
	
	/** The PostcardMenu this listener delegates for  */ 
	final PostcardMenu menu;
	
	/** Constructor builds menu handler */
	TemplateClickListener(final PostcardMenu menu) {
		this.menu = menu;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(final View view) {
		// The menu's context has to be an Activity, since the picker is started for a result. The
		// result comes back to that activity with request code 6 and the template-request flag
		// set.
		Intent intent = new Intent(menu.getContext(), PostcardPickerActivity.class);
		intent.putExtra("PostcardTemplateRequestExtra", true);
		((Activity) menu.getContext()).startActivityForResult(intent, 6);
	}

}
