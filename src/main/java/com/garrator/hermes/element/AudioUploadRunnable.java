/*
 * Uploads an audio element's local file: run resolves the file, streams it through the Uploader
 * and adds the returned media entries to the element's resource. Every outcome except a caught
 * Throwable ends by posting an UploadCompleteRunnable through the element.
 */
package com.garrator.hermes.element;

import android.util.Log;

import com.garrator.hermes.transfer.Finishable;
import com.garrator.hermes.transfer.TransferSource;
import com.garrator.hermes.transfer.Uploader;
import com.garrator.hermes.thumbnail.MediaSourceRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

final class AudioUploadRunnable implements Runnable
{
	final AudioElement element;
	String localPath;
	String key;
	Finishable finishable;
	TransferSource source;
	Uploader uploader;
	
	public AudioUploadRunnable(AudioElement element, Uploader uploader, String localPath, TransferSource source, String key)
    {
	    this.element = element;
	    this.uploader = uploader;
	    this.localPath = localPath;
	    this.source = source;
	    this.key = key;
	    
	    finishable = source.createFinishable();
    }

	@Override
	public void run()
	{
		try
		{
			// Resolve the local file to upload.
			MediaResource resource = element.sources.findResource("");
			// The resolved path overwrites the localPath given to the constructor; a null result
			// skips the upload.
			localPath = MediaSourceRetriever.resolveLocalPath(element.getContext(), resource, key);
		
			if (localPath != null)
			{
				File file = new File(localPath);
				String fileName = file.getName(); 
				long fileSize = file.length();
				
				FileInputStream input;
				try
				{
					input = new FileInputStream(file);
				}
				catch (FileNotFoundException e)
				{
					// A file that cannot be opened fails a separately created transfer, and run
					// returns right after posting completion.
					source.createTransfer().fail();
					element.post(new UploadCompleteRunnable(this));
					return;
				}
				
				// Upload and get result.
				List<MediaEntry> keys = uploader.upload(fileName, key, input, fileSize, source.createTransfer());
				
				if (keys != null)
				{
					// The resource is looked up again after the upload; if that lookup gives null,
					// the returned entries are not attached.
					resource = element.sources.findResource("");
					
					if (resource != null)
					{
						// Add the uploaded media sources to the resource.
						for (MediaEntry source : keys)
						{
							// Here source is the loop's MediaEntry, which shadows the
							// TransferSource field.
							resource.addSource(source);
						}
					}
				}
			}
			element.post(new UploadCompleteRunnable(this));
		}
		catch (Throwable t)
		{
			// The Throwable is only logged; no completion is posted on this path.
			Log.e("UploaderRunnable", "caught Throwable", t);
		}
	}
}
