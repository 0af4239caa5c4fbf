package com.garrator.hermes.prompt.view;

import android.view.View;

final class PreviousClickListener implements View.OnClickListener {

    final PreviousButton button;
    final PromptTemplateView owner;

    PreviousClickListener(PreviousButton button, PromptTemplateView owner) {
        this.button = button;
        this.owner = owner;
    }

    @Override
    public final void onClick(View nothing) {
        // The button's owner is the bar holding this button, so this steps that bar back.
        this.button.owner.showPreviousPrompt();
    }
}
