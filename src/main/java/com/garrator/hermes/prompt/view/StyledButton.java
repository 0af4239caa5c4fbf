/*
 * A LabelView subclass that passes its icon, label, typeface and MenuCallback unchanged to
 * LabelView; the help and reset buttons extend it, while the status button extends LabelView
 * directly.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.Typeface;

import com.garrator.hermes.canvas.MenuCallback;

/**
 * On-screen button.
 */
public class StyledButton extends LabelView {
    public StyledButton(
            Context context,
            MenuCallback gridModel,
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
