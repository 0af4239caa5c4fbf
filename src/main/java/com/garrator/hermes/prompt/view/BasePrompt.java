package com.garrator.hermes.prompt.view;

import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.canvas.MenuCallback;

/**
 * Base implementation of the Prompt interface, holding the prompt text,
 * the state source and the view that presented it.
 */
abstract class BasePrompt implements Prompt {

    /**
     * Ctor.
     */
    public BasePrompt(MenuCallback stateSource, String text) {
        this.state = stateSource;
        this.text = text;
    }

    /**
     * Records the presenting view, so later callbacks can advance it.
     */
    @Override
    public void present(HermesActivity hermes, PromptTemplateView owner) {
        this.owner = owner;
    }

    @Override
    public void reset() {
        // Drops the state source and owner. The prompt text is kept.
        this.state = null;
        this.owner = null;
    }

    @Override
    public final String getText() {
        return this.text;
    }

    /**
     * Instance fields.
     */
    MenuCallback state;
    PromptTemplateView owner = null;
    String text;
}
