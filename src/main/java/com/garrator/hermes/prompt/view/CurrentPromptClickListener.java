/*
 * Click handler for the prompt text bubble. Tapping it presents the bar's current prompt again,
 * casting the view's context to HermesActivity. It does nothing when no prompt is current.
 */
package com.garrator.hermes.prompt.view;

import android.view.View;

import com.garrator.hermes.HermesActivity;

final class CurrentPromptClickListener implements View.OnClickListener {

    final PromptTemplateView view;

    CurrentPromptClickListener(PromptTemplateView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View ignore) {
        final Prompt prompt = view.getCurrentPrompt();
        if (prompt != null) {
            prompt.present((HermesActivity) view.getContext(), view);
        }
    }
}
