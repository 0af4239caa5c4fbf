/*
 * Handles an audio item on the editing timeline, keeping its media in a MediaResourceRegistry
 * where the resource with the empty name is the main audio. create rebuilds an element from an
 * ElementDescriptor. applyElement swaps in new media, reads its duration with
 * MediaMetadataRetriever, refits the timeline's control points to that length and saves. getRule,
 * getLocalPath, upload and getScriptWriter read the unnamed resource to make a playback rule, a
 * local file path, background uploads, or an export writer with mp3, webm and ogg URLs. toXml
 * writes the whole registry and the timeline.
 */
package com.garrator.hermes.element;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.StringIds;
import com.garrator.hermes.transfer.TransferSource;
import com.garrator.hermes.transfer.Uploader;
import com.garrator.hermes.export.AudioElementWriter;
import com.garrator.hermes.export.ScriptWriter;
import com.garrator.hermes.prompt.view.BitmapSink;
import com.garrator.hermes.prompt.view.BitmapSource;
import com.garrator.hermes.prompt.view.ElementHandler;
import com.garrator.hermes.prompt.view.TextEditorHost;
import com.garrator.hermes.rules.MediaAction;
import com.garrator.hermes.rules.Rule;
import com.garrator.hermes.thumbnail.MediaSourceRetriever;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own ElementHandler and exposes only the audio target; the image, video and text
 * targets return null.
 */
public final class AudioElement extends BitmapElementView implements ElementHandler {
    /**
     * Reused by each applyElement call to read the duration of the newly chosen file.
     */
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    /**
     * Holds the element's media; lookups here use the empty name for the main audio resource.
     */
    MediaResourceRegistry sources = new MediaResourceRegistry();

    /**
     * The shown bitmap is the bundled audio drawable, not taken from the media; the given media
     * becomes the registry's first resource.
     */
    public AudioElement(Context context, int color, Timeline model, MediaResource media) {
        super(context, color, model, BitmapFactory.decodeResource(context.getResources(), DrawableIds.audio));
        sources.addResource(media);
    }

    public static AudioElement create(String name, Context context) {
        ElementDescriptor config;
        AudioElement audio = null;
        // Returns null unless the name is non-null and the descriptor loaded for it reports type
        // "audio"; the context must be an Activity because of the cast.
        if (name != null && (config = new ElementDescriptor((Activity) context, name)).elementType != null && "audio".equals(config.elementType)) {
            int color = config.color;
            Timeline timeline = config.model;
            MediaResource media = config.getFirstMedia();
            audio = new AudioElement(context, color, timeline, media);
            // Copies the descriptor's state id onto the new element.
            audio.uniqueId = config.stateRepresentationId;
        }
        return audio;
    }

    @Override
    public final Element getElement() {
        return this;
    }

    @Override
    public final int getLabelId() {
        return StringIds.audio;
    }

    @Override
    public final BitmapSink getImageTarget() {
        return null;
    }

    @Override
    public final BitmapSource getVideoTarget() {
        return null;
    }

    @Override
    public final ElementHandler getAudioTarget() {
        return this;
    }

    @Override
    public final TextEditorHost getTextTarget() {
        return null;
    }

