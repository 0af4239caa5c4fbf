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
        // The button's owner is the bar holding this button, so this advances that bar.
        this.button.owner.showNextPrompt();
    }
}
