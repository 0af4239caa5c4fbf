package com.garrator.hermes.prompt.view;

import android.content.Context;

import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.canvas.MenuCallback;

/**
 * Passes no pressed image (0), so pressing always draws the normal bitmap.
 */
final class RightDecorView extends PressableImageView {

    public RightDecorView(PromptTemplateView owner, Context context, MenuCallback config) {
        super(owner, context, config, DrawableIds.promptRightDecor, 0);
    }
}
