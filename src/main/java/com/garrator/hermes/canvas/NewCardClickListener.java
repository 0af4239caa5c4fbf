package com.garrator.hermes.canvas;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.PostcardPickerActivity;

/**
 * Click listener that starts a brand-new postcard for the menu button
 */
final class NewCardClickListener implements View.OnClickListener {
	
	/** The PostcardMenu this listener delegates for  */ 
	final PostcardMenu menu;
	
	/** Constructor that builds click handler */
	NewCardClickListener(final PostcardMenu menu) {
		this.menu = menu;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(final View view) {
		// This intent is never started. It only carries the extras into onPostcardTypePicked, with
		// no template name and the brand-new flag set. The context has to be a HermesActivity.
		Intent intent = new Intent();
		intent.putExtra("PostcardNameExtra", PostcardPickerActivity
				.nextUnnamedName((Activity) menu.getContext()));
		intent.putExtra("TemplateNameExtra", (String) null);
		intent.putExtra("BrandNewCardExtra", true);
		((HermesActivity) menu.getContext()).onPostcardTypePicked(intent);
	}
	
}
