/*
 * Click handler that turns off hints in the owning PostcardMenu's model, re-lays the model out,
 * then asks the hosting HermesActivity to show its tutorial.
 */
package com.garrator.hermes.canvas;

import android.view.View;

import com.garrator.hermes.HermesActivity;

final class ExitClickListener implements View.OnClickListener {
    final PostcardMenu owner;

    ExitClickListener(PostcardMenu owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.model.disableHints();
        owner.model.relayout();
        ((HermesActivity) owner.getContext()).showTutorial();
    }
}
