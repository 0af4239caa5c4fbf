/*
 * Renders a text string on a canvas and converts it into an image rule, a script writer or XML.
 * Every style getter walks up the parent chain to the root, so the linked children made by
 * getLinkedElements share the root's text, font, size and color. Drawing fits a font scale with
 * fitFontScale, then draws the text centered along a horizontal path at the top of its bounds,
 * adjusting the color for grayscale and outlined states. toXml and fromXml use the same attribute
 * names, and setText and setFont save their changes through HermesActivity, which the context must
 * be.
 */
package com.garrator.hermes.element;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;

import com.garrator.hermes.ColorIds;
import com.garrator.hermes.FontPickerActivity;
import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.XmlSerializable;
import com.garrator.hermes.StringIds;
import com.garrator.hermes.transfer.TransferSource;
import com.garrator.hermes.transfer.Uploader;
import com.garrator.hermes.export.ScriptWriter;
import com.garrator.hermes.prompt.view.BitmapSink;
import com.garrator.hermes.prompt.view.BitmapSource;
import com.garrator.hermes.prompt.view.ElementHandler;
import com.garrator.hermes.prompt.view.TextEditorHost;
import com.garrator.hermes.rules.ImageRule;
import com.garrator.hermes.rules.Rule;
import com.garrator.hermes.rules.ViewFitter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public final class TextElement extends BaseElement implements XmlSerializable, TextEditorHost
{
	/**
	 * Root-only state: children keep their own copies, but the getters never read them.
	 */
	String text;
	int color;
	String fontFamily = null;
	Typeface typeface = null;
	/**
	 * Base size; actual drawing multiplies it by a fitted or supplied scale factor.
	 */
	float fontSize = 10.0f;

	/**
	 * Builds a linked child that defers all text and style lookups to the given element through
	 * the parent chain.
	 */
	private TextElement(TextElement text, String childId)
	{
		super(text, childId);
	}

	private int getColor()
	{
		TextElement element = this;
		while (element.isChild())
		{
			element = (TextElement) element.parent;
		}
		return element.color;
	}

	/**
	 * Renders the text into a square offscreen bitmap, saves it as a file and returns an ImageRule
	 * whose timeline is mapped into image space. Returns null if no bitmap of any size can be
	 * allocated.
	 */
	@Override
	public final Rule getRule()
	{
		double contentWidth = getContentWidth();
		double contentHeight = getContentHeight();
		int imageWidth = (int) Math.ceil(contentWidth);
		int imageHeight = (int) Math.ceil(contentHeight);

		Bitmap offscreen = null;

		// Halve the size until a bitmap can be allocated
		int imageSize = 512;

		// Starts at 512 and halves on failure: 512, 256, … 1, then 0 gives up with null. That is
		// ten sizes at most.
		while (offscreen == null)
		{
			try
			{
				offscreen = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
			}
			catch (IllegalArgumentException e)
			{
				imageSize /= 2;
				if (imageSize > 0)
					continue;

				return null;
			}
			catch (OutOfMemoryError e)
			{
				imageSize /= 2;
				if (imageSize > 0)
					continue;

				return null;
			}
			catch (Throwable e)
			{
				// Any other failure gives up at once instead of retrying smaller.
				return null;
			}
		}

		Canvas canvas = new Canvas(offscreen);

		// Uses the longer content side so the whole text fits the square. For content 200x50 and a
		// size of 512, the scale is 2.56.
		float widthFitScale = (float)(imageSize / (contentWidth > contentHeight ? contentWidth : contentHeight));

		// Scale the content so its longer side fills the square offscreen image
		imageWidth = (int) Math.ceil(imageWidth * widthFitScale);
		// Continuing the example, the box becomes 512x128.
		imageHeight = (int) Math.ceil(imageHeight * widthFitScale);

		Paint offscreenPaint = new Paint();
		Matrix offscreenMatrix = new Matrix();

		offscreenPaint.setColor(0x00FFFFFF);
		canvas.drawRect(0, 0, imageSize, imageSize, offscreenPaint);

		float offscreenHeight = imageSize;

		// Center the text vertically in the offscreen image
		int totalPadding = (int)(offscreenHeight - imageHeight);
		// The example leaves 384 spare pixels, so the text starts 192 pixels down.
		int topPadding = totalPadding / 2;

		offscreenMatrix.postScale(widthFitScale, widthFitScale);
		offscreenMatrix.postTranslate(0, topPadding);

		// The box is already in image pixels, so the fitted scale is passed straight to drawText
		// as an override instead of being fitted again.
		float scale = (float)fitFontScale(getFontSize(), imageWidth, imageHeight);

		drawText(canvas, offscreenMatrix, false, true, scale);

		Timeline timeline = getTimeline();
		if (timeline != null)
		{
			timeline = timeline.copyTimeline();

			Rect canvasBounds = ((HermesActivity)getContext()).getCanvasBounds();
			int canvasWidth = ((HermesActivity)getContext()).getCanvasWidth();
			int canvasHeight = ((HermesActivity)getContext()).getCanvasHeight();

			// Undoes the offscreen enlargement and shifts the timeline to canvas-relative
			// coordinates before fitting it to the image size.
			timeline.scaleBy(1.0 / widthFitScale);
			timeline.moveBy(-canvasBounds.left, -canvasBounds.top);

			ViewFitter.applyViewFit(canvasWidth, canvasHeight, canvasBounds, imageSize, imageSize, timeline);
		}

		// The name depends only on the text hash, color, size and family, so elements with the
		// same text and style write to the same file.
		String uid = "text" + (getText() == null ? "null" : getText().hashCode()) + "color" + getColor() +
			"fontSize" + getFontSize() + "typefaceFamiliy" + getFontFamily() + ".jpg";
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		dir = new File(dir, "VideoPostcardPublicCache");
		File file = new File(dir, uid);
		FileOutputStream fout;
		// If writing fails, the rule gets this bare name instead of an absolute path.
		String clockPath = uid;
		try
		{
			dir.mkdirs();
			fout = new FileOutputStream(file);
			offscreen.compress(Bitmap.CompressFormat.PNG, 100, fout);
			fout.close();

			clockPath = file.getAbsolutePath();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return new ImageRule(timeline, clockPath, imageSize, imageSize);
	}

	/**
	 * Builds the exporter from the element's text and style, with the timeline shifted so the
	 * canvas bounds' top-left becomes the origin.
	 */
	@Override
	public final ScriptWriter getScriptWriter()
	{
		Timeline timeline = getTimeline();
		if (timeline != null)
			timeline = timeline.copyTimeline();

		Rect canvasBounds = ((HermesActivity)getContext()).getCanvasBounds();
		if (timeline != null)
			timeline.moveBy(-canvasBounds.left, -canvasBounds.top);

		// With no typeface, both values stay "normal".
		String fontWeight = "normal";
		String fontStyle = "normal";
		if (getTypeface() != null)
		{
			if (getTypeface().isBold())
				fontWeight = "bold";
			if (getTypeface().isItalic())
				fontStyle = "italic";
		}

		String fontFamily = FontPickerActivity.toCssFamily(getFontFamily());

		return new com.garrator.hermes.export.TextElementWriter(timeline, getText(), fontFamily, getFontSize(), fontWeight, fontStyle, getColor());
	}

	/**
	 * Height is the extent above the baseline plus the extent below it, taken from the tight text
	 * bounds at the given size.
	 */
	private double measureHeight(float fontSize)
	{
		Paint paint = new Paint();
		paint.setTypeface(getTypeface());
		paint.setTextSize(fontSize);
		Rect textBounds = new Rect();
		paint.getTextBounds(getText(), 0, getText().length(), textBounds);

		return Math.abs(textBounds.top) + Math.abs(textBounds.bottom);
	}

	/**
	 * Width adds the absolute left and right bounds, so glyphs overhanging the origin still count.
	 */
	private double measureWidth(float fontSize)
	{
		Paint paint = new Paint();
		paint.setTypeface(getTypeface());
		paint.setTextSize(fontSize);
		Rect textBounds = new Rect();
		paint.getTextBounds(getText(), 0, getText().length(), textBounds);

		return Math.abs(textBounds.right) + Math.abs(textBounds.left);
	}

	/**
	 * Like the other style getters, this returns the root element's value, not this instance's
	 * field.
	 */
	private Typeface getTypeface()
	{
		TextElement element = this;

		while (element.isChild())
		{
			element = (TextElement) element.parent;
		}

		return element.typeface;
	}

	private String getFontFamily()
	{
		TextElement element = this;

		while (element.isChild())
		{
			element = (TextElement) element.parent;
		}

		return element.fontFamily;
	}

	private float getFontSize()
	{
		TextElement element = this;

		while (element.isChild())
		{
			element = (TextElement) element.parent;
		}

		return element.fontSize;
	}

	// Iteratively refines the font scale until the text fits the target box
	private double fitFontScale(float baseSize, double forWidth, double forHeight)
	{
		double textWidth = measureWidth(baseSize);
		double textHeight = measureHeight(baseSize);

		double widthFactor = forWidth / textWidth;
		double heightFactor = forHeight / textHeight;

		double currentFit = widthFactor > heightFactor ? heightFactor : widthFactor;

		double epsilon = 0.01;
		int i = 10;

		while (true)
		{
			float newSize = (float)(baseSize * currentFit);

			double width = measureWidth(newSize);
			double height = measureHeight(newSize);

			// Both sides must match within epsilon, which only happens when the text's aspect
			// ratio matches the box.
			if ((Math.abs(width - forWidth) < epsilon) && (Math.abs(height - forHeight) < epsilon) &&
					width <= forWidth && height <= forHeight)
				break;

			// The counter drops each pass, so from the eleventh pass on the loop stops at the
			// first size that fits.
			if (i-- <= 0 && (width <= forWidth && height <= forHeight))
				break;

			widthFactor = forWidth / width;
			heightFactor = forHeight / height;

			double factor = widthFactor > heightFactor ? heightFactor : widthFactor;

			// Damps each correction to 70%: a ratio of 2.0 becomes 1.7, and a ratio of 0.5 becomes
			// 0.65. This avoids overshooting, since text size does not scale exactly linearly.
			if (factor > 1.0)
				factor = (factor - 1) * 0.7 + 1;
			else
				factor = 1 - (1 - factor) * 0.7;

			currentFit *= factor;
		}

		return currentFit;
	}

	/**
	 * A null family uses the default face. The names "Android Serif", "Android Sans Serif" and
	 * "Android Monospace" (case-insensitive) pick the matching system face, and any other name
	 * falls back to the default face.
	 */
	public TextElement(Context mainActivity, int id, Timeline model, String text, int color, String fontFamily, int fontStyle, float fontSize)
	{
		super(mainActivity, id, model);
		this.text = text;
		this.color = color;

		this.fontFamily = fontFamily == null ? null : fontFamily.trim();
		this.fontSize = fontSize;
		this.typeface = fontFamily == null ?
			Typeface.create(Typeface.DEFAULT, fontStyle) :
			(fontFamily.equalsIgnoreCase("Android Serif") ?
					Typeface.create(Typeface.SERIF, fontStyle) :
					(fontFamily.equalsIgnoreCase("Android Sans Serif") ?
							Typeface.create(Typeface.SANS_SERIF, fontStyle) :
							(fontFamily.equalsIgnoreCase("Android Monospace") ? Typeface.create(Typeface.MONOSPACE, fontStyle) : Typeface.create(Typeface.DEFAULT, fontStyle))));
	}

	/**
	 * Returns null unless the XML describes a "text" element. Parses the attributes written by
	 * toXml and applies defaults for bad values.
	 */
	public static Element fromXml(String xml, Context context)
	{
		Element ret = null;
		if (xml != null)
		{
			ElementDescriptor d = new ElementDescriptor((Activity) context, xml);
			if (d.elementType != null)
			{
				if ("text".equals(d.elementType))
				{
					// Create a TextElement
					int id = d.color;
					Timeline model = d.model;
					String enteredText = ElementDescriptor.extractAttribute(xml, "enteredText");
					if (enteredText != null)
						enteredText = StringEscapeUtils.unescapeXml(enteredText);

					String textColorStr = ElementDescriptor.extractAttribute(xml, "textColor");
					// Stays transparent when the attribute is missing or not an integer.
					int textColor = Color.TRANSPARENT;
					try
					{
						textColor = Integer.parseInt(textColorStr);
					}
					catch (Throwable e)
					{
					}

					String fontFamily = ElementDescriptor.extractAttribute(xml, "fontFamily");
					boolean isBold = false;
					// A missing attribute makes trim throw, which is caught, so bold and italic
					// default to false.
					String isFontBoldStr = ElementDescriptor.extractAttribute(xml, "isFontBold");
					try
					{
						isBold = Boolean.parseBoolean(isFontBoldStr.trim());
					}
					catch (Throwable e)
					{
					}
					boolean isItalic = false;
					String isFontItalicStr = ElementDescriptor.extractAttribute(xml, "isFontItalic");
					try
					{
						isItalic = Boolean.parseBoolean(isFontItalicStr.trim());
					}
					catch (Throwable e)
					{
					}
					int style = FontPickerActivity.styleIndex(isBold, isItalic);
					String fontSizeStr = ElementDescriptor.extractAttribute(xml, "fontSize");
					// A malformed number keeps the 10.0 default.
					float fontSize = 10.0f;
					try
					{
						fontSize = Float.parseFloat(fontSizeStr);
					}
					catch (NumberFormatException e)
					{
					}

					TextElement textElement = new TextElement(context, id, model, enteredText, textColor, fontFamily, style, fontSize);
					// Restores the saved state id, which the constructor does not set.
					textElement.uniqueId = d.stateRepresentationId;

					ret = textElement;
				}
			}
		}

		return ret;
	}

	/**
	 * On-screen drawing fits the font to the element's current width and height.
	 */
	@Override
	final void drawContent(Canvas canvas, Matrix matrix, Paint paint)
	{
		drawText(canvas, matrix, true, false, 1.0f);
	}

	/**
	 * Picks the scale in one of three ways: fitted to the element's size when isCalculated is
	 * true, the supplied override when useOverrideFontSize is true, or 1.0 otherwise. It then
	 * draws the text with the final color.
	 */
	private void drawText(Canvas canvas, Matrix matrix, boolean isCalculated, boolean useOverrideFontSize, float overrideFontSize)
	{
		Paint paint = new Paint();

		paint.setTypeface(getTypeface());

		double width = getContentWidth();
		double height = getContentHeight();

		double diag = this.getDiagonal();
		double widthFactor = width / diag;
		double heightFactor = height / diag;

		float fontSize;

		// Splits the element's size in proportion to the content's width and height over its
		// diagonal.
		double desiredWidth = getWidth() * widthFactor;
		double desiredHeight = getHeight() * heightFactor;

		double scaleFactor1 = 1.0;

		if (isCalculated)
			scaleFactor1 = fitFontScale(getFontSize(), desiredWidth, desiredHeight);
		else
		{
			if (useOverrideFontSize)
				scaleFactor1 = overrideFontSize;
		}

		fontSize = (float)(getFontSize() * scaleFactor1);

		// Baseline path at the top of the text bounds, in unscaled content space
		Paint measurePaint = new Paint();
		measurePaint.setTypeface(getTypeface());
		measurePaint.setTextSize(fontSize);
		Rect bounds = new Rect();
		measurePaint.getTextBounds(getText(), 0, getText().length(), bounds);
		// Dividing by the scale puts the baseline in unscaled content space, because the matrix
		// applies the scaling afterward.
		double yHeight = Math.abs(bounds.top) / scaleFactor1;

		Path p = new Path();
		p.moveTo(0, (float) yHeight);
		p.lineTo((float) width, (float) yHeight);

		// Transforming the path, not the canvas, lets drawTextOnPath follow the element's
		// position, rotation and scale while the font size sets glyph size.
		p.transform(matrix);

		paint.setTextSize(fontSize);

		///////////////////////////////////////////
		//	Grayscale adjustment
		int origColor = getColor();
		if (isGrayscale())
		{
			int red = (origColor & 0x00FF0000) >> 16;
			int green = (origColor & 0x0000FF00) >> 8;
			int blue = (origColor & 0x000000FF);

			// Averages the three channels and keeps alpha. For example, pure red 0xFFFF0000
			// becomes 0xFF555555.
			int gray = red + green + blue;
			gray /= 3;
			gray &= 0x000000FF;

			red = gray << 16 & 0x00FF0000;
			green = gray << 8 & 0x0000FF00;
			blue = gray;

			origColor = (origColor & 0xFF000000) + red + green + blue;
		}

		/////////////////////////////////////////
		//	Darken by the overlay color's alpha

		if (outlined)
		{
			// The factor comes from the top byte of ColorIds.dimOverlay. For a top byte of 0x40
			// the factor is about 0.25, so a red of 200 becomes 50.
			double opacityFactor = ((ColorIds.dimOverlay & 0xFF000000) >> 24) / 255.0;
			int red = (int) ((origColor & 0x00FF0000) >> 16);
			int green = (int) ((origColor & 0x0000FF00) >> 8);
			int blue = (int) (origColor & 0x000000FF);

			red = (int) (red * opacityFactor);
			red = red << 16 & 0x00FF0000;

			green = (int) (green * opacityFactor);
			green = green << 8 & 0x0000FF00;

			blue = (int) (blue * opacityFactor);
			blue = blue & 0x000000FF;

			origColor = (origColor & 0xFF000000) + red + green + blue;
		}

		paint.setColor(origColor);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		// Centered alignment places the text at the middle of the path, whose length is the
		// content width.
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawTextOnPath(getText(), p, 0, 0, paint);
	}

	/**
	 * Text has no media to transfer, so the upload reports success without doing anything.
	 */
	@Override
	public final boolean upload(Uploader uploader, TransferSource source)
	{
		return true;
	}

	/**
	 * Opens the font picker preloaded with the root's current style and text. The picker later
	 * calls back into setFont.
	 */
	@Override
	public final void edit()
	{
		((HermesActivity)getContext()).pickFont(this, getFontFamily(), getTypeface().getStyle(), getFontSize(), getText(), getColor());
	}

	@Override
	public final void release()
	{
	}

	@Override
	public final int getLabelId()
	{
		return StringIds.textElement;
	}

	/**
	 * Writes the same attribute names that fromXml reads and escapes the text for XML 1.0.
	 * Requires a non-null typeface and timeline.
	 */
	@Override
	public final String toXml()
	{
		StringBuffer sb = new StringBuffer();

		sb.append(ElementXml.elementTag("text", getLabel(), getElementType(), false));
		sb.append(ElementXml.attribute("enteredText", StringEscapeUtils.escapeXml10(getText())));
		sb.append(ElementXml.attribute("fontFamily", getFontFamily()));
		sb.append(ElementXml.attribute("isFontBold", "" + getTypeface().isBold()));
		sb.append(ElementXml.attribute("isFontItalic", "" + getTypeface().isItalic()));
		sb.append(ElementXml.attribute("fontSize", "" + getFontSize()));
		sb.append(ElementXml.attribute("textColor", "" + getColor()));
		// The timeline's XML is nested inside the element tag.
		sb.append(">").append(getTimeline().toXml()).append("</Element>");

		return sb.toString();
	}

	public final String getText()
	{
		TextElement element = this;

		while (element.isChild())
		{
			element = (TextElement) element.parent;
		}

		return element.text;
	}

	/**
	 * On the first call, with no typeface yet, applies the defaults: serif, 20pt, black. It then
	 * redraws, notifies the activity and saves.
	 */
	@Override
	public final void setText(String text)
	{
		this.text = text;

		if (typeface == null)
		{
			this.typeface = FontPickerActivity.typefaceFor("Android Serif", Typeface.NORMAL);
			this.fontFamily = "Android Serif";
			this.fontSize = 20.0f;
			this.color = Color.BLACK;
		}

		invalidate();

		notifyActivity();

		((HermesActivity)getContext()).saveCurrent(true);
	}

	@Override
	public final void setFont(String text, String fontFamily, int style, float size, int color)
	{
		// A call with a null family or null text is ignored entirely, so nothing is redrawn or
		// saved.
		if (fontFamily != null && text != null)
		{
			this.typeface = FontPickerActivity.typefaceFor(fontFamily, style);
			this.fontFamily = fontFamily;
			this.fontSize = size;
			this.text = text;
			this.color = color;

			invalidate();

			notifyActivity();

			((HermesActivity)getContext()).saveCurrent(true);
		}
	}

	/**
	 * Content size is the tight text bounds at the unscaled font size.
	 */
	@Override
	final double getContentHeight()
	{
		return measureHeight(getFontSize());
	}

	@Override
	final double getContentWidth()
	{
		return measureWidth(getFontSize());
	}

	/**
	 * Text elements accept only text edits, so the audio, image and video targets are null.
	 */
	@Override
	public final ElementHandler getAudioTarget()
	{
		return null;
	}

	@Override
	public final BitmapSink getImageTarget()
	{
		return null;
	}

	@Override
	public final BitmapSource getVideoTarget()
	{
		return null;
	}

	@Override
	public final TextEditorHost getTextTarget()
	{
		return this;
	}

	/**
	 * Creates one child per timeline name. Each child reads its text and style from this element
	 * through the parent chain.
	 */
	@Override
	public final TransformableElement[] getLinkedElements()
	{
		final String[] names = getTimeline().getNames();

		List<TextElement> elements = new ArrayList<TextElement>();
		for (String name : names)
		{
			elements.add(new TextElement(this, name));
		}

		return elements.toArray(new TransformableElement[] {});
	}

	@Override
	public final String getLocalPath()
	{
		return null;
	}
}
