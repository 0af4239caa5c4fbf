package com.garrator.hermes.element;

import android.net.Uri;

public final class UriImageSource extends MediaEntryBase {

	private Uri uri;

	/**
	 * Constructor with the String form of a Uri. Calls Uri.parse().
	 * @param resumeUri the Uri string, or null
	 */
	public UriImageSource(String resumeUri) {
		uri = resumeUri==null?null:Uri.parse(resumeUri);
	}

	/**
	 * Constructor with a Uri, or null.
	 * @param sourceUri the Uri, or null
	 */
	public UriImageSource(Uri sourceUri) {
		// Parsing the string form gives this instance its own Uri object.
		uri = sourceUri==null?null:Uri.parse(sourceUri.toString());
	}

	/**
	 * Returns the Uri provided in the constructor, or null. The Uri is defensively copied.
	 * @return the Uri to source of original image, or null
	 */
	public final Uri getSourceUri() {
		return uri==null?null:Uri.parse(uri.toString());
	}

	@Override
	public final SourceLocation getLocation() {
		return SourceLocation.INTERNAL_APPLICATION_ASSET;
	}

	@Override
	public final String getUri() {
		String ret = null;
		if (uri != null) {
			String path = uri.toString();
			int dot = path.lastIndexOf(".");
			// Null when there is no dot or the dot is the last character.
			if (dot >= 0 && path.length() > dot+1)
				ret = path.substring(dot+1);
		}
		return ret;
	}

	@Override
	public final String toXml() {
		StringBuffer xml = new StringBuffer();
		xml.append("<Source ");
		xml.append("sourceType").append("=\"").append(Element.TYPE_INTERNAL_APPLICATION_ASSET).append("\" ");
		// A null Uri is written as an empty assetUri.
		xml.append("assetUri").append("=\"").append(uri==null?(""):(uri.toString())).append("\" ");
		xml.append(">");
		xml.append("</Source>");
		return xml.toString();
	}
}
