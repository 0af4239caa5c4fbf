/*
 * Loads the postcard named in a prompt into the activity. onText reads it with readTemplate, saves
 * it as current and picks the menu from its style XML; onTextAndFlag starts a blank state or reads
 * the named postcard file, then relayouts.
 */
package com.garrator.hermes;

import com.garrator.hermes.prompt.view.PromptTemplateView;
import com.garrator.hermes.prompt.view.TextCallback;

final class HermesOpenListener implements TextCallback {
  final HermesActivity activity;
  
  HermesOpenListener(HermesActivity hermesActivity) {
    activity = hermesActivity;
  }
  
  @Override
  public final void onText(String name) {
    boolean locked = false;
    // A null or empty name, or a read that returns null, changes nothing.
    if(name != null && name.length() > 0) {
      HermesState state = activity.readTemplate(name);
      if(state != null) {
        activity.postcardName = name;
        activity.postcardState = state;
        activity.showPostcard(state, false);
        activity.saveCurrent(false);
        String styleXml;
        boolean template;
        // Without style XML the menu is shown unlocked and not as a template.
        if(activity.postcardState != null && (styleXml = activity.postcardState.getStyleXml()) != null) {
          template = PromptTemplateView.isTemplateXml(styleXml);
          if(PromptTemplateView.isLockedSpec(styleXml))
            locked = true;
        } else {
          template = false;
        }
        activity.postcardView.showMenu(locked, template);
      }
    }
  }
  
  @Override
  public final void onTextAndFlag(String name, boolean isNew) {
    if(name != null && name.length() > 0) {
      HermesState state;
      if(isNew)
        state = new HermesState();
      else
        state = activity.readPostcard(HermesActivity.toPostcardFileName(name));
      if(state != null) {
        activity.postcardName = name;
        activity.postcardState = state;
        activity.showPostcard(state, isNew);
        // Only a new state is saved at once; an existing file is just shown.
        if(isNew)
          activity.saveCurrent(false);
        activity.postcardView.relayout();
      }
    }
  }
}
