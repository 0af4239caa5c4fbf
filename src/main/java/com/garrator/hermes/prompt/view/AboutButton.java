/*
 * Styled button that calls the host activity's showAbout when a gesture's first pointer goes down,
 * using the callback's typeface or a plain sans-serif one when the callback is null.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.StringIds;
import com.garrator.hermes.canvas.MenuCallback;

public final class AboutButton extends StyledButton {

    public AboutButton(Context context, MenuCallback gridModel) {
        super(
    		context,
			gridModel,
			DrawableIds.primaryButtonIcon,
			StringIds.primaryButtonLabel,
			(gridModel != null) ? gridModel.getTypeface() : Typeface.create( Typeface.SANS_SERIF, Typeface.NORMAL )
		);
    }

    
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();     
        // Masking drops the pointer index bits; a second finger arrives as ACTION_POINTER_DOWN and
        // does not trigger.
        if( (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            final HermesActivity dlActivity = (HermesActivity) getContext();
            dlActivity.showAbout();
        }
        
        // Every event is consumed.
        return true;
    }    
}
