/*
 * Declares what the card code relies on from every element: listener registration, hiding,
 * release, editing, timeline and script access, XML output, upload, and per-media targets for
 * video, audio, image and text. Callers such as TransformableSelectionCheck and AddImageButton
 * work through this type rather than the concrete element classes.
 */
package com.garrator.hermes.element;

import android.view.View;

import com.garrator.hermes.canvas.CenterChangeListener;
import com.garrator.hermes.prompt.view.BitmapSink;
import com.garrator.hermes.prompt.view.BitmapSource;
import com.garrator.hermes.prompt.view.ElementHandler;
import com.garrator.hermes.export.ScriptWriter;
import com.garrator.hermes.prompt.view.TimelineView;
import com.garrator.hermes.prompt.view.TextEditorHost;
import com.garrator.hermes.rules.Rule;
import com.garrator.hermes.transfer.TransferSource;
import com.garrator.hermes.transfer.Uploader;

/**
 * Interface representing API supported by an element on the card.
 */
public interface Element {

    /**
     * These values are the SourceLocation constant names. Sources write them as sourceType in
     * their markup, so renaming an enum constant changes what gets written.
     */
    String TYPE_INTERNAL_APPLICATION_RESOURCE = SourceLocation.INTERNAL_APPLICATION_RESOURCE.name();
    /**
     * Because each constant is an enum name, it is exactly the string SourceLocation.valueOf
     * accepts when MediaEntryBase.fromAttributes reads sourceType.
     */
    String TYPE_INTERNAL_APPLICATION_ASSET = SourceLocation.INTERNAL_APPLICATION_ASSET.name();
    String TYPE_DEVICE_LOCAL_URI = SourceLocation.DEVICE_LOCAL_URI.name();
    String TYPE_PLAIN_HTTP = SourceLocation.PLAIN_HTTP.name();
    String TYPE_DROP_BOX_SHARED = SourceLocation.DROP_BOX_SHARED.name();

    boolean addListener(ChangeListener listener);

    boolean isHiddenInStrip();

    void release();

    boolean isReleased();

    void edit();

    Timeline getTimeline();

    TimelineView getTimelineView();

    /**
     * TransformableSelectionCheck shows its view only while the selected element answers true
     * here.
     */
    boolean isTransformable();

    void setHidden(boolean hidden);

    Rule getRule();

    boolean upload(Uploader uploader, TransferSource source);

    boolean removeListener(ChangeListener listener);

    String toXml();

    View getView();

    ScriptWriter getScriptWriter();

    CenterChangeListener getController();

    int getLabelId();

    BitmapSource getVideoTarget();

    ElementHandler getAudioTarget();

    String getLabel();

    String getLocalPath();

    BitmapSink getImageTarget();

    TextEditorHost getTextTarget();

}
