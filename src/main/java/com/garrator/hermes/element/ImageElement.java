/*
 * An image element on the editing canvas that holds one bitmap, a pixel scale and a registry of
 * media resources, and draws, exports, uploads and serializes that image. Children made by
 * getLinkedElements get no bitmap of their own, so drawing, content size and scale walk parent
 * links up to the root. getRule and getCachePath turn the bitmap into a file path for rendering,
 * writing a PNG into a cache folder under public Downloads when the resource has no local path,
 * and scaleDownToFile shrinks bitmaps that exceed a size cap first. renderBitmap swaps in a newly
 * picked bitmap, rescales the root's timeline to keep its diagonal, and saves the activity state.
 */
package com.garrator.hermes.element;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;

import com.garrator.hermes.ColorIds;
import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.XmlSerializable;
import com.garrator.hermes.StringIds;
import com.garrator.hermes.export.ScriptWriter;
import com.garrator.hermes.prompt.view.BitmapSink;
import com.garrator.hermes.prompt.view.BitmapSource;
import com.garrator.hermes.prompt.view.ElementHandler;
import com.garrator.hermes.prompt.view.TextEditorHost;
import com.garrator.hermes.rules.ImageRule;
import com.garrator.hermes.rules.Rule;
import com.garrator.hermes.rules.ViewFitter;
import com.garrator.hermes.thumbnail.MediaSourceRetriever;
import com.garrator.hermes.transfer.TransferSource;
import com.garrator.hermes.transfer.Uploader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ImageElement extends BaseElement implements XmlSerializable, BitmapSink {
	/**
	 * Every lookup in this class uses the empty key; renderBitmap clears the registry and refills
	 * it with a single resource.
	 */
	MediaResourceRegistry sources = new MediaResourceRegistry();
	/**
	 * Only the root's bitmap is drawn; children built by the private constructor leave this null
	 * and read the root's through getRootBitmap.
	 */
	Bitmap bitmap = null;
	/**
	 * Multiplier from bitmap pixels to content units, taken from the thumbnail loader here and
	 * from the scaler in renderBitmap.
	 */
	double scale = 1;

	public ImageElement(Context context, int color, Timeline timeline, MediaResource resource) {
		super(context, color, timeline);
		sources.addResource(resource);
		// One-element out array: the loader can write the scale it applied into scales[0], which
		// then becomes this element's scale.
		double[] scales = { 1 };
		bitmap = MediaSourceRetriever.loadThumbnail(context, resource, scales);
		// Falls back to a placeholder when no thumbnail loads; bitmap can still end up null, which
		// drawing and the size methods treat as empty content.
		if (bitmap == null)
			bitmap = MediaSourceRetriever.loadPlaceholderBitmap(context, resource, scales);
		scale = scales[0];
		rotation = 0;
	}

	/**
	 * Builds a linked child for one named timeline with no bitmap and an empty source registry, so
	 * it depends on its parent for drawing, size and scale.
	 */
	private ImageElement(ImageElement parent, String timelineName) {
		super(parent, timelineName);
	}

	/**
	 * Returns the resource's resolved local path if there is one, else writes the bitmap as a
	 * full-quality PNG named after the first resource id and returns that file's path. The result
	 * is null when nothing resolves and there is no bitmap, or when the write throws.
	 */
	private String getCachePath() {
		String ret = null;
		String resolve = MediaSourceRetriever.resolveLocalPath(getContext(), sources.findResource(""), null);
		if (resolve != null)
			ret = resolve;
		else if (bitmap != null) {
			String path = "resource_id_" + MediaSourceRetriever.firstResourceId(sources.findResource(""))
					+ ".png";
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			File dir2 = new File(dir, "VideoPostcardPublicCache");
			File file = new File(dir2, path);
			try {
				dir2.mkdirs();
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				ret = file.getAbsolutePath();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
		return ret;
	}

	/**
	 * Returns null for null XML or any element type other than "image". The context must be an
	 * Activity for the descriptor cast to succeed, and the descriptor's state id is copied so the
	 * rebuilt element keeps its identity.
	 */
	public static ImageElement create(String xml, Context context) {
		if (xml == null)
			return null;
		ElementDescriptor desc = new ElementDescriptor((Activity) context, xml);
		if (desc.elementType == null || !"image".equals(desc.elementType))
			return null;
		final int color = desc.color;
		final Timeline model = desc.model;

		ImageElement element = null;

		MediaResource resource = desc.getFirstMedia();
		element = new ImageElement(context, color, model, resource);
		element.uniqueId = desc.stateRepresentationId; // Save the unique id.

		return element;
	}

	/**
	 * Draws bitmap into a new ARGB bitmap whose longer side is maxSize, keeping the aspect ratio,
	 * saves it as a PNG named from the label and returns the path. scaler[0] and size receive the
	 * reduction and output size; when the bitmap already fits or an argument is missing, neither
	 * is touched and null is returned.
	 */
	private String scaleDownToFile(Bitmap bitmap, int maxSize, double[] scaler, int[] size) {
		String ret = null;
		// For a 2232x1200 input and a maxSize of 1024:
		// scaler[0] = 2232 / 1024 (input width / output width)
		// size[0] = 1024 (maxSize)
		// size[1] = 1024 * 1200 / 2232 (maxSize * input height / input width)
		if (bitmap == null || scaler == null || scaler.length == 0 || size == null || size.length < 2
				|| bitmap.getWidth() <= maxSize && bitmap.getHeight() <= maxSize) {
			// nothing to do
		} else {
			Bitmap b2 = null;
			try {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				// Square bitmaps take the else branch: 1500x1500 with maxSize 1024 gives scaler
				// 1500/1024 and size 1024x1024.
				if (width > height) {
					scaler[0] = (double) width / (double) maxSize;
					size[0] = maxSize;
					// Long arithmetic keeps maxSize * height from overflowing int before the
					// division truncates the result.
					size[1] = (int) ((long) maxSize * (long) height / (long) width);
					b2 = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
				} else {
					scaler[0] = (double) height / (double) maxSize;
					size[0] = (int) ((long) maxSize * (long) width / (long) height);
					size[1] = maxSize;
					b2 = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
				}

				Canvas canvas = new Canvas(b2);
				Paint paint = new Paint();
				Matrix matrix = new Matrix();
				// Scaling by 1 / scaler maps the input's longer side onto exactly maxSize pixels.
				matrix.postScale(1.0F / (float) scaler[0], 1.0F / (float) scaler[0]);
				canvas.drawBitmap(bitmap, matrix, paint);

				String path = getLabel() + "-scaledDown.png";
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				File dir2 = new File(dir, "VideoPostcardPublicCache");
				File file = new File(dir2, path);
				String saved = null;
				try {
					dir2.mkdirs();
					FileOutputStream fos = new FileOutputStream(file);
					b2.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
					saved = file.getAbsolutePath();
				} catch (Throwable th) {
					// the result stays null if the file can't be written
				}
				// The scaled copy is recycled once saved, since only its file path is handed back.
				b2.recycle();
				ret = saved;
			} catch (Throwable th) {
				if (b2 != null)
					b2.recycle();
			}
		}
		return ret;
	}

	/**
	 * Walks parent links to the root element, whose bitmap every linked child draws.
	 */
	private Bitmap getRootBitmap() {
		ImageElement iter = this;
		while (iter.isChild()) {
			iter = (ImageElement) iter.parent;
		}
		return iter.bitmap;
	}

	@Override
	final void drawContent(Canvas canvas, Matrix matrix, Paint paint) {
		// The paint belongs to the caller, so the previous colour filter is saved and restored
		// after a grayscale draw.
		ColorFilter oldFilter = paint.getColorFilter();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		if (isGrayscale()) {
			final ColorMatrix matrix2 = new ColorMatrix();
			// Saturation 0 turns every colour into its gray equivalent.
			matrix2.setSaturation(0);
			final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix2);
			paint.setColorFilter(filter);
		}
		if (getRootBitmap() != null)
			canvas.drawBitmap(getRootBitmap(), matrix, paint);
		if (isGrayscale())
			paint.setColorFilter(oldFilter);
		// The selection outline is stroked over the image at a width of 4; the stroke style and
		// colour remain set on the paint afterwards.
		if (outlined) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(getContext().getResources().getColor(ColorIds.COLOR_SELECTED));
			paint.setAntiAlias(true);
			paint.setStrokeWidth(4);
			canvas.drawPath(outline, paint);
		}
	}

	@Override
	public final boolean upload(Uploader uploader, TransferSource callback) {
		String[] names = sources.findResource("").getSourceNames();
		boolean found = true;
		for (String key : names) {
			if (uploader != null && !isChild()) {
				String path = MediaSourceRetriever.resolveLocalPath(getContext(), sources.findResource(""), key);
				if (path != null) {
					Thread thread = new Thread(new UploadRunnable(this, uploader, path, callback, key));
					thread.start();
				}
			}
			found = false;
		}
		return found;
	}

	@Override
	public final void edit() {
		// The context must be a HermesActivity; this element is passed as the target of the image
		// picker.
		HermesActivity ha = (HermesActivity) getContext();
		ha.pickImage(this);
	}

	@Override
	public final void release() {
		// After this, drawing skips the image and content width and height both become 0.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public final Rule getRule() {
		Timeline timeline = getTimeline();
		String cache_path = getCachePath();
		int screenWidth = ((HermesActivity) getContext()).getCanvasWidth();
		int screenHeight = ((HermesActivity) getContext()).getCanvasHeight();
		int ALLOWED_MAX_SIZE = 1024;
		// The cap is 1024 by default; a 700x600 canvas gives 512, and a 640x480 canvas passes both
		// checks and ends at 256.
		if (screenWidth < 800 && screenHeight < 800)
			ALLOWED_MAX_SIZE = 512;
		if (screenWidth <= 640 && screenHeight <= 640)
			ALLOWED_MAX_SIZE = 256;
		// now that we know the output screen size, see how much we can scale down the bitmap during render
		// to improve efficiency
		int width = bitmap != null ? bitmap.getWidth() : 0;
		int height = bitmap != null ? bitmap.getHeight() : 0;
		double[] scaler = { 1. }; // stays 1 unless scaleDownToFile scales the bitmap
		int[] outputSize = { width, height }; // starts out equal to the input size; will be
																		// updated in scaleDownToFile if scaling does
																		// occur.
		String temp_path;
		if (bitmap != null && (bitmap.getWidth() > ALLOWED_MAX_SIZE || bitmap.getHeight() > ALLOWED_MAX_SIZE)
				&& (temp_path = scaleDownToFile(bitmap, ALLOWED_MAX_SIZE, scaler, outputSize)) != null) {
			width = outputSize[0];
			height = outputSize[1];
			cache_path = temp_path;
		}
		if (timeline != null) {
			// Scaling a copy leaves the element's own timeline unchanged by rendering.
			timeline = timeline.copyTimeline();
			// Multiplying by scaler makes up for the smaller file: a 2048-wide bitmap written at
			// 1024 gives scaler 2, doubling the timeline scale.
			timeline.scaleBy(getScale() * scaler[0]);

			// fit the output into the canvas
			Rect r = ((HermesActivity) getContext()).getCanvasBounds();
			// Shifts positions so they are measured from the top-left corner of the canvas bounds.
			timeline.moveBy(-r.left, -r.top);
			ViewFitter.applyViewFit(screenWidth, screenHeight, r, outputSize[0], outputSize[1], timeline);
		}
		return new ImageRule(timeline, cache_path, width, height);
	}

	@Override
	public final ScriptWriter getScriptWriter() {

		String png = null, jpg = null, other = null;
		Timeline timeline = getTimeline();
		if (timeline != null)
			timeline = timeline.copyTimeline();
		Rect r = ((HermesActivity) getContext()).getCanvasBounds();
		if (timeline != null)
			timeline.moveBy(-r.left, -r.top);
		MediaResource dsr = sources.findResource("");
		if (dsr != null) {
			for (MediaEntry source : dsr.getSources(SourceLocation.PLAIN_HTTP)) {
				// getUri is compared to extension names here, as ResourceImageSource returns its
				// extension from it.
				String ext = source.getUri();
				if (ext == null)
					ext = "";
				ext = ext.toLowerCase();
				try {
					// A source that is not a WebSource throws a ClassCastException, which is
					// swallowed, so that source is skipped.
					WebSource web = (WebSource) source;
					if (ext.equals("png"))
						png = web.getUrl();
					else if (ext.equals("jpeg") || ext.equals("jpg"))
						jpg = web.getUrl();
					else
						other = web.getUrl();
				} catch (Exception e) {
				}
			}
		}
		// Later assignments win, so png beats jpg, jpg beats other, and the URL is null when no
		// source matched.
		String picked = other;
		if (jpg != null)
			picked = jpg;
		if (png != null)
			picked = png;
		return new com.garrator.hermes.export.ImageElementWriter(timeline, picked);
	}

	@Override
	final double getContentHeight() {
		// A root returns bitmap height times scale, a child its parent's height, and either
		// returns 0 when the root has no bitmap.
		return getRootBitmap() != null ? isChild() ? parent.getContentHeight() : getRootBitmap().getHeight() * scale : 0;
	}

	@Override
	final double getContentWidth() {
		return getRootBitmap() != null ? isChild() ? parent.getContentWidth() : getRootBitmap().getWidth() * scale : 0;
	}

	/**
	 * Return the pixel scaling of the image
	 * 
	 * @return the scaling of the image
	 */
	@Override
	public final double getScale() {
		// Children always report the root's scale through the parent chain.
		return !isChild() ? scale : parent.getScale();
	}

	@Override
	public final BitmapSink getImageTarget() {
		// This element takes new bitmaps itself, while the video, audio and text targets are all
		// null.
		return this;
	}

	@Override
	public final BitmapSource getVideoTarget() {
		return null;
	}

	@Override
	public final ElementHandler getAudioTarget() {
		return null;
	}

	@Override
	public final String getLocalPath() {
		return null;
	}

	@Override
	public final TextEditorHost getTextTarget() {
		return null;
	}

	@Override
	public final int getLabelId() {
		return StringIds.LABEL_IMAGE;
	}

	@Override
	public final String toXml() {
		// Writes an image Element tag from the label and type, then the sources and the timeline,
		// then the closing tag; getTimeline must not return null here.
		StringBuffer xml = new StringBuffer();
		xml.append(ElementXml.elementTag("image", getLabel(), getElementType(), true));
		xml.append(sources.toXml());
		xml.append(getTimeline().toXml());
		xml.append("</Element>");
		return xml.toString();
	}

	/**
	 * Ignores a null bitmap or a resource with no sources. The new bitmap resets scale from
	 * scaler, or to 1 if scaler is null. For a root, scaleBy gets old diagonal / new diagonal,
	 * so a bitmap with twice the diagonal gives 0.5. The sources are then replaced by dsr, and the
	 * state is saved.
	 */
	@Override
	public final void renderBitmap(Bitmap b, MediaResource dsr, double[] scaler) {
		// dsr must be non-null, since its source list is read before any other check.
		if (b == null || dsr.getSourceList().size() == 0)
			return;

		double oldDiagonal = 0;
		// Only the root measures the old diagonal; children leave it at 0 and skip the rescale
		// below.
		if (!isChild())
			oldDiagonal = getDiagonal();
		// Passing the current bitmap again keeps the existing scale and does not recycle it.
		if (b != null && b != bitmap) {
			if (bitmap != null)
				bitmap.recycle();
			bitmap = b;
			if (scaler != null)
				scale = scaler[0];
			else
				scale = 1;
		}
		if (!isChild()) {
			double newDiagonal = getDiagonal();
			getTimeline().scaleBy(oldDiagonal / newDiagonal);
		}
		HermesActivity ha = (HermesActivity) getContext();
		// The edit is undone on the activity before the sources are swapped and the listeners
		// notified, and the new state is saved last.
		ha.undoEdit();
		sources.clear();
		sources.addResource(dsr);
		notifyActivity();
		ha.saveCurrent(true);
	}

	@Override
	public final TransformableElement[] getLinkedElements() {
		String names[] = getTimeline().getNames();
		ArrayList<TransformableElement> stones = new ArrayList<TransformableElement>();
		for (String name : names) {
			ImageElement stone = new ImageElement(this, name);
			stones.add(stone);
		}
		return stones.toArray(new TransformableElement[0]);
	}
}
