/*
 * Picks a text size so a string, word-wrapped inside a padded box, fits both its width and height,
 * and draws the wrapped lines onto an Android Canvas. The size searches rescale a Paint's text
 * size by the ratio of limit to measurement until the result lies within 1% below the limit or
 * more than 20 tries have passed. findTextSizeForLines combines the height and width searches over
 * growing line counts. wrapText does all wrapping, and countLines and both draw methods use it, so
 * measured and drawn lines agree. Each call builds its own Paint, so no state is shared between
 * calls.
 */
package com.garrator.hermes.xml;

import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;

public final class TextFitter
{
	
	/**
	 * Returns the size whose line height, |top| + |bottom| from the font metrics, is at most
	 * heightLimit, starting from a size equal to heightLimit.
	 */
	private static float findTextSizeForHeight( final Typeface typeface, final int heightLimit )
	{
	   final float testSize = heightLimit;
		final Paint paint = new Paint();
		paint.setTypeface( typeface );

		float desiredTextSize = -1f;
		int tries = 0;
		for ( float textSize = testSize;; tries++ )
		{
			paint.setTextSize( textSize );

			final FontMetrics metrics = paint.getFontMetrics();
			final float linespacing = Math.abs( metrics.top ) + Math.abs( metrics.bottom );

			// accept once the line height lies within 1% below the limit, or after enough tries
			if ( linespacing <= heightLimit && ( linespacing >= heightLimit * 0.99 || tries > 20 ) )
			{
				desiredTextSize = textSize;
				break;
			}

			// Proportional step: e.g. a limit of 100 with a measured line height of 125 rescales
			// size 100 to 80, since line height grows roughly in proportion to size.
			textSize = textSize * ( heightLimit / linespacing );
		}

		return desiredTextSize;
	}

	/**
	 * Finds the largest size at which text wraps into at most numLines lines of the given width. A
	 * first proportional pass matches the unwrapped bounds width to numLines * width, e.g. 2 lines
	 * of 200 give a limit of 400. Bisection on countLines then refines that estimate.
	 */
	private static float findTextSizeForWidth( final String text, final Typeface typeface, final int numLines, final int width )
	{
		final int widthLimit = numLines * width;
		final float testSize = 20F;
		final Paint paint = new Paint();
		paint.setTypeface( typeface );
		int tries = 0;
		for ( float textSize = testSize;; tries++ )
		{
			paint.setTextSize( textSize );

			final Rect bounds = new Rect();
			paint.getTextBounds( text, 0, text.length(), bounds );

			// The bounds ignore wrapping, so this only estimates the size for numLines lines; the
			// bisection below checks real wrapped line counts.
			final float widthText = bounds.right - bounds.left;
			if ( widthText <= widthLimit && ( widthText >= widthLimit * 0.99 || tries > 20 ) )
			{
				// refine by bisection on the wrapped line count
				float lowerBound = 1f;
				float upperBound = 100f;
				while ( true )
				{
					if ( countLines( text, typeface, textSize, width ) <= numLines )
					{
						lowerBound = textSize;
					}
               else
               {
						upperBound = textSize;
					}

					// Stops when the gap is within 1% of the upper bound, e.g. bounds 40 and 40.3
					// give about 0.0074 and return 40; if a fitting first estimate is above 100
					// the ratio is negative and that estimate is returned at once.
					if ( ( ( upperBound - lowerBound ) / upperBound ) <= 0.01 )
					{
						return lowerBound;
					}
					textSize = ( lowerBound + upperBound ) / 2f;
				}
			}

			textSize = textSize * ( widthLimit / widthText );
		}
	}
	
