/*
 * Turns the attributes of one parsed source tag into a MediaEntry: sourceType picks the
 * SourceLocation, and each location reads its own attributes to build its concrete entry class. An
 * unrecognised location or an unparsable resource id yields null rather than an exception.
 */
package com.garrator.hermes.element;

import android.app.Activity;
import android.net.Uri;

import com.garrator.hermes.HermesActivity;

import org.xml.sax.Attributes;

/**
 * Represents a single media source.
 *
 */
public abstract class MediaEntryBase implements MediaEntry
{
	public static MediaEntry fromAttributes(Activity activity, ResourceType type, 
			Attributes atts)
	{
		MediaEntry source = null;
		
		String value = atts.getValue("sourceType");
		SourceLocation location = null;
		
		try
		{
			// A missing sourceType makes valueOf throw NullPointerException and an unknown name
			// throws IllegalArgumentException; both leave location null.
			location = SourceLocation.valueOf(value); 
		}
		catch (IllegalArgumentException e) {}
		catch (NullPointerException e1) {}
		
		if (location != null)
		{
			switch (location)
			{
				case INTERNAL_APPLICATION_RESOURCE:
					String idText = atts.getValue("resourceId");
					
					try
					{
						// A missing or non-numeric resourceId, e.g. "abc", throws
						// NumberFormatException here and leaves source null.
						int resId = Integer.valueOf(idText);
						source = new ResourceImageSource(resId);
					}
					catch (Exception e) {}
					break;
				case INTERNAL_APPLICATION_ASSET:
					String uri = atts.getValue("assetUri");
					source = new UriImageSource(uri);
					break;
				case DEVICE_LOCAL_URI:
					String extension = null;
					uri = atts.getValue("uri");
					
					// Get the extension from the file's path.
					switch (type)
					{
						case AUDIO:
							extension = HermesActivity.getFileExtension(
									HermesActivity.getMediaDataPath(
											activity, Uri.parse(uri)));
							break;
						case VIDEO:
							extension = HermesActivity.getFileExtension(
									HermesActivity.getActivityDataPath(
											activity, Uri.parse(uri)));
							break;
						case IMAGE:
							extension = HermesActivity.getFileExtension(
									HermesActivity.getDataPath(
											activity, Uri.parse(uri)));
							break;
					}
					source = new DeviceLocalUriSource(uri, extension);
					break;
				case PLAIN_HTTP:
					uri = atts.getValue("url");
					source = new WebSource(uri);
					break;
				case DROP_BOX_SHARED:
					uri = atts.getValue("url");
					String ext = atts.getValue("extension");
					source = new DropBoxSharedSource(uri, ext);
					break;
			}
		}
		
		return source;
	}
}
