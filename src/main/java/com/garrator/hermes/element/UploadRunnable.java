/*
 * Performs one upload of an image element's source on a worker thread. It resolves a local file,
 * writing the bitmap as a PNG when no path resolves, streams the file to the uploader, and appends
 * any returned entries to the element's resource. Completion is posted to the element as an
 * UploadFinishedRunnable.
 */
package com.garrator.hermes.element;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.garrator.hermes.thumbnail.MediaSourceRetriever;
import com.garrator.hermes.transfer.Finishable;
import com.garrator.hermes.transfer.TransferSource;
import com.garrator.hermes.transfer.Uploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

final class UploadRunnable implements Runnable {

	final ImageElement owner;
	Uploader uploader;
	String path;
	TransferSource callback;
	String key;
	Finishable progress;

	public UploadRunnable(ImageElement owner, Uploader uploader, String path, TransferSource callback, String key) {
		this.owner = owner;
		this.uploader = uploader;
		this.path = path;
		this.callback = callback;
		this.key = key;
		// The progress marker is created on the caller's thread during construction and finished
		// later by UploadFinishedRunnable.
		progress = callback.createFinishable();
	}

	@Override
	public final void run() {
		try {
			// The path is resolved again at run time. If it does not resolve, the bitmap is cached
			// as a PNG as in getCachePath. With no bitmap, the run posts completion with nothing
			// uploaded.
			path = MediaSourceRetriever.resolveLocalPath(owner.getContext(), owner.sources.findResource(""), key);
			if (path == null) {
				int firstId = MediaSourceRetriever.firstResourceId(owner.sources.findResource(""));
				if (owner.bitmap == null) {
					owner.post(new UploadFinishedRunnable(this));
					return;
				}
				path = "resource_id_" + firstId + ".png";
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				File dir2 = new File(dir, "VideoPostcardPublicCache");
				File file = new File(dir2, path);
				try {
					dir2.mkdirs();
					FileOutputStream fos = new FileOutputStream(file);
					owner.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
					path = file.getAbsolutePath();
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			}
			File file = new File(path);
			String localName = file.getName();
			long length = file.length();
			FileInputStream stream;
			try {
				stream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				// An unreadable file counts as a failed transfer, and the run ends with nothing
				// uploaded.
				callback.createTransfer().fail();
				owner.post(new UploadFinishedRunnable(this));
				return;
			}
			// The returned list is treated as MediaEntry items, each appended to the resource
			// under the empty key.
			List uploadSources = uploader.upload(localName, key, stream, length, callback.createTransfer());
			if (uploadSources != null) {
				MediaResource resource = owner.sources.findResource("");
				if (resource != null)
					for (MediaEntry source : (List<MediaEntry>) uploadSources)
						resource.addSource(source);
			}
			owner.post(new UploadFinishedRunnable(this));
		} catch (Throwable th) {
			Log.e("UploaderRunnable", "caught Throwable", th);
		}
	}
}