	/**
	 * Returns the size drawTextAutoFit would draw with for the same arguments, or -1 for a
	 * non-positive width or height or a null text or typeface; maxLines of 0 or less means no line
	 * limit.
	 */
	public static float fitTextSize( final String text,
												final Typeface typeface,
												final int width,
												final int height,
												final int maxLines,
												final int paddingLeft,
												final int paddingTop,
												final int paddingRight,
												final int paddingBottom )
	{
		final float error = -1f;
		if ( width <= 0 || height <= 0 || text == null || typeface == null )
		{
			return error;
		}

		final int reducedWidth = width - ( paddingLeft + paddingRight );
		final int reducedHeight = height - ( paddingTop + paddingBottom );

		// 1. fit the text into the available area
		float textSize = findTextSizeForLines( text, typeface, reducedWidth, reducedHeight + 0 );

		// 2. limit the number of lines
		final int textLines = countLines( text, typeface, textSize, reducedWidth );
		if ( textLines <= 0 )
		{
			return error;
		}

      float narrowSize;
		// Needing more lines than allowed, the size becomes the smaller of the maxLines width fit
		// and shortSize, the size at which a single line fills the whole padded height, so the
		// text stays within both limits.
		if ( textLines > maxLines && maxLines > 0 )
		{
			narrowSize = findTextSizeForWidth( text, typeface, maxLines, reducedWidth );

			final float shortSize = findTextSizeForHeight( typeface, reducedHeight );

			if ( shortSize < narrowSize )
			{
            narrowSize = shortSize;
         }

			textSize = narrowSize;
		}

		return textSize;
	}

	/**
	 * Returns the index in str of the last whitespace character in the range start to end
	 * (exclusive), with end clamped to the string length, or -1 if there is none; the range is
	 * copied into a char array and scanned backwards.
	 */
	private static int lastWhitespaceIndex( final String str, final int start, final int end )
	{
		char c;
		int i;

		final int endIdx = ( end < str.length() ) ? end : str.length();

		final char[] tail = new char[ endIdx - start ];
		str.getChars( start, endIdx, tail, 0 );

		for ( i = endIdx - 1; i >= start; i-- )
		{
			c = tail[ i - start ];
			if ( Character.isWhitespace( c ) )
				return i;
		}

		return -1;
	}

	/**
	 * Counts lines exactly as wrapText produces them, so the result is at least 1 for any text,
	 * including an empty string.
	 */
	public static int countLines( final String text, final Typeface typeface, final float textSize, final int width )
	{
		final String[] lines = wrapText( text, text.length(), typeface, textSize, width );
		return lines.length;
	}

	/**
	 * Draws text wrapped at a given size without resizing it, splitting the padded height evenly
	 * among the wrapped lines and centring each line vertically in its slot.
	 */
	public static void drawTextFixedSize( Canvas canvas,
													final String text,
													final Typeface typeface,
													final float textSize,
													final Align textAlignment,
													final int width,
													final int height,
													final int paddingLeft,
													final int paddingTop,
													final int paddingRight,
													final int paddingBottom,
													final int color)
	{
		if ( width <= 0 || height <= 0 || text == null || typeface == null )
		{
			return;
		}

		final int reducedWidth = width - ( paddingLeft + paddingRight );
		final int reducedHeight = height - ( paddingTop + paddingBottom );

		final Paint paint = new Paint();

		final int textLines = countLines( text, typeface, textSize, reducedWidth );
		if ( textLines <= 0 )
		{
			return;
		}

		paint.setTypeface( typeface );
		paint.setTextSize( textSize );

		final FontMetrics fontMetrics = paint.getFontMetrics();

		final int offset = 0;
		final int reducedH = reducedHeight + offset;
		// Integer division, so any leftover pixels fall below the last slot.
		final int spacePerLine = reducedH / textLines;

		// First baseline: the slot centre plus half of |top| - |bottom|, which puts the middle of
		// the glyph box on the slot centre; e.g. a reduced height of 90 with 3 lines gives
		// 30-pixel slots and a first centre at paddingTop + 15.
		int yPos = paddingTop + ( spacePerLine / 2 ) + offset + (int)( ( Math.abs( fontMetrics.top ) - Math.abs( fontMetrics.bottom ) ) / 2f );

		paint.setStyle( Style.FILL_AND_STROKE );
		paint.setAntiAlias( true );
		paint.setTextAlign( textAlignment );
		paint.setColor( color );

		final BlurMaskFilter blurDeep = new BlurMaskFilter( 3.0f, Blur.OUTER );
		final BlurMaskFilter blurShallow = new BlurMaskFilter( 2.0f, Blur.OUTER );

			final String[] wrappedLines = wrapText( text, text.length(), typeface, textSize, reducedWidth );

			if ( wrappedLines == null || wrappedLines.length <= 0 )
			{
				android.util.Log.e( "TRU", "textLines does not contain any text!!!!" );
				return;
			}

			for ( int i = 0; i < textLines; i++ )
			{
				final Path path = new Path();
				// Each line is drawn along a horizontal path spanning the padded width, so the
				// Paint alignment positions the line within that span.
				path.moveTo( paddingLeft, yPos );
				path.lineTo( (float) paddingLeft + reducedWidth, yPos );
				canvas.drawTextOnPath( wrappedLines[ i ], path, 0, 0, paint );
				yPos += spacePerLine;
			}

	}

