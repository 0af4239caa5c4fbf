/*
 * Custom list-row view that paints a vertical gradient background, an optional icon scaled to the
 * row height, and auto-fitted label text. The adapter sets the label, the icon id and the two
 * suffix flags before the row draws, and draw() combines them with colors read from resources.
 * onMeasure derives minSize and the three paddings from the icon width that PostcardPickerActivity
 * reports, so measuring sets the spacing that drawing later passes to TextFitter. The gradient's
 * two colors swap while the view is pressed.
 */
package com.garrator.hermes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

import com.garrator.hermes.xml.TextFitter;

import java.util.StringTokenizer;

final class GradientLabelView extends View {
   /**
    * The given typeface is copied through Typeface.create with its own style; a null typeface
    * leaves the field null, and null is what the text fitter then receives.
    */
   public GradientLabelView(Context context, Typeface typeface) {
      super(context);
      Resources res = context.getResources();
      this.typeface = null;
      if (typeface != null) {
         this.typeface = Typeface.create(typeface, typeface.getStyle());
      }
      textColor = res.getColor(ColorIds.labelText);
      backgroundColor = res.getColor(ColorIds.labelBackground);
      borderColor = res.getColor(ColorIds.labelBorder);
   }

   /**
    * Zero or negative means no icon; draw only decodes positive ids.
    */
   private int iconResId = 0;
   private String label = null;
   /**
    * When set, draw appends the premade or saved suffix string from PostcardPickerActivity to the
    * label.
    */
   private boolean showPremadeLabel = false;
   private boolean showSavedLabel = false;

   public final void setIconResId(int n) {
      this.iconResId = n;
   }

   public final void setLabel(String s) {
      this.label = s;
   }

   public final void setShowPremadeLabel(boolean b) {
      this.showPremadeLabel = b;
   }

   public final void setShowSavedLabel(boolean b) {
      this.showSavedLabel = b;
   }

   /**
    * Defaults of 2; onMeasure raises minSize to a tenth of the icon width when that is larger and
    * copies it into all three paddings.
    */
   protected int minSize = 2;
   protected int paddingTop = 2;
   protected int paddingLeft = 2;
   protected int paddingRight = 2;

   private int textColor;
   private int backgroundColor;
   private int borderColor;

   @Override
   public final void draw(Canvas canvas) {
      // A new Paint and gradient are built on every draw; the gradient runs from top to bottom
      // along the horizontal centre line and is clamped beyond its ends.
      int width = getWidth();
      int height = getHeight();
      Paint paint = new Paint();
      paint.setStyle(Paint.Style.FILL);
      paint.setAntiAlias(true);
      Resources res = getContext().getResources();
      int grad1Color = res.getColor(ColorIds.gradientStart);
      int grad2Color = res.getColor(ColorIds.gradientEnd);
      Shader shader;
      if (isPressed()) {
         // invert the gradient when pressed
         shader =
            new LinearGradient(width / 2, 0f, width / 2, height, grad2Color, grad1Color,
               Shader.TileMode.CLAMP);
      }
      else {
         shader =
            new LinearGradient(width / 2, 0f, width / 2, height, grad1Color, grad2Color,
               Shader.TileMode.CLAMP);
      }
      paint.setShader(shader);
      canvas.drawRect(0f, 0f, width, height, paint);
      paint.setShader(null);
      if (this.iconResId > 0) {
         try {
            Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), iconResId);
            Matrix m = new Matrix();
            // The same factor is used on both axes, so the icon keeps its aspect ratio; e.g. a
            // 48-px-tall bitmap in a 96-px row is drawn at 2x from the top-left corner.
            float scale = (float)height / (float)bitmap.getHeight();
            m.setScale(scale, scale);
            canvas.drawBitmap(bitmap, m, paint);
            // The bitmap is recycled right after drawing, so every draw decodes it again.
            bitmap.recycle();
         }
         catch (Throwable e) {
            // draw without the icon
         }
      }
      // One line per whitespace-separated word of the label, e.g. "Birthday party card" allows 3
      // lines; with no label 1 is used, and a blank label counts 0 words.
      int maxLines = 1;
      if (this.label != null) {
         StringTokenizer tokenizer = new StringTokenizer(this.label);
         int wordCount = tokenizer.countTokens();
         maxLines = wordCount;
      }
      // topOffset is the full view height when an icon is set, else 0, and TextFitter receives it
      // plus minSize; e.g. a 60-px row with minSize 6 passes 66 with an icon and 6 without.
      int topOffset = getHeight();
      if (this.iconResId <= 0) {
         topOffset = 0;
      }
      // The suffixes are joined straight after the label with no separator added here.
      String displayText =
         this.label + (showPremadeLabel ? PostcardPickerActivity.getPremadeLabel(getContext()) : "")
            + (showSavedLabel ? PostcardPickerActivity.getSavedLabel(getContext()) : "");
      TextFitter.drawTextAutoFit(canvas, displayText, typeface, Paint.Align.LEFT, getWidth(),
         getHeight(), maxLines, topOffset + minSize, paddingTop, paddingLeft, paddingRight,
         textColor);
   }

   private Typeface typeface;

   @Override
   protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
      // 1000 is the width for an UNSPECIFIED spec and the cap under AT_MOST; height never keeps
      // it, since the height switch covers all three modes.
      final int INIT_SIZE = 1000;
      int reqWidth = INIT_SIZE;
      int reqHeight = INIT_SIZE;
      int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
      int measuredMode = MeasureSpec.getMode(widthMeasureSpec);
      int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
      int measuredHeightMode = MeasureSpec.getMode(heightMeasureSpec);
      final int iconSize = PostcardPickerActivity.getIconWidth(getContext());
      // e.g. an icon width of 72 gives 7 by integer division; a width of 15 gives 1, so the
      // current minSize stays, which means minSize only ever grows across measure passes.
      minSize = (iconSize / 10) > minSize ? (iconSize / 10) : minSize;
      paddingTop = minSize;
      paddingLeft = minSize;
      paddingRight = minSize;
      switch (measuredMode) {
         case MeasureSpec.AT_MOST:
            // e.g. AT_MOST 1400 gives 1000, AT_MOST 600 gives 600.
            if (measuredWidth > INIT_SIZE)
               reqWidth = INIT_SIZE;
            else
               reqWidth = measuredWidth;
            break;
         case MeasureSpec.EXACTLY:
            reqWidth = measuredWidth;
            break;
      }
      // Height is the icon size unless an AT_MOST limit is smaller or an EXACTLY spec sets it.
      switch (measuredHeightMode) {
         case MeasureSpec.UNSPECIFIED:
            reqHeight = iconSize;
            break;
         case MeasureSpec.AT_MOST:
            // e.g. with an icon width of 72, AT_MOST 50 gives 50 and AT_MOST 200 gives 72.
            if (measuredHeight > iconSize)
               reqHeight = iconSize;
            else
               reqHeight = measuredHeight;
            break;
         case MeasureSpec.EXACTLY:
            reqHeight = measuredHeight;
            break;
      }
      setMeasuredDimension(reqWidth, reqHeight);
   }
}
