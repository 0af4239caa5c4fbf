/*
 * Asks the user for a video for the element its delegate names. present opens the activity's video
 * picker with this prompt as the receiver, and a rendered frame is passed to the delegate before
 * the owning template moves to its next prompt. toXml writes the prompt as a Prompt element with
 * the attributes TemplateSpecHandler reads back.
 */
package com.garrator.hermes.prompt.view;

import android.graphics.Bitmap;

import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.canvas.MenuCallback;
import com.garrator.hermes.element.Element;
import com.garrator.hermes.element.MediaResource;

import org.apache.commons.lang3.StringEscapeUtils;

final class VideoPrompt extends BasePrompt implements BitmapSource {
	BitmapSource delegate;

	public VideoPrompt(MenuCallback state, String text,
			BitmapSource delegate) {
		super(state, text);
		this.delegate = delegate;
	}

	@Override
	public final Element getElement() {
		return delegate != null ? delegate.getElement() : null;
	}

	@Override
	public final void renderBitmap(Bitmap stopFrame, MediaResource mediaSrc,
			double[] pagePosition) {
		// The owner still advances when there is no delegate to take the frame.
		if (delegate != null) {
			delegate.renderBitmap(stopFrame, mediaSrc, pagePosition);
		}
		if (owner != null) {
			owner.showNextPrompt();
		}
	}

	@Override
	public final void present(HermesActivity container,
			PromptTemplateView template) {
		// The picker opens before the base presentation runs, the reverse of TextPrompt's order.
		container.pickVideo(this);
		super.present(container, template);
	}

	@Override
	public final String getLabel() {
		return delegate != null ? delegate.getLabel() : null;
	}

	@Override
	public final void reset() {
		// The delegate is cleared before super.reset runs. After this, getLabel returns null, a
		// late render is dropped, and toXml needs a new delegate.
		delegate = null;
		super.reset();
	}

	@Override
	public final String toXml() {
		StringBuffer buf = new StringBuffer();
		buf.append("<").append("Prompt");
		buf.append(" ");
		buf.append("promptType").append("=\"").append("videoPrompt")
				.append("\"");
		buf.append(" ");
		// Escaping keeps the attribute well-formed, e.g. a quote becomes &quot;.
		buf.append("promptText").append("=\"").append(StringEscapeUtils.escapeXml10(this.text)).append("\"");
		buf.append(" ");
		// TemplateSpecHandler reads this back into the third slot of the prompt's row.
		buf.append("stateRepresentationId").append("=\"")
				.append(delegate.getLabel()).append("\"");
		buf.append(" ");
		buf.append("/").append(">");
		return buf.toString();
	}
}
