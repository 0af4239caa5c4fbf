package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.Typeface;

import com.garrator.hermes.canvas.PlaybackOverlay;

/**
 * On-screen button.
 */
public class StyledButton extends LabelView {
    public StyledButton(
            Context context,
            PlaybackOverlay gridModel,
            int resId,
            int labelId,
            Typeface fontFace
    ) {
        super(
    		context,
			gridModel,
			resId,
			labelId,
			fontFace
		);
    }
}
