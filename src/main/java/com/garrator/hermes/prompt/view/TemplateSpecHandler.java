/*
 * Collects template settings from a SAX parse of a template XML document. The three flags come
 * from the attributes of a TemplateSpecification element, and each Prompt element adds one row of
 * strings in document order. The caller runs the parse with this handler first and then reads the
 * flags and getPrompts; nothing resets between parses.
 */
package com.garrator.hermes.prompt.view;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class TemplateSpecHandler extends DefaultHandler {
	boolean templateLocked;
	boolean templateCloseShown;
	boolean templateCollapsed;
	/**
	 * Each entry is a String[3] holding promptType, promptText and stateRepresentationId in that
	 * order; a slot is null when its attribute is absent.
	 */
	ArrayList prompts;

	private TemplateSpecHandler() {
		prompts = new ArrayList();
		templateLocked = false;
		templateCloseShown = false;
		templateCollapsed = false;
	}

	TemplateSpecHandler(byte unused) {
		this();
	}

	public final boolean isTemplateLocked() {
		return templateLocked;
	}

	public final boolean isTemplateCloseShown() {
		return templateCloseShown;
	}

	public final boolean isTemplateCollapsed() {
		return templateCollapsed;
	}

	public final List getPrompts() {
		// Returns a new list, so callers can't add or remove the handler's rows; the String arrays
		// inside are the same objects.
		return new ArrayList(prompts);
	}

	@Override
	public final void startElement(String uri, String localName,
			String qName, Attributes attributes) {
		// Matches on localName, which the namespace-aware parser of PromptTemplateView.parse sets.
		if (localName.equals("TemplateSpecification")) {
			String lockedValue = attributes.getValue("templateLocked");
			// An absent attribute keeps the earlier value, false from the constructor or whatever
			// an earlier TemplateSpecification set; parseBoolean gives true only for "true" in any
			// case, so "yes" sets false.
			if (lockedValue != null) {
				try {
					templateLocked = Boolean.parseBoolean(lockedValue);
				} catch (Throwable t) {
					// Ignore
				}
			}
			String closeShownValue = attributes
					.getValue("templateCloseShown");
			if (closeShownValue != null) {
				try {
					templateCloseShown = Boolean.parseBoolean(closeShownValue);
				} catch (Throwable t) {
					// Ignore
				}
			}
			String collapsedValue = attributes.getValue("templateCollapsed");
			if (collapsedValue != null) {
				try {
					templateCollapsed = Boolean.parseBoolean(collapsedValue);
				} catch (Throwable t) {
					// Ignore
				}
			}
		}
		// The two element names differ, so at most one of these branches runs per element.
		if (localName.equals("Prompt")) {
			String promptType = attributes.getValue("promptType");
			String promptText = attributes.getValue("promptText");
			String forName = attributes.getValue("stateRepresentationId");
			String[] attrs = new String[3];
			attrs[0] = promptType;
			attrs[1] = promptText;
			attrs[2] = forName;
			prompts.add(attrs);
		}
	}
}
