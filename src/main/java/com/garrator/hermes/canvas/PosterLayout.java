/*
 * Builds a menu screen from an optional top image, an optional bottom image and a column of text
 * buttons, drawn over a background that depends on orientation. The constructor decodes portrait
 * and landscape background bitmaps (smaller variants on screens up to 800×800) and creates the
 * image views that the resource flags allow. onDraw stretches the bitmap for the current
 * orientation, borrows the other one if it is missing, and otherwise paints a radial gradient or a
 * flat colour. onLayout fits images and buttons into the height by shrinking them in successive
 * steps, and release frees the bitmaps and button resources.
 */
package com.garrator.hermes.canvas;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.garrator.hermes.BoolIds;
import com.garrator.hermes.ColorIds;
import com.garrator.hermes.DrawableIds;

public class PosterLayout extends ViewGroup {

	/**
	 * Buttons laid out in a column; must be assigned before layout or release, since both read
	 * items.length.
	 */
	protected TextButton[] items = null;

	// the model given to the constructor
	protected MenuCallback model;

	// the top image for the menu items
	ScaledBitmapView topView;

	// the bottom image for the menu items
	ScaledBitmapView bottomView;

	/**
	 * Decoded backgrounds, one per orientation; either stays null when image backgrounds are
	 * disabled or decoding throws, and onDraw then borrows the other one.
	 */
	Bitmap portraitBitmap = null;

	Bitmap landscapeBitmap = null;

	/**
	 * The height of each button.
	 */
	int itemHeight = 80;

	/**
	 * The spacing between buttons.
	 */
	int spacing = 24;

	protected int margin = 30;

	/**
	 * Constructor.
	 */
	public PosterLayout(Context context, MenuCallback model) {
		super(context);
		this.model = model;
		Resources res = context.getResources();
		this.setBackgroundColor(res.getColor(ColorIds.menuBackground));

		DisplayMetrics size = new DisplayMetrics();
		Activity activity = (Activity) (this.getContext());
		activity.getWindowManager().getDefaultDisplay().getMetrics(size);
		int w = size.widthPixels;
		int h = size.heightPixels;
		// Small means both screen dimensions are at most 800 pixels, e.g. 480×800 qualifies but
		// 720×1280 does not; small screens get the reduced background drawables.
		boolean small = (w <= 800) && (h <= 800);

		if (res.getBoolean(BoolIds.useBackgroundImages)) {
			// Any Throwable during decoding, including OutOfMemoryError, is swallowed and leaves
			// the bitmap null, so a missing background never stops construction; each orientation
			// is tried independently.
			try {
				if (small) {
					portraitBitmap = BitmapFactory.decodeResource(res, DrawableIds.portraitBackgroundSmall);
				} else {
					portraitBitmap = BitmapFactory.decodeResource(res, DrawableIds.portraitBackground);
				}
			} catch (Throwable e) {
			}
			try {
				if (small) {
					landscapeBitmap = BitmapFactory.decodeResource(res, DrawableIds.landscapeBackgroundSmall);
				} else {
					landscapeBitmap = BitmapFactory.decodeResource(res, DrawableIds.landscapeBackground);
				}
			} catch (Throwable e) {
			}
		}

		// The image views are created only when their resource flag is set; a null view is how
		// onLayout and release know to skip it.
		if (res.getBoolean(BoolIds.showTopImage)) {
			topView = new ScaledBitmapView(this, context, DrawableIds.topImage);
			addView(topView);
		} else {
			topView = null;
		}

		if (res.getBoolean(BoolIds.showBottomImage)) {
			bottomView = new ScaledBitmapView(this, context, DrawableIds.bottomImage);
			addView(bottomView);
		} else {
			bottomView = null;
		}

		setOnClickListener(new EmptyClickListener(this));
	}