	/**
	 * Shorthand for drawTextAutoFit with centred alignment.
	 */
	public static void drawCenteredText( Canvas canvas,
													 final String text,
													 final Typeface typeface,
													 final int width,
													 final int height,
													 final int maxLines,
													 final int paddingLeft,
													 final int paddingTop,
													 final int paddingRight,
													 final int paddingBottom,
													 final int color)
	{
		drawTextAutoFit( canvas, text, typeface, Align.CENTER, width, height, maxLines, paddingLeft, paddingTop, paddingRight, paddingBottom, color );
	}

	/**
	 * Sizes text the same way as fitTextSize, then draws the wrapped lines at that size in equal
	 * vertical slots, as drawTextFixedSize does.
	 */
	public static void drawTextAutoFit( Canvas canvas,
													final String text,
													final Typeface typeface,
													final Align textAlignment,
													final int width,
													final int height,
													final int maxLines,
													final int paddingLeft,
													final int paddingTop,
													final int paddingRight,
													final int paddingBottom,
													final int color)
	{
		if ( width <= 0 || height <= 0 || text == null || typeface == null )
		{
			return;
		}

		final int reducedWidth = width - ( paddingLeft + paddingRight );
		final int reducedHeight = height - ( paddingTop + paddingBottom );

		final Paint paint = new Paint();

		// 1. fit the text into the available area
		float textSize = findTextSizeForLines( text, typeface, reducedWidth, reducedHeight + 0 );

		// 2. limit the number of lines
		final int textLines = countLines( text, typeface, textSize, reducedWidth );
		if ( textLines <= 0 )
		{
			return;
		}
      final float narrowSize;
      final int lines;
		// maxLines of 0 or less means no limit, and the area-fitted size is kept.
		if ( textLines > maxLines && maxLines > 0 )
		{
			narrowSize = findTextSizeForWidth( text, typeface, maxLines, reducedWidth );
			final float shortSize = findTextSizeForHeight( typeface, reducedHeight );

			if ( shortSize < narrowSize )
			{
            textSize = shortSize;
         }
         else
         {
            textSize = narrowSize;
         }

         lines = maxLines;
		}
      else
      {
         lines = textLines;
      }

		paint.setTypeface( typeface );
		paint.setTextSize( textSize );

		final FontMetrics fontMetrics = paint.getFontMetrics();

		final int offset = 0;
		final int reducedH = reducedHeight + offset;
		// Slots are sized by the planned line count, not the wrapped count: if the chosen size
		// wraps into fewer lines, the text fills only the upper slots, and wrapped lines beyond
		// lines are not drawn.
		final int spacePerLine = reducedH / lines;

		int yPos = paddingTop + ( spacePerLine / 2 ) + offset + (int)( ( Math.abs( fontMetrics.top ) - Math.abs( fontMetrics.bottom ) ) / 2f );

		paint.setStyle( Style.FILL_AND_STROKE );
		paint.setAntiAlias( true );
		paint.setTextAlign( textAlignment );
		paint.setColor( color );

		final BlurMaskFilter blurDeep = new BlurMaskFilter( 3.0f, Blur.OUTER );
		final BlurMaskFilter blurShallow = new BlurMaskFilter( 2.0f, Blur.OUTER );

			final String[] wrappedLines = wrapText( text, text.length(), typeface, textSize, reducedWidth );

			if ( wrappedLines == null || wrappedLines.length <= 0 )
			{
				android.util.Log.e( "TRU", "textLines does not contain any text!!!!" );
				return;
			}

			for ( int i = 0; i < lines && i < wrappedLines.length; i++ )
			{
				final Path path = new Path();
				path.moveTo( paddingLeft, yPos );
				path.lineTo( (float) paddingLeft + reducedWidth, yPos );
				canvas.drawTextOnPath( wrappedLines[ i ], path, 0, 0, paint );
				yPos += spacePerLine;
			}

	}