    @Override
    public final void applyElement(MediaResource e) {
        // Replaces all earlier media, so afterwards the registry holds only the given resource.
        this.sources.clear();
        this.sources.addResource(e);
        getContext();
        // first device-local URI of the unnamed audio resource
        Uri audioUri = null;
        MediaResourceRegistry registry = this.sources;
        if (registry != null) {
            // Takes the first AUDIO resource with an empty name (null counts as empty) that has a
            // device-local URI source; audioUri stays null if none qualifies.
            for (MediaResource resource : (List<MediaResource>) registry.getResources()) {
                String resourceName = resource.getName();
                if (resourceName == null) {
                    resourceName = "";
                }
                if (resourceName.equals("") && resource.getType() == ResourceType.AUDIO) {
                    Iterator it = resource.getSources(SourceLocation.DEVICE_LOCAL_URI).iterator();
                    if (it.hasNext()) {
                        audioUri = ((DeviceLocalUriSource) it.next()).getLocalUri();
                        break;
                    }
                }
            }
        }
        this.retriever.setDataSource(getContext(), audioUri);
        // The duration's value is a string of milliseconds, or null.
        String duration_s = this.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Falls back to 10 seconds when the metadata is missing or not numeric; parsing null
        // throws, so the toast shows then too. Example: "215000" gives 215.0 seconds.
        double duration = 10.0d;
        try {
            duration = ((double) Integer.parseInt(duration_s)) / ((double) 1000);
        } catch (Exception e2) {
            ((HermesActivity) getContext()).showToast("Could not determine audio duration!");
        }
        ControlPoint[] points = getTimeline().getControlPoints();
        // Timelines with fewer than two control points are left as they are, and nothing is saved.
        if (points != null && points.length >= 2) {
            ArrayList<ControlPoint> newPoints = new ArrayList<>();
            ControlPoint firstPoint = points[0];
            if (firstPoint != null) {
                double firstTime = firstPoint.time;
                ControlPoint lastPoint = points[points.length - 1];
                if (lastPoint != null) {
                    double lastTime = lastPoint.time;
                    // Maps the old span onto the new duration around its centre. Example: first 2,
                    // last 6, duration 8 gives scale 2, centre 4 and a window from 0 to 8.
                    double scaleFactor = duration / (lastTime - firstTime);
                    double clipCenter = (firstTime + lastTime) / 2.0d;
                    double clipStart = clipCenter - (duration / 2.0d);
                    double clipEnd = clipCenter + (duration / 2.0d);
                    // A window that would start before zero is pushed right while keeping its
                    // length: first 1, last 3, duration 8 gives -2 to 6, then 0 to 8.
                    if (clipStart < 0.0d) {
                        clipEnd -= clipStart;
                        clipStart = 0.0d;
                    }
                    int index = 0;
                    // Works on copies so the old points stay unchanged; both ends take the window
                    // edges and become movable, only the first being forced to slide, while inner
                    // points keep their relative spacing.
                    for (ControlPoint point : points) {
                        ControlPoint newPoint = point.copy();
                        if (index == 0) {
                            newPoint.time = clipStart;
                            newPoint.timeModifiable = true;
                            newPoint.forceTimeSliding = true;
                        } else if (index == points.length - 1) {
                            newPoint.time = clipEnd;
                            newPoint.timeModifiable = true;
                            newPoint.forceTimeSliding = false;
                        } else {
                            // Uses clipStart after any shift, so inner points move with the
                            // window: with scale 2, first time 2 and clipStart 0, an old time of 3
                            // becomes 2.
                            newPoint.time = ((point.time - firstTime) * scaleFactor) + clipStart;
                        }
                        index++;
                        newPoints.add(newPoint);
                    }
                    // The model and its view both get the new points before listeners are
                    // notified, onClicked runs and the activity saves.
                    getTimeline().onItemsLoaded(newPoints);
                    getTimelineView().onItemsLoaded(newPoints);
                    notifyListeners();
                    onClicked();
                    ((HermesActivity) getContext()).saveCurrent(true);
                }
            }
        }
    }

    @Override
    public final boolean upload(Uploader transfer, TransferSource transferSource) {
        boolean done = true;
        // Starts one upload thread per source name of the unnamed resource whose local path
        // resolves; returns true only when that resource lists no source names, so false means
        // uploads may still be running. A null Uploader starts nothing but still yields false.
        for (String key : this.sources.findResource("").getSourceNames()) {
            if (transfer != null) {
                String audio = MediaSourceRetriever.resolveLocalPath(getContext(), this.sources.findResource(""), key);
                if (audio != null) {
                    new Thread(new AudioUploadRunnable(this, transfer, audio, transferSource, key)).start();
                }
            }
            done = false;
        }
        return done;
    }