	/**
	 * Recycles both image views and background bitmaps and clears every button's resources,
	 * nulling each reference; afterwards items is null, so the view must not be laid out again.
	 */
	public final void release() {
		if (topView != null) {
			topView.recycle();
			topView = null;
		}
		if (bottomView != null) {
			bottomView.recycle();
			bottomView = null;
		}

		for (int i = 0; i < items.length; i++) {
			items[i].clearResources();
			items[i] = null;
		}
		items = null;

		if (portraitBitmap != null) {
			portraitBitmap.recycle();
			portraitBitmap = null;
		}

		if (landscapeBitmap != null) {
			landscapeBitmap.recycle();
			landscapeBitmap = null;
		}

		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				items[i].clearResources();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = getWidth();
		int h = getHeight();

		// Shared paint for bitmap backgrounds; filtering smooths the stretched image.
		Paint background = new Paint();
		background.setAntiAlias(true);
		background.setFilterBitmap(true);

		// Portrait
		if (w < h) {
			// Portrait when narrower than tall; a square view (w == h) matches neither branch and
			// gets no extra background here.
			Bitmap portraitBitmap = this.portraitBitmap;

			if (portraitBitmap == null) {
				portraitBitmap = this.landscapeBitmap;
			}

			if (portraitBitmap != null) {

				Matrix m = new Matrix();
				// Scales each axis separately so the bitmap fills the view exactly, ignoring
				// aspect ratio: a 540×960 image on a 1080×1800 view gets sx=2.0 and sy=1.875.
				float sx = w / (float) portraitBitmap.getWidth();
				float sy = h / (float) portraitBitmap.getHeight();
				m.setScale(sx, sy);
				canvas.drawBitmap(portraitBitmap, m, background);

			} else {

				if (this.getContext().getResources().getBoolean(BoolIds.useGradientBackground)) {

					// The gradient centre is horizontally centred at 95% of the height with a
					// radius of about 0.617·h; for h=1200 that gives Cy=1140 and radius 740, the
					// first colour at the centre fading to the second at the radius, and CLAMP
					// keeps the edge colour beyond it.
					int Cx = w / 2;
					double fcY = 0.95;
					int Cy = (int) (h * fcY);
					double radius = 0.6166666666666666;
					Shader shader = new RadialGradient(Cx, Cy, (int) (h * radius), 0xFF000000, 0xFF49ADDF,
							Shader.TileMode.CLAMP);
					Paint p = new Paint();
					p.setShader(shader);
					p.setColor(Color.BLACK);
					p.setStyle(Paint.Style.FILL);
					canvas.drawRect(0, 0, w, h, p);

				} else {

					int color = this.getContext().getResources().getColor(ColorIds.fallbackBackground);
					Paint p = new Paint();
					p.setColor(color);
					p.setStyle(Paint.Style.FILL);
					canvas.drawRect(0, 0, w, h, p);

				}
			}
		} else if (w > h) {
			// Landscape
			Bitmap landscapeBitmap = this.landscapeBitmap;

			// Landscape mirrors the portrait path, falling back to the portrait bitmap when no
			// landscape one was decoded.
			if (landscapeBitmap == null) {
				landscapeBitmap = this.portraitBitmap;
			}

			if (landscapeBitmap != null) {

				Matrix m = new Matrix();
				float sx = w / (float) landscapeBitmap.getWidth();
				float sy = h / (float) landscapeBitmap.getHeight();
				m.setScale(sx, sy);
				canvas.drawBitmap(landscapeBitmap, m, background);

			} else {
				if (this.getContext().getResources().getBoolean(BoolIds.useGradientBackground)) {

					// Here the gradient centre lies below the view at 1.3·h with radius 1.5·h; for
					// h=600 that gives Cy=780 and radius 900, so only the upper part of the circle
					// is visible.
					int Cx = w / 2;
					double fcY = 1.3;
					int Cy = (int) (h * fcY);
					int radius = h * 3 / 2;
					Shader shader = new RadialGradient(Cx, Cy, radius, 0xFF001524, 0xFF3896C8, Shader.TileMode.CLAMP);
					Paint p = new Paint();
					p.setShader(shader);
					p.setColor(Color.BLACK);
					p.setStyle(Paint.Style.FILL);
					canvas.drawRect(0, 0, w, h, p);

				} else {

					int color = this.getContext().getResources().getColor(ColorIds.fallbackBackground);
					Paint p = new Paint();
					p.setColor(color);
					p.setStyle(Paint.Style.FILL);
					canvas.drawRect(0, 0, w, h, p);

				}
			}
		} // if (w > h)
	} // onDraw

