/*
 * Handles a tap in the postcard list. The item's string becomes a template name when the picker
 * shows premade cards, or a postcard name otherwise, and the other stays null. Items that still
 * need registration go to purchase or registration instead, and any other tap finishes the picker
 * with RESULT_OK and BrandNewCardExtra false.
 */
package com.garrator.hermes;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class PostcardItemClickListener implements AdapterView.OnItemClickListener {
   final PostcardPickerActivity activity;
   PostcardItemClickListener(PostcardPickerActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      Object itemObject = parent.getItemAtPosition(position);
      final String value = (itemObject != null) ? itemObject.toString() : null;
      String templateName = null;
      String postcardName = null;
      if (value != null) {
         if (activity.showPremade) {
            templateName = value;
         }
         else {
            postcardName = value;
         }
      }
      // items that still need registration are not selected; the list stays open
      if (itemObject instanceof PostcardItem) {
         PostcardItem item = (PostcardItem)itemObject;
         // A premade item needing registration always starts the purchase flow and returns, so the
         // saved check below is not reached for it.
         if (item.premade) {
            if (item.premadeNeedsRegistration) {
               HermesActivity.startPurchase(item.getKey(), activity);
               return;
            }
         }
         if (item.saved) {
            if (item.savedNeedsRegistration) {
               // Returns only when checkRegistration returns true; on false the selection goes
               // ahead and the picker finishes.
               if (HermesActivity.checkRegistration(activity))
                  return;
            }
         }
      }
      Intent intent = new Intent();
      intent.putExtra("PostcardNameExtra", postcardName);
      intent.putExtra("TemplateNameExtra", templateName);
      intent.putExtra("BrandNewCardExtra", false);
      activity.setResult(Activity.RESULT_OK, intent);
      activity.finish();
   }
}
