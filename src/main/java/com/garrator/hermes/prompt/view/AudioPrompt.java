package com.garrator.hermes.prompt.view;

import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.canvas.MenuCallback;
import com.garrator.hermes.element.Element;
import com.garrator.hermes.element.MediaResource;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Prompt that asks the user for audio and hands it to the wrapped
 * ElementHandler, then moves on to the next prompt.
 */
final class AudioPrompt extends BasePrompt implements ElementHandler {

    //wrapped
    ElementHandler source;

    //ctor
    public AudioPrompt(MenuCallback stateSource, String promptText, ElementHandler source) {
        super(stateSource, promptText);
        this.source = source;
    }

    //ElementHandler
    @Override
    public final Element getElement() {
        return this.source != null ? this.source.getElement() : null;
    }

    @Override
    public final void present(HermesActivity activity, PromptTemplateView view) {
        //present UI to the user
        activity.pickAudio(this);
        // owner is set only after pickAudio returns. applyElement advances only once owner is set.
        super.present(activity, view);
    }

    @Override
    public final void applyElement(MediaResource audio) {
        // The audio goes to the wrapped handler first, and is dropped once reset has cleared it. The
        // bar advances only when this prompt was presented and not yet reset.
        if (this.source != null) {
            this.source.applyElement(audio);
        }
        if (this.owner != null) {
            this.owner.showNextPrompt();
        }
    }

    @Override
    public final String getLabel() {
        return this.source != null ? this.source.getLabel() : null;
    }

    @Override
    public final void reset() {
        // Clears the wrapped handler first, then the base state and owner.
        this.source = null;
        super.reset();
    }

    @Override
    public final String toXml() {
        final StringBuffer xml = new StringBuffer();
        xml.append("<Prompt ");
        xml.append("promptType").append("=\"").append("audioPrompt").append("\" ");
        xml.append("promptText").append("=\"").append(StringEscapeUtils.escapeXml10(this.text)).append("\" ");
        // The page reference is written as the wrapped handler's label.
        xml.append("stateRepresentationId").append("=\"").append(this.source.getLabel()).append("\" ");
        xml.append("/>");
        return xml.toString();
    }

}
