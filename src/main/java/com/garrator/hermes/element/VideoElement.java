/*
 * Shows a media resource on the canvas as a bitmap thumbnail and handles its picking, export,
 * upload and saving. A root owns the bitmap, its scale and the media registry. Children made by
 * getLinkedElements share the parent's bitmap and sizes and draw it in grayscale at their own
 * named timeline points. renderBitmap takes a newly picked bitmap and rescales the timeline by the
 * change in diagonal. For a video with a device-local URI, it also stretches the control points
 * over the video's duration. getRule, getScriptWriter and toXml turn the timeline and media into
 * exported forms, and upload starts one UploadTask thread per source that has a local file.
 */
package com.garrator.hermes.element;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import com.garrator.hermes.ColorIds;
import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.XmlSerializable;
import com.garrator.hermes.StringIds;
import com.garrator.hermes.export.ScriptWriter;
import com.garrator.hermes.rules.MediaPart;
import com.garrator.hermes.rules.Rule;
import com.garrator.hermes.rules.ViewFitter;
import com.garrator.hermes.thumbnail.MediaSourceRetriever;
import com.garrator.hermes.canvas.CenterChangeListener;
import com.garrator.hermes.prompt.view.BitmapSink;
import com.garrator.hermes.prompt.view.BitmapSource;
import com.garrator.hermes.prompt.view.ElementHandler;
import com.garrator.hermes.prompt.view.TextEditorHost;
import com.garrator.hermes.transfer.TransferSource;
import com.garrator.hermes.transfer.Uploader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class VideoElement extends BaseElement implements XmlSerializable, BitmapSource {
    /**
     * The root's thumbnail; children read the parent's through getBitmap. It is recycled and
     * replaced in renderBitmap and recycled in release.
     */
    Bitmap bitmap = null;

    /**
     * Only release touches this map here, recycling and removing its bitmaps.
     */
    HashMap bitmapCache = new HashMap ();
    /**
     * Media resources; every lookup in this class uses the same key.
     */
    MediaResourceRegistry registry = new MediaResourceRegistry ();
    /**
     * Factor from bitmap pixels to content size, filled by the thumbnail loaders through a
     * one-element array.
     */
    double scale = 1.0;

    /**
     * Reused by renderBitmap to read a video's duration.
     */
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public VideoElement(final Context ctx, final int cls, final Timeline model, final MediaResource r) {
        super(ctx, cls, model);
        this.registry.addResource(r);
        // The loader writes its scale into o; if it leaves the array alone, the scale stays 1.0. A
        // placeholder bitmap is used when no thumbnail loads.
        double[] o = new double[1];
        o[0]=1.0;
        final Bitmap b = MediaSourceRetriever.loadThumbnail(ctx, r, o);
        if (b != null)
            bitmap = b;
        else {
            bitmap = MediaSourceRetriever.loadPlaceholderBitmap(ctx, r, o);
        }
        this.scale = o[0];
    }

    public static VideoElement create(final String uniqueId, final Context ctx) {
        // Returns null for a null id or for a descriptor whose type is not "video"; ctx must be a
        // HermesActivity.
        if (uniqueId != null) {
            final ElementDescriptor d = new ElementDescriptor((HermesActivity)ctx, uniqueId);
            final String t = d.elementType;
            if (t != null && "video".equals(t)) {
                VideoElement gp = new VideoElement(ctx, d.color, d.model, d.getFirstMedia());
                gp.uniqueId = d.stateRepresentationId;
                return gp;
            }
        }
        return null;
    }

    private Bitmap getBitmap() {
        // A child uses the parent's bitmap when there is one, otherwise its own field, which
        // nothing here sets for a child.
        if (isChild()) {
            VideoElement vp = (VideoElement) parent;
            final Bitmap b = vp.bitmap;
            if (b != null)
                return b;
        }
        return bitmap;
    }

    @Override
    public final Element getElement() {
        return this;
    }

    @Override
    public final void renderBitmap(Bitmap bitmap, MediaResource r, double[] opts) {
        // The diagonals before and after the swap give the factor for the timeline: 500 before and
        // 1000 after gives scaleBy(0.5).
        double diagBefore = 0.0;
        if (!isChild())
            diagBefore = this.getDiagonal();
        if (bitmap != null) {
            // Only a root swaps bitmaps, and it recycles the old one to free its memory.
            if (bitmap != this.bitmap)
                if (!isChild()) {
                    Bitmap recycle = this.bitmap;
                    if (recycle != null)
                        recycle.recycle();
                    this.bitmap = bitmap;
                    if (opts != null)
                        scale = opts[0];
                    else
                        scale = 1.0;
                }
        }
        if (!isChild()) {
            double diagAfter = getDiagonal();
            double diff = diagBefore / diagAfter;
            getTimeline().scaleBy(diff);
        }
        Uri videoUri = null;

        final Context ctx = getContext();
        // Continues only for a VIDEO resource that has a device-local URI; the first such URI is
        // used.
        if (r != null && r.getType() == ResourceType.VIDEO) {
            final List us = r.getSources(SourceLocation.DEVICE_LOCAL_URI);
            final Iterator itUs = us.iterator();
            if (itUs.hasNext()) {
                videoUri = ((DeviceLocalUriSource) itUs.next()).getLocalUri();
            }
        }

        if (videoUri != null) {
            double duration = 10.0; /* fallback in case the duration cannot be determined */
            retriever.setDataSource(getContext(), videoUri);
            String dur = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                /* duration is in milliseconds */
                duration = ((double) Integer.parseInt(dur)) / ((double) 1000);
            }
            catch (final Throwable throwable) {
                HermesActivity activ = ((HermesActivity)getContext());
                activ.showToast("Could not determine video duration!");
            }

            final ControlPoint[] local_points = (this.getTimeline().getControlPoints());
            // Needs at least two control points. The first and last points are moved so that their
            // span equals the duration, centred on the old span, and inner points keep their
            // relative place. With points at 2, 4 and 6 and a 10-second video, the range -1..9 is
            // shifted to 0..10 with pace 2.5, so the points become 0, 5 and 10.
            if (local_points != null && local_points.length >= 2) {
                ArrayList<ControlPoint> points = new ArrayList<ControlPoint>();
                ControlPoint first = local_points[0];
                if (first == null)
                    return;
                double firstTime = first.time;
                ControlPoint last = local_points[local_points.length-1];
                if (last == null)
                    return;
                double lastTime = last.time;

                double l = lastTime - firstTime;
                final double paceChange = duration / l;
                double center = (lastTime + firstTime) / 2.0;
                double newMin = center - duration / 2.0;
                double newMax = center + duration / 2.0;
                // A range that starts before zero is shifted right to start at zero, keeping its
                // length.
                if (newMin < 0) {
                    newMax -= newMin;
                    newMin = 0;
                }
                int i = 0, l2 = local_points.length;

                for (ControlPoint ocp: local_points) {
                    ControlPoint cp = ocp.copy();
                    if (i == 0) {
                        cp.time = newMin;
                        cp.timeModifiable = true;
                        cp.forceTimeSliding = true;
                    } else if (i == l2-1) {
                        cp.time = newMax;
                        cp.timeModifiable = true;
                        cp.forceTimeSliding = false;

                    } else {
                        double ct = ocp.time;
                        double steps = ct - firstTime;
                        cp.time = (newMin + steps * paceChange);
                    }
                    i++;

                    points.add(cp);
                }
                // The copies go to both the timeline and its view before listeners are notified.
                this.getTimeline().onItemsLoaded(points);
                this.getTimelineView().onItemsLoaded(points);
                this.notifyListeners();
                HermesActivity activ = ((HermesActivity)getContext());
                activ.undoEdit();
                // Only in this branch is the registry reset to hold just the new resource, before
                // the activity is updated and the state saved.
                this.registry.clear();
                this.registry.addResource(r);
                notifyActivity();
                activ.saveCurrent(true);
            }
        }
    }

    @Override
    final void drawContent(final Canvas c, final Matrix m, final Paint p) {
        final ColorFilter pf = p.getColorFilter();
        // Children are drawn with saturation 0. The earlier filter is restored after the bitmap,
        // so the border drawn later in BaseElement.draw keeps its colour.
        if (isGrayscale()) {
            final ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            p.setColorFilter(new ColorMatrixColorFilter(cm));
        }

        final Bitmap b = getBitmap();
        if (b != null)
            c.drawBitmap(b, m, p);
        if (isGrayscale())
            p.setColorFilter(pf);
        // When called from draw(), outline was set just before this call.
        if (outlined) {
            p.setStyle(Paint.Style.STROKE);
            final Context ctx = getContext();
            final Resources res = ctx.getResources();
            p.setColor(res.getColor(ColorIds.HIGHLIGHT));
            p.setAntiAlias(true);
            p.setStrokeWidth(4.0f);
            c.drawPath(outline, p);
        }
    }

    @Override
    public final boolean upload(final Uploader u, final TransferSource t) {
        final MediaResource r = registry.findResource("");
        final String[] srcs = r.getSourceNames();
        boolean noSources = true;
        for (String src: srcs) {
            if (u != null && !isChild()) {
                final Context ctx = getContext();
                final MediaResource res = registry.findResource("");
                final String fileName = MediaSourceRetriever.resolveLocalPath(ctx, res, src);
                if (fileName != null) {
                    UploadTask rn = new UploadTask(this, u, fileName, t, src);
                    Thread th = new Thread(rn);
                    th.start();
                }
            }
            noSources = false;
        }
        return noSources;
    }

    @Override
    public final void edit() {
        HermesActivity ctx = (HermesActivity) getContext();
        ctx.pickVideo(this);
    }

    @Override
    public final void release() {
        // Only a root recycles, because children share the root's bitmap. The keys are copied to
        // an array first so that entries can be removed during the loop.
        if (!isChild()) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            if (bitmapCache != null)
                for (String k : (String[]) bitmapCache.keySet().toArray(new String[0])) {
                    Bitmap b = (Bitmap) bitmapCache.get(k);
                    if (b != null) {
                        b.recycle();
                        bitmapCache.remove(k);
                    }
                }
        }
    }

    @Override
    public final Rule getRule() {
        int cw = getBitmap().getWidth();
        int ch = getBitmap().getHeight();
        Timeline t = getTimeline();
        if (t != null) {
            t = t.copyTimeline();
            t.scaleBy(getScale());
            HermesActivity activ = ((HermesActivity)getContext());
            final Rect bounds = activ.getCanvasBounds();
            int _cw = activ.getCanvasWidth();
            int _ch = activ.getCanvasHeight();

            t.moveBy(-bounds.left, -bounds.top);
            ViewFitter.applyViewFit(_cw, _ch, bounds, cw, ch, t);
        }
        boolean shouldLoad = true;
        String m = getLocalPath();
        // With no local media file, the bitmap is saved as a PNG and MediaPart is told not to load
        // it; with no bitmap, null is returned.
        if (m == null) {
            int key = MediaSourceRetriever.firstResourceId(registry.findResource(""));
            final Bitmap b = bitmap;
            if (b == null) {
                return null;
            }
            // Named after the resource's first id in a cache folder under Downloads, the same path
            // UploadTask writes to.
            m = "resource_id_" + key + ".png";
            shouldLoad = false;

            final File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            final File dir = new File(root, "VideoPostcardPublicCache");
            File out = new File(dir, m);
            try {
                dir.mkdirs();
                final FileOutputStream s = new FileOutputStream(out);
                b.compress(Bitmap.CompressFormat.PNG, 100, s);
                s.close();
                m = out.getAbsolutePath();
            } catch (final FileNotFoundException fe) {
                fe.printStackTrace();
            } catch (final IOException ie) {
                ie.printStackTrace();
            }
        }

        return new MediaPart(t, shouldLoad, m, cw, ch);
    }

    @Override
    public final ScriptWriter getScriptWriter() {
        String webmUrl = null;
        String mp4Url = null;
        String oggUrl = null;
        Timeline t = getTimeline();
        if (t != null) {
            t = t.copyTimeline();
        }
        HermesActivity activ = ((HermesActivity)getContext());
        final Rect bounds = activ.getCanvasBounds();
        if (t != null)
            t.moveBy(-bounds.left, -bounds.top);
        MediaResource r = registry.findResource("");
        if (r != null) {
            List<MediaEntry> srcs = r.getSources(SourceLocation.PLAIN_HTTP);
            for (MediaEntry src: srcs) {
                try {
                    String url = ((WebSource) src).getUrl();
                    if (url != null) {
                        String ext = url.trim().toLowerCase();
                        if ((ext.endsWith("mp4") || ext.endsWith("mpeg") || ext.endsWith("mpeg4") || ext.endsWith("mpg")) && mp4Url == null)
                            mp4Url = url;
                        if (ext.endsWith("webm") && webmUrl == null)
                            webmUrl = url;
                        if ((ext.endsWith("ogg") || ext.endsWith("ogv")) && oggUrl == null)
                            oggUrl = url;
                    }
                } catch (Exception e) {}
            }
        }
        return new com.garrator.hermes.export.VideoElementWriter(t, mp4Url, webmUrl, oggUrl);
    }

    @Override
    public final String toXml() {
        final StringBuffer name = new StringBuffer();
        name.append(ElementXml.elementTag("video", getLabel(), getElementType(), true));
        name.append(registry.toXml());
        name.append(getTimeline().toXml());
        name.append("</Element>");
        return name.toString();
    }

    @Override
    public final String getLocalPath() {
        final MediaResource r = registry.findResource("");
        if (r != null) {
            String[] keys = {
                "mp4",
                "mpeg",
                "mpeg4"
            };
            for (String key: keys) {
                final String fileName = MediaSourceRetriever.resolveLocalPath(getContext(), registry.findResource(""), key);
                if (fileName != null) {
                    return fileName;
                }
            }
            for (String key: r.getSourceNames()) {
                final String fileName = MediaSourceRetriever.resolveLocalPath(getContext(), registry.findResource(""), key);
                if (fileName != null) {
                    return fileName;
                }
            }
        }
        return null;
    }

    @Override
    public final CenterChangeListener getController() {
        return this;
    }

    @Override
    public final BitmapSink getImageTarget() {
        return null;
    }

    @Override
    public final BitmapSource getVideoTarget() {
        return this;
    }

    @Override
    public final ElementHandler getAudioTarget() {
        return null;
    }

    @Override
    public final TextEditorHost getTextTarget() {
        return null;
    }

    @Override
    public final int getLabelId() {
        return StringIds.VIDEO;
    }

    @Override
    public final TransformableElement[] getLinkedElements() {
        String[] keys = getTimeline().getNames();
        ArrayList els = new ArrayList ();
        for (String key: keys) {
            VideoElement el = new VideoElement(this, key);
            els.add(el);
        }
        return (TransformableElement[]) els.toArray(new TransformableElement[0]);
    }

    @Override
    final double getContentHeight() {
        // A child defers to its parent only after checking getBitmap, so a child whose parent has
        // no bitmap reports 0. A 640x360 bitmap at scale 0.5 gives content 320x180.
        if (getBitmap() != null) {
            return isChild() ? parent.getContentHeight()
                             : getBitmap().getHeight() * scale;
        } else
            return 0.0;
    }

    @Override
    final double getContentWidth() {
        if (getBitmap() != null)
            return isChild() ? parent.getContentWidth()
                             : getBitmap().getWidth() * scale;
        else
            return 0.0;
    }

    @Override
    public final double getScale() {
        return isChild() ? parent.getScale() : scale;
    }

    /**
     * Used only by getLinkedElements.
     */
    private VideoElement(VideoElement pr, String key) {
        super(pr, key);
    }
}
