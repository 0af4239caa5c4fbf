package com.garrator.hermes.prompt.view;

import android.view.View;

final class NextClickListener implements View.OnClickListener {

    final NextButton button;
    final PromptTemplateView owner;

    NextClickListener(NextButton button, PromptTemplateView owner) {
        this.button = button;
        this.owner = owner;
    }

    @Override
    public final void onClick(View nothing) {
        // owner4 is the same view passed as owner, so this advances the bar holding this button.
        this.button.owner4.showNextPrompt();
    }
}
