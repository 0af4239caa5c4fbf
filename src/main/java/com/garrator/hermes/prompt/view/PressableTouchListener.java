/*
 * Keeps a PressableImageView's pressed flag in step with touches. Down sets the flag; up, cancel
 * or pointer-up clear it; other actions, such as moves, leave it as it is.
 */
package com.garrator.hermes.prompt.view;

import android.view.MotionEvent;
import android.view.View;

final class PressableTouchListener implements View.OnTouchListener {

    final PressableImageView view;

    final PromptTemplateView owner;

    PressableTouchListener(PressableImageView view, PromptTemplateView owner) {
        this.view = view;
        this.owner = owner;
    }


    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            this.view.pressed = true;
        } else {
            if (action == MotionEvent.ACTION_UP ||  action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_POINTER_UP) {
                this.view.pressed = false;
            }
        }
        this.view.invalidate();
        // Returning the view's own onTouchEvent lets normal click handling run, so the arrows'
        // click listeners still fire.
        return view.onTouchEvent(event);
    }
}
