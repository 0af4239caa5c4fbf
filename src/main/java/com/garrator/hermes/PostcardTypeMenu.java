/*
 * Builds a three-entry menu of text buttons for a new postcard, a postcard from a template and a
 * saved postcard. Each is wired to a listener that receives this menu and the activity, and they
 * are added as children in that order.
 */
package com.garrator.hermes;

import android.content.Context;
import android.content.res.Resources;

import com.garrator.hermes.canvas.PosterLayout;
import com.garrator.hermes.canvas.TextButton;

final class PostcardTypeMenu extends PosterLayout {
   final PostcardTypeActivity activity;
   public PostcardTypeMenu(PostcardTypeActivity activity, Context context) {
      super(context, null);
      this.activity = activity;
      final Resources res = context.getResources();
      // items and margin come from PosterLayout; margin is read here after super() has run.
      items = new TextButton[3];
      items[0] = new TextButton(this, context, res.getText(StringIds.newPostcard).toString(), margin);
      items[0].setOnClickListener(new NewCardClickListener(this, activity));
      items[1] = new TextButton(this, context, res.getText(StringIds.postcardFromTemplate).toString(), margin);
      items[1].setOnClickListener(new TemplateClickListener(this, activity));
      items[2] = new TextButton(this, context, res.getText(StringIds.savedPostcard).toString(), margin);
      items[2].setOnClickListener(new SavedCardClickListener(this, activity));
      for (int i = 0; i < items.length; ++i) {
         addView(items[i]);
      }
   }
}