	/**
	 * Splits the first length characters of original into lines no wider than maxWidth at the
	 * given size. Lines are trimmed and empty ones dropped, except the final remainder, which is
	 * always added, so the result has at least one entry.
	 */
	public static String[] wrapText( final String original, final int length, final Typeface typeface, final float textSize, final int maxWidth )
	{
		int nextIndex = 0;
		final Paint paint = new Paint();
		paint.setTypeface( typeface );
		paint.setTextSize( textSize );
		final ArrayList< String > lines = new ArrayList< String >();
		while ( true )
		{
			// breakText gives how many characters from nextIndex fit in maxWidth; at least one is
			// taken so the loop always advances.
			final int partialSize = paint.breakText( original, nextIndex, length, true, maxWidth, null );
			final int l = partialSize > 0 ? partialSize : 1;
			// Once the fitted span reaches the end of the text or of length, the rest becomes the
			// final line below.
			if ( ( nextIndex + l >= original.length() ) || ( nextIndex + l >= length ) )
			{
				break;
			}

			// The search range includes the character just after the fitted span, so a line that
			// ends right before a space is cut there without backing up.
			int wsIdx = lastWhitespaceIndex( original, nextIndex, nextIndex + l + 1 );
			// With no usable whitespace the line is cut at the fit; e.g. with "hello world again"
			// and 12 characters fitting from 0, the space at 11 gives len 11 and the line "hello
			// world".
			final int len = ( wsIdx == -1 || wsIdx <= nextIndex ) ? l : ( wsIdx - nextIndex );
			final String line = original.substring( nextIndex, nextIndex + len ).trim();
			if ( line.length() > 0 )
			{
				lines.add( line );
			}

			nextIndex += len;

			if ( nextIndex >= original.length() )
			{
				break;
			}
		}

		final int end = original.length();
		// The remainder is clipped to length and may be empty, e.g. for empty text.
		lines.add( original.substring( nextIndex, ( end > length ) ? length : end ).trim() );

		return lines.toArray( new String[ lines.size() ] );
	}

   /**
    * Finds the size at which text fills a width by height box, trying 1, 2, 3 and more lines. For
    * n lines it compares the size fitting the text into n lines of width with the size fitting one
    * line of height / n. E.g. height-limited 100 against width-limited 30 moves on; height / 2
    * giving 50 still exceeds 30, so 2 lines are tried. A width-limited 55 there beats 50, so 50 is
    * returned.
    */
   private static float findTextSizeForLines( final String text, final Typeface typeface, final int width, final int height )
   {
      int numLines = 0;
      float textSize = findTextSizeForHeight( typeface, height );

      // add lines until the width-limited size no longer falls below the height-limited size
      while ( true )
      {
         numLines++;

         final float textSizeWidth = findTextSizeForWidth( text, typeface, numLines, width );
         if ( textSizeWidth > textSize )
         {
            return textSize;
         }

         // Integer division of height for the next line count.
         textSize = findTextSizeForHeight( typeface, height / ( numLines + 1 ) );
         if ( textSize <= textSizeWidth )
         {
            return textSizeWidth;
         }
      }
   }
}
