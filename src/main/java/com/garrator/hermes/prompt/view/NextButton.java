/*
 * Forward arrow of the prompt bar, with its own pressed image. Its click listener advances the
 * owning bar to the next prompt.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;

import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.canvas.MenuCallback;

final class NextButton extends PressableImageView {

    public NextButton(PromptTemplateView owner, Context context, MenuCallback config) {
        super(owner, context, config, DrawableIds.promptNext, DrawableIds.promptNextPressed);
        this.setOnClickListener(new NextClickListener(this, owner));
    }
}
