package com.garrator.hermes.canvas;

import android.content.Context;
import android.content.res.Resources;

import com.garrator.hermes.StringIds;

/**
 * The primary postcard menu for modifying and canceling the postcard.
 */
public final class PostcardMenu extends PosterLayout {

	/**
	 * Constructor to build this menu UI.
	 * 
	 * @param context The application context for building this layout.
	 */
	public PostcardMenu(final Context context, final MenuCallback callback) {
		super(context, callback);
		Resources resources = context.getResources();
		// The array order is the order the buttons are added, and so sets their child order in the
		// layout.
		items = new TextButton[4];
		// The same inherited margin is passed to every button.
		items[0] = new TextButton(this, context, resources.getText(StringIds.menuTemplates).toString(), margin);
		items[0].setOnClickListener(new TemplateClickListener(this));
		items[1] = new TextButton(this, context, resources.getText(StringIds.menuNewCard).toString(), margin);
		items[1].setOnClickListener(new NewCardClickListener(this));
		items[2] = new TextButton(this, context, resources.getText(StringIds.menuDismiss).toString(), margin);
		items[2].setOnClickListener(new DismissClickListener(this));
		items[3] = new TextButton(this, context, resources.getText(StringIds.menuAbout).toString(), margin);
		items[3].setOnClickListener(new AboutClickListener(this));
		for (int i = 0; i < items.length; i++) {
			addView(items[i]);
		}
	}

}
