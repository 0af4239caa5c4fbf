package com.garrator.hermes.prompt.view;

import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.XmlSerializable;

/**
 * Interface supporting generic UI functionality as well as
 * hooks for label/name specification and support.
 */
public interface Prompt extends XmlSerializable {

    //Prompt
    public void present(HermesActivity hermes, PromptTemplateView owner);

    /**
     * May return null for prompts not tied to a page. removePrompt matches on this value.
     */
    public String getLabel();

    public String getText();

    /**
     * Releases the prompt's references. The shown implementations do not use it again after this.
     */
    public void reset();

    //XmlSerializable
    @Override
    public String toXml();
}
