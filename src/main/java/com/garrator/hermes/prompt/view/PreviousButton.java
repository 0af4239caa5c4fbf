/*
 * Back arrow of the prompt bar, with its own pressed image. Its click listener steps the owning
 * bar back to the previous prompt.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;

import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.canvas.MenuCallback;

final class PreviousButton extends PressableImageView {

    public PreviousButton(PromptTemplateView owner, Context context, MenuCallback config) {
        super(owner, context, config, DrawableIds.promptPrevious, DrawableIds.promptPreviousPressed);
        this.setOnClickListener(new PreviousClickListener(this, owner));
    }
}
