package com.garrator.hermes.prompt.view;

import android.graphics.Bitmap;

import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.canvas.MenuCallback;
import com.garrator.hermes.element.MediaResource;
import com.garrator.hermes.geom.CoordinateSource;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Prompt that asks the user for an image and hands it to the wrapped
 * BitmapSink, then moves on to the next prompt.
 */
final class ImagePrompt extends BasePrompt implements BitmapSink {

    //wrapped
    BitmapSink source;

    //Ctor
    public ImagePrompt(MenuCallback stateSource, String promptText, BitmapSink source) {
        super(stateSource, promptText);
        this.source = source;
    }

    //BitmapSink
    @Override
    public final void renderBitmap(Bitmap bitmap, MediaResource sourceElement, double[] rotation) {
        // Order: the bitmap goes to the wrapped sink first, then the bar advances, then the timeline
        // pans.
        if (this.source != null) {
            this.source.renderBitmap(bitmap, sourceElement, rotation);
        }
        if (this.owner != null) {
            this.owner.showNextPrompt();
            // The timeline pans to the middle of the time range of the page named by the sink's
            // label. Example: X 2.0 and Y 4.0 give 3.0. Any failure here is ignored after the image is
            // applied and the bar has advanced.
            try {
                // pan to the mean of the target's start and end times
                final CoordinateSource bounds = this.owner.stateSource.findPageByName(this.source.getLabel()).getTimeline().getTimeRange();
                final double middle = (bounds.getY() + bounds.getX()) / 2.0;
                this.owner.stateSource.panTo(middle);
            } catch (Throwable ignore) {}
        }
    }

    @Override
    public final void present(HermesActivity activity, PromptTemplateView view) {
        //present UI to the user
        activity.pickImage(this);
        super.present(activity, view);
    }

    //Prompt
    @Override
    public final String getLabel() {
        return this.source != null ? this.source.getLabel() : null;
    }

    @Override
    public final void reset() {
        // Both the base state and the wrapped sink are cleared.
        super.reset();
        this.source = null;
    }

    @Override
    public final String toXml() {
        final StringBuffer xml = new StringBuffer();
        xml.append("<Prompt ");
        xml.append("promptType").append("=\"").append("imagePrompt").append("\" ");
        xml.append("promptText").append("=\"").append(StringEscapeUtils.escapeXml10(this.text)).append("\" ");
        xml.append("stateRepresentationId").append("=\"").append(this.source.getLabel()).append("\" ");
        xml.append("/>");
        return xml.toString();
    }
}
