/*
 * Adapter for the postcard picker list that draws each PostcardItem in a GradientLabelView,
 * reusing a recycled row of that type when one is offered. It casts its context to
 * PostcardPickerActivity to get the icon typeface and casts every item to PostcardItem.
 */
package com.garrator.hermes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

final class PostcardListAdapter extends ArrayAdapter {
   public PostcardListAdapter(Context context, List items) {
      // The simple_list_item_1 layout given to the superclass is not used for rows, since getView
      // builds its own views.
      super(context, android.R.layout.simple_list_item_1, items);
   }

   @Override
   public final View getView(int index, View view, ViewGroup parent) {
      GradientLabelView gradientLabel = null;
      if (view instanceof GradientLabelView) {
         gradientLabel = (GradientLabelView)view;
      }
      else {
         PostcardPickerActivity ppa = (PostcardPickerActivity)getContext();
         gradientLabel = new GradientLabelView(getContext(), ppa.getIconTypeface());
      }
      final PostcardItem item = (PostcardItem)getItem(index);
      gradientLabel.setLabel(item.toString());
      // Every setter runs on each bind, so a reused row keeps no icon or appended label from its
      // previous item.
      gradientLabel.setIconResId(0);
      if (item.premade && item.premadeNeedsRegistration) {
         gradientLabel.setIconResId(DrawableIds.premadeRegistrationIcon);
         gradientLabel.setShowPremadeLabel(true);
      }
      else {
         gradientLabel.setShowPremadeLabel(false);
      }
      // An item that is both premade and saved, needing registration in both roles, shows the
      // saved icon because it is set last, while both suffixes are shown.
      if (item.saved && item.savedNeedsRegistration) {
         gradientLabel.setIconResId(DrawableIds.savedRegistrationIcon);
         gradientLabel.setShowSavedLabel(true);
      }
      else {
         if (item.saved) {
            gradientLabel.setIconResId(0);
         }
         gradientLabel.setShowSavedLabel(false);
      }
      return gradientLabel;
   }
}