	/**
	 * Responsible for measurement and layout.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Local copy, so the tight-fit step below can cut spacing to 2 for this pass without
		// changing the field.
		int spacing = this.spacing;

		// 1) The top bitmap must be 90% of the screen width
		// but never larger than the original resolution.
		int tw = 0;
		int th = 0;
		// 2) The bottom bitmap must be scaled down to 1/3 of the width (in case
		// of a portrait screen) or the height if in landscape mode.
		int bw = 0;
		int bh = 0;

		int w = r - l;
		int h = b - t;

		// The top image keeps its natural size when narrower than 90% of the width, else it scales
		// to that width keeping its aspect ratio: w=1000 and a 1200×300 bitmap give tw=900,
		// th=900*300/1200=225.
		if (topView != null) {
			if (topView.getBitmapWidth() < (w * 0.9f)) {
				tw = topView.getBitmapWidth();
				th = topView.getBitmapHeight();
			} else {
				tw = (int) (w * 0.9f);
				th = tw * topView.getBitmapHeight() / topView.getBitmapWidth();
			}
		}

		if (bottomView != null) {

			// The bottom image is scaled to a third of the shorter side, integer-divided before
			// the float scale: w=600, h=1000 and a 400×100 bitmap give scale=200/400=0.5, so
			// bw=200 and bh=50.
			int biw = bottomView.getBitmapWidth();
			int wifh = w < h ? w : h;
			float scale = (wifh / 3) / (float) biw;
			bw = (int) (biw * scale);
			bh = (int) (scale * bottomView.getBitmapHeight());

		}

		// calculate the height required when we use the standard layout

		// figure out if the margin actually fits
		int itemCount = items.length;
		int rowHeight = itemHeight;
		// Ideal height is one spacing above the first row plus row and spacing per item, then each
		// image with its own spacing; 3 items of 80 with spacing 24 give 3*104+24=336.
		int mheight = (rowHeight + spacing) * itemCount + spacing;
		if (topView != null) {
			mheight += th + spacing;
		}
		if (bottomView != null) {
			mheight += bh + spacing;
		}

		// First fallback when that does not fit: the top image gets the height left after the rows
		// and the bottom image, but never less than the bottom image's height, and its width
		// follows its aspect ratio.
		if (mheight > h) {

			int totalh = (rowHeight + spacing) * itemCount + spacing;

			if (bottomView != null) {
				totalh += bh + spacing;
			}

			int maxavailabletop = h - totalh;

			if (topView != null) {
				if (maxavailabletop <= 0 || maxavailabletop < bh) {
					th = bh;
					tw = th * topView.getBitmapWidth() / topView.getBitmapHeight();
				} else {
					th = maxavailabletop;
					tw = th * topView.getBitmapWidth() / topView.getBitmapHeight();
				}
				totalh += th;
			}

			mheight = totalh;
		}

		// The height is still bigger as the screen
		if (mheight > h) {
			// Second fallback: the top image drops to one row height and the bottom image is
			// capped at a row height, both keeping their aspect ratios.
			int totalh = (rowHeight + spacing) * itemCount + spacing;

			if (topView != null) {
				th = rowHeight;
				tw = th * topView.getBitmapWidth() / topView.getBitmapHeight();
				totalh += th + spacing;
			}

			if (bottomView != null) {
				if (bh > rowHeight) {
					bh = rowHeight;
					bw = bh * bottomView.getBitmapWidth() / bottomView.getBitmapHeight();
				}
				totalh += bh + spacing;
			}
			mheight = totalh;
		}

		// Third fallback: the image sizes stay, but all gaps shrink to 2 pixels, and the local
		// spacing remains 2 for the positioning below.
		if (mheight > h) {
			int smallspacing = 2;
			int totalh = (rowHeight + smallspacing) * itemCount + smallspacing;

			if (topView != null) {
				totalh += th + smallspacing;
			}

			if (bottomView != null) {
				totalh += bh + smallspacing;
			}

			spacing = smallspacing;

			mheight = totalh;
		}

		// Last resort: the height is split evenly among hc rows (the items plus any images) after
		// hc+1 gaps; h=400, 5 items, both images and spacing 2 give hc=7 and
		// rowHeight=(400-16)/7=54.
		if (mheight > h) {
			int hc = itemCount;
			if (topView != null) {
				hc++;
			}
			if (bottomView != null) {
				hc++;
			}

			int minimumheight = (h - (hc + 1) * spacing) / hc;
			rowHeight = minimumheight;

			// When the bottom image is shorter than an even share, it keeps its height and the
			// other hc-1 rows split the rest; with h=400, hc=7, spacing 2 and bh=30 this gives
			// rowHeight=(400-30-16)/6=59 and th=384-354+29=59.
			if (minimumheight > bh) {
				if (bottomView != null) {
					rowHeight = (h - bh - (hc + 1) * spacing) / (hc - 1); // reduce
																			// a
																			// given
																			// height
				}

				if (topView != null) {
					// The top image takes whatever is left after the other rows, the bottom image
					// at its own height.
					th = (h - (hc + 1) * spacing) - (hc - 1) * rowHeight
							+ (bottomView != null ? rowHeight - bh : 0);
					tw = th * topView.getBitmapWidth() / topView.getBitmapHeight();
				}
			} else {
				// Otherwise the bottom image also shrinks to the even share, and the top image
				// gets that share plus any remainder of the integer division.
				if (bottomView != null) {
					bh = minimumheight;
					bw = bh * bottomView.getBitmapWidth() / bottomView.getBitmapHeight();
				}
				if (topView != null) {
					th = (h - (hc + 1) * spacing) - (hc - 1) * rowHeight;
					tw = th * topView.getBitmapWidth() / topView.getBitmapHeight();
				}
			}
		}

		// calculate the margin
		int nw;
		// Buttons are 75% of the shorter side wide and centred horizontally: a 720×1280 view gives
		// nw=540 and left=90.
		if (w < h) {
			nw = (int) (w * 0.75);
		} else {
			nw = (int) (h * 0.75);
		}

		int left = (w - nw) / 2;

		// Height left after the images (each with two gaps) and the button column; a quarter of it
		// goes above the top image and a quarter below it, so freespace 200 gives 50 and 50, and
		// an overflow makes both negative.
		int freespace = h
				- (topView == null ? 0 : spacing * 2 + th)
				- (bottomView == null ? 0 : spacing * 2 + bh)
				- ((items == null || items.length <= 0) ? 0 : items.length * rowHeight + (items.length - 1) * spacing);
		int spaceTop = (freespace / 2) / 2;
		int spaceBottom = (freespace / 2) / 2;

		int y = 0;

		// Set the vertical offset
		if (topView != null) {
			// A top image at least as wide as the view is refitted to exactly the full width, with
			// its height recomputed from the aspect ratio.
			int tx;
			if (tw < w) {
				tx = (w - tw) / 2;
			} else {
				tx = 0;
				th = w * topView.getBitmapHeight() / topView.getBitmapWidth();
				tw = w;
			}

			int ty = spacing + spaceTop;
			topView.layout(tx, ty, tx + tw, ty + th);
			// Buttons start below the top image's lower gap plus both quarter margins; without a
			// top image, only one gap and the lower margin come before them.
			y += spacing * 2 + th + spaceTop + spaceBottom;
		} else {
			y += spacing + spaceBottom;
		}

		// The bottom image is centred, with its lower edge one gap above the view's bottom,
		// regardless of where the buttons end.
		if (bottomView != null) {
			int bx = (w - bw) / 2;
			int by = h - spacing;
			bottomView.layout(bx, by - bh, bx + bw, by);
		}

		// layout items
		for (int i = 0; i < items.length; i++) {
			// Each button gets rowHeight, with the current and possibly reduced spacing between
			// rows.
			items[i].layout(left, y, left + nw, y + rowHeight);
			y += rowHeight + spacing;
		}
	}
}
