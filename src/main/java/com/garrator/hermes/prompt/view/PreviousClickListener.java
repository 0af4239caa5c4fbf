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
        // owner5 is the same view passed as owner, so this steps back the bar holding this button.
        this.button.owner5.showPreviousPrompt();
    }
}