    @Override
    public final void edit() {
        ((HermesActivity) getContext()).pickAudio(this);
    }

    @Override
    public final void release() {
        // Recycles the drawable bitmap and clears the field, so a second call does nothing.
        if (this.image != null) {
            this.image.recycle();
            this.image = null;
        }
    }

    @Override
    public final Rule getRule() {
        Timeline tl = getTimeline();
        if (tl != null) {
            // The rule gets a copy, so later edits to this element's timeline don't change it.
            tl = tl.copyTimeline();
        }
        // Prefers the source named mp3, then the first other source name that resolves to a local
        // path; if none resolves, no rule is made.
        String lookFor = "mp3";
        String audio_s = MediaSourceRetriever.resolveLocalPath(getContext(), this.sources.findResource(""), lookFor);
        if (audio_s == null) {
            MediaResource r = this.sources.findResource("");
            if (r != null) {
                String[] some = r.getSourceNames();
                for (String look : some) {
                    audio_s = MediaSourceRetriever.resolveLocalPath(getContext(), r, look);
                    if (audio_s != null) {
                        break;
                    }
                }
            }
        }
        if (audio_s == null) {
            return null;
        }
        MediaAction a = new MediaAction(tl, audio_s);
        return a;
    }

    @Override
    public final ScriptWriter getScriptWriter() {
        Timeline tl = getTimeline();
        String mp3_s = null;
        String ogg_s = null;
        MediaResource res = this.sources.findResource("");
        String webm_s = null;
        if (res != null) {
            // Scans the plain-HTTP entries in order and keeps the first URL ending in mp3, in webm
            // and in ogg, compared after trimming and lowercasing; an entry that fails the
            // WebSource cast is skipped by the empty catch.
            List<MediaEntry> web = res.getSources(SourceLocation.PLAIN_HTTP);
            for (MediaEntry e : web) {
                try {
                    String audio = ((WebSource) e).getUrl();
                    if (audio != null) {
                        String audio2 = audio.trim().toLowerCase();
                        if (audio2.endsWith("mp3") && mp3_s == null) {
                            mp3_s = audio;
                        }
                        if (audio2.endsWith("webm") && webm_s == null) {
                            webm_s = audio;
                        }
                        // These branches leave ogg_s unchanged unless this URL ends in ogg and
                        // none was found yet, in which case the assignment below stores it.
                        if (!audio2.endsWith("ogg") || ogg_s != null) {
                            audio = ogg_s;
                        }
                    } else {
                        audio = ogg_s;
                    }
                    ogg_s = audio;
                } catch (Exception e2) {
                }
            }
        }
        AudioElementWriter writer = new AudioElementWriter(tl, mp3_s, webm_s, ogg_s);
        return writer;
    }

    @Override
    public final String toXml() {
        // Puts the registry XML and then the timeline XML inside an audio element tag, then closes
        // it.
        return new StringBuffer().append(ElementXml.elementTag("audio", getLabel(), getElementType(), true)).append(this.sources.toXml()).append(getTimeline().toXml()).append("</Element>").toString();
    }

    @Override
    public final String getLocalPath() {
        String audio_s = null;
        // Returns null when there is no unnamed resource; otherwise the mp3 source's path if it
        // resolves, else the first other source name that does.
        MediaResource a = this.sources.findResource("");
        if (a != null) {
            String lookFor = "mp3";
            String audio = MediaSourceRetriever.resolveLocalPath(getContext(), this.sources.findResource(""), lookFor);
            audio_s = audio;
            if (audio_s == null) {
                for (String some : a.getSourceNames()) {
                    audio = MediaSourceRetriever.resolveLocalPath(getContext(), this.sources.findResource(""), some);
                    if (audio != null) {
                        return audio;
                    }
                }
            }
        }
        return audio_s;
    }
}
