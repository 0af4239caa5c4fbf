/*
 * Finds elements and attributes in XML held as a plain string by scanning text, without building a
 * document tree. extractElement locates an opening tag from a caller-held position and pairs it
 * with its matching closing tag by counting nested openings of the same name. It returns the whole
 * element text and moves the position past it, so repeated calls walk sibling elements. Tag
 * matches need a space, tab, line break or '>' after the name, so a shorter name is not matched
 * inside a longer one.
 */
package com.garrator.hermes.xml;

public final class XmlTags
{
	/**
	 * Returns the index of the first "<tag" at or after from that is followed by whitespace or
	 * '>', or -1; e.g. for Segment it skips "<Segments" and finds "<Segment>".
	 */
	private static int indexOfTag( final String xml, final String tag, final int from )
	{
		final String openTag = "<" + tag;

		int index = xml.indexOf( openTag, from );
		if ( index >= 0 )
		{
			while ( true )
			{
				if ( ( index + openTag.length() ) >= xml.length() )
				{
					return -1;
				}

				final char cursor = xml.charAt( index + openTag.length() );
				if ( cursor == ' ' || cursor == '\t' || cursor == '>' || cursor == '\r' || cursor == '\n' )
					break;

				index = xml.indexOf( openTag, index + 1 );
				if ( index < 0 )
					break;
			}
		}

		return index;
	}

	/**
	 * Uses the first occurrence of name before the first '>'. The value is taken to start two
	 * characters after name (past =") and to end at the next quote.
	 */
	public static String getAttribute( final String tag, final String name )
	{
		String value = null;

		final int tagEnd = tag.indexOf( '>' );

		if ( tagEnd >= 0 )
		{
			final int nameStart = tag.indexOf( name );
			if ( nameStart >= 0 && nameStart <= tagEnd )
			{
				// E.g. for <E type="compound"> and name type, nameStart is 3, the value starts at
				// 9 and ends at the quote at 17, giving compound.
				final int valueStart = nameStart + name.length() + 2;
				final int valueEnd = tag.indexOf( '"', valueStart );
				if ( valueEnd >= 0 && valueEnd <= tagEnd )
				{
					value = tag.substring( valueStart, valueEnd );
				}
			}
		}

		return value;
	}

	/**
	 * curPos[0] is the search start and is set just past the closing '>' on success; on a null
	 * result it is left unchanged.
	 */
	public static String extractElement( final String xml, final String tag, final int[] curPos )
	{
		if ( curPos == null || curPos.length == 0 )
		{
			return null;
		}

		if ( xml == null || tag == null || xml.length() <= curPos[ 0 ] )
		{
			return null;
		}

		final int startPos = indexOfTag( xml, tag, curPos[ 0 ] );
		if ( startPos < 0 )
		{
			return null;
		}

		int nesting = 0;

		int endPos = findClosingTag( xml, tag, startPos );
		if ( endPos < 0 )
		{
			return null;
		}

		int searchIdx = startPos + 1;

		// each nested opening tag before the current closing tag moves the end to the next closing tag
		while ( true )
		{
			// Each same-name opening before the current closing tag moves the end one closing tag
			// further; e.g. in <A><A></A></A> the inner <A> pushes the end from the first </A> to
			// the second.
			searchIdx = indexOfTag( xml, tag, searchIdx );
			if ( searchIdx >= 0 && searchIdx < endPos )
			{
				++nesting;
				++searchIdx;
			}

			if ( nesting == 0 )
			{
				final String result = xml.substring( startPos, endPos + 1 );
				curPos[ 0 ] = endPos + 1;
				return result;
			}

			endPos = findClosingTag( xml, tag, endPos + 1 );
			if ( endPos < 0 )
			{
				return null;
			}

			--nesting;
		}
	}

	/**
	 * Returns the index of the '>' that ends the first "</tag" at or after from followed by
	 * whitespace or '>', or -1 if none.
	 */
	private static int findClosingTag( final String xml, final String tag, final int from )
	{
		int endPos = -1;

		final String closeTag = "</" + tag;

		int startIdx = xml.indexOf( closeTag, from );
		// As in indexOfTag, "</Segment" does not match "</Segments".
		while ( startIdx >= 0 && startIdx + closeTag.length() < xml.length()
				&& " \t>\r\n".indexOf( xml.charAt( startIdx + closeTag.length() ) ) < 0 )
		{
			startIdx = xml.indexOf( closeTag, startIdx + 1 );
		}
		if ( startIdx >= 0 )
		{
			endPos = xml.indexOf( ">", startIdx );
		}

		return endPos;
	}

}
