/*
 * A prompt step that, when presented, calls startFxDriverExport on its state source, records the
 * bar as owner and advances the bar at once, so it never waits for user input. It has no label,
 * and its XML holds only type and text.
 */
package com.garrator.hermes.prompt.view;

import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.canvas.MenuCallback;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Prompt that starts playback on its state source when presented,
 * then moves on to the next prompt.
 */
final class PlayPrompt extends BasePrompt {

    //ctor
    public PlayPrompt(MenuCallback stateSource, String promptText) {
        super(stateSource, promptText);
    }

    //Prompt
    @Override
    public final void present(HermesActivity activity, PromptTemplateView view) {
        this.state.startFxDriverExport();
        super.present(activity, view);
        // Advancing here makes the step automatic. A null view only records a null owner.
        if (view != null) {
            view.showNextPrompt();
        }
    }

    @Override
    public final String getLabel() {
         // A null label means removePrompt never matches this prompt by element name.
         return null;
    }

    @Override
    public final void reset() {
        super.reset();
    }

    @Override
    public final String toXml() {
        final StringBuffer xml = new StringBuffer();
        xml.append("<Prompt ");
        xml.append("promptType").append("=\"").append("playPrompt").append("\" ");
        xml.append("promptText").append("=\"").append(StringEscapeUtils.escapeXml10(this.text)).append("\" ");
        xml.append("/>");
        return xml.toString();
    }

}
