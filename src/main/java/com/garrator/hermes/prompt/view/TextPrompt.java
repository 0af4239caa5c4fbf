/*
 * Asks the user for text for one page, named by the delegate's label. present looks up that page's
 * current text and opens the activity's text picker with it. The chosen text or font goes to the
 * delegate, then the owning template moves to its next prompt and pans to the middle of the page's
 * timeline. toXml writes the prompt as a Prompt element with the attributes TemplateSpecHandler
 * reads back.
 */
package com.garrator.hermes.prompt.view;

import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.canvas.MenuCallback;
import com.garrator.hermes.element.Element;
import com.garrator.hermes.element.TextElement;
import com.garrator.hermes.geom.CoordinateSource;

import org.apache.commons.lang3.StringEscapeUtils;

final class TextPrompt extends BasePrompt implements TextEditorHost {
	TextEditorHost delegate;

	public TextPrompt(MenuCallback state, String text,
			TextEditorHost delegate) {
		super(state, text);
		this.delegate = delegate;
	}

	@Override
	public final void present(HermesActivity container,
			PromptTemplateView template) {
		// Stays empty when the page isn't found, isn't a TextElement, or the lookup throws, so the
		// picker opens blank instead of failing.
		String originalText = "";
		try {
			Element page = state.findPageByName(delegate.getLabel());
			if ((page instanceof TextElement)) {
				originalText = ((TextElement) page).getText();
			}
		} catch (Throwable t) {
			// Ignore
		}
		super.present(container, template);
		// The picker receives this prompt as its host, so the user's choice comes back through
		// setText or setFont.
		container.pickText(this, originalText);
	}

	@Override
	public final void setText(String text) {
		// With no delegate nothing is applied; the page lookup below then throws and is swallowed,
		// so only the advance happens.
		if (delegate != null) {
			delegate.setText(text);
		}
		if (owner != null) {
			// Advancing comes before the pan, so a pan that throws can't keep the template on this
			// prompt.
			owner.showNextPrompt();
			try {
				Element page = owner.stateSource
						.findPageByName(delegate.getLabel());
				CoordinateSource range = page.getTimeline().getTimeRange();
				// The timeline pans to the midpoint of the time range's X and Y, e.g. X 2.0 and Y 6.0
				// give 4.0. A failure here is ignored, and the text is already applied.
				double middle = (range.getY() + range.getX()) / 2.0;
				owner.stateSource.panTo(middle);
			} catch (Throwable t) {
				// Ignore
			}
		}
	}

	@Override
	public final void setFont(String text, String fontFamily, int style,
			float size, int color) {
		// Same sequence as setText: apply, advance, pan.
		if (delegate != null) {
			delegate.setFont(text, fontFamily, style, size, color);
		}
		if (owner != null) {
			owner.showNextPrompt();
			try {
				Element page = owner.stateSource
						.findPageByName(delegate.getLabel());
				CoordinateSource range = page.getTimeline().getTimeRange();
				double middle = (range.getY() + range.getX()) / 2.0;
				owner.stateSource.panTo(middle);
			} catch (Throwable t) {
				// Ignore
			}
		}
	}

	@Override
	public final String getLabel() {
		// Null once reset has cleared the delegate.
		return delegate != null ? delegate.getLabel() : null;
	}

	@Override
	public final void reset() {
		super.reset();
		// toXml needs the delegate, so it must not be called after reset; getLabel returns null.
		delegate = null;
	}

	@Override
	public final String toXml() {
		StringBuffer buf = new StringBuffer();
		buf.append("<").append("Prompt");
		buf.append(" ");
		buf.append("promptType").append("=\"").append("textPrompt")
				.append("\"");
		buf.append(" ");
		// The text is XML-escaped, e.g. & becomes &amp;, so the attribute stays well-formed; the
		// label below is written without escaping.
		buf.append("promptText").append("=\"").append(StringEscapeUtils.escapeXml10(this.text)).append("\"");
		buf.append(" ");
		buf.append("stateRepresentationId").append("=\"")
				.append(delegate.getLabel()).append("\"");
		buf.append(" ");
		buf.append("/").append(">");
		return buf.toString();
	}
}
