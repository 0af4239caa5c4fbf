/*
 * Turns a MediaResource record into a thumbnail bitmap by trying its sources in a fixed order: app
 * resources, then assets, then device-local URIs, returning the first that decodes. loadBitmap and
 * loadPlaceholderBitmap first add a source to the record and then hand off to loadThumbnail, which
 * reports the scale it used through the optional scale2x array. sourcesAvailable walks the same
 * tiers plus web and shared tiers, downloading those through cacheAndInsertMedia into a public
 * cache folder and the media store and appending the results to the record. Image decoding retries
 * after OutOfMemoryError with a doubled inSampleSize.
 */
package com.garrator.hermes.thumbnail;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.transfer.SimpleTransfer;
import com.garrator.hermes.transfer.TransferHandle;
import com.garrator.hermes.transfer.TransferState;
import com.garrator.hermes.download.UrlDownloader;
import com.garrator.hermes.element.DeviceLocalUriSource;
import com.garrator.hermes.element.DropBoxSharedSource;
import com.garrator.hermes.element.MediaResource;
import com.garrator.hermes.element.MediaSource;
import com.garrator.hermes.element.MediaEntry;
import com.garrator.hermes.element.ResourceImageSource;
import com.garrator.hermes.element.ResourceType;
import com.garrator.hermes.element.SourceLocation;
import com.garrator.hermes.element.UriImageSource;
import com.garrator.hermes.element.WebSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Retrieves the thumbnail to display from the given {@link MediaResource} metadata
 * object.
 */
public final class MediaSourceRetriever
{

    /**
     * Returns the id of the first INTERNAL_APPLICATION_RESOURCE source, or 0 when the record is
     * null or has no such source. Entries in that location are cast to ResourceImageSource, so an
     * entry of another class there would throw ClassCastException.
     */
    public static int firstResourceId(MediaResource mediaSrc)
    {
        // 0 is the result reported when nothing is found.
        int resId = 0;
        if (mediaSrc != null)
        {
            for (MediaEntry source : mediaSrc.getSources(SourceLocation.INTERNAL_APPLICATION_RESOURCE))
            {
                ResourceImageSource iSource = (ResourceImageSource) source;

                resId = iSource.getResourceId();
                // Only the first entry matters, so the loop body runs at most once.
                break;
            }
        }
        return resId;
    }

    /**
     * Updates the media metadata source from the bitmapUri, if not null
     * and then returns a bitmap that should be used to display the
     * thumbnail on screen
     *
     * @param hermesActivity Anroid UI activity
     * @param bitmapUri uri of the local bitmap
     * @param slide the metadata record to pull the info from
     * @param scale2x if not null, then fills in the first element with the
     * scale factor used by the retreiver (if the image is re-scaled, or the
     * scale used when creating a video frame thumbnail)
     * @return the bitmap, or null if not present
     */
    public static Bitmap loadBitmap(Activity hermesActivity, Uri bitmapUri, MediaResource slide, double[] scale2x)
    {
        // Stays null when no record is given, since nothing is added or looked up then.
        Bitmap bmp = null;
        if (slide != null)
        {
            // With no URI the record is left as is and only the thumbnail lookup below runs.
            if (bitmapUri != null)
            {
                // update the media source from the uri
                if (bitmapUri.toString().startsWith("file:///android_asset/"))
                {
                    // special case for an asset source
                    slide.addSource(new UriImageSource(bitmapUri));
                }
                else
                {
                    // Non-asset URIs become a DeviceLocalUriSource only for IMAGE and VIDEO
                    // records; for AUDIO or any other type the record is unchanged, though
                    // loadThumbnail is still called and returns null for those types.
                    ResourceType mediaType = slide.getType();
                    if (mediaType == ResourceType.IMAGE)
                    {
                        // The image path comes from getDataPath, and its extension becomes the
                        // type string stored with the local source.
                        String filePath = HermesActivity.getDataPath(hermesActivity, bitmapUri);
                        String fileType = HermesActivity.getFileExtension(filePath);
                        DeviceLocalUriSource lclSrc = new DeviceLocalUriSource(bitmapUri, fileType);
                        slide.addSource(lclSrc);
                    }
                    else if (mediaType == ResourceType.VIDEO)
                    {
                        // Video URIs resolve their path through getActivityDataPath instead; the
                        // extension is used the same way.
                        String filePath = HermesActivity.getActivityDataPath(hermesActivity, bitmapUri);
                        String fileType = HermesActivity.getFileExtension(filePath);
                        DeviceLocalUriSource lclSrc = new DeviceLocalUriSource(bitmapUri, fileType);
                        slide.addSource(lclSrc);
                    }
                }
            }

            // retrieve the thumbnail from the metadata
            bmp = loadThumbnail(hermesActivity, slide, scale2x);
        }
        // Whatever loadThumbnail found, null included, is passed back; scale2x is only written by
        // that call for IMAGE and VIDEO records.
        return bmp;
    }


    /**
     * Decodes a drawable resource, starting at inSampleSize 1 and doubling it after each
     * OutOfMemoryError. Sizes 1, 2, 4 up to 1024 are tried, eleven attempts; the eleventh failure
     * raises the size to 2048, which stops the loop with null. Any other Throwable stops at once
     * with null. sourcesAvailable uses the result only to test that the resource decodes.
     */
    private static Bitmap decodeResourceScaled(Context ctx, int resId)
    {
        Bitmap bmp =  null;
        int sampleSize = 1;
        boolean tryAgain = true;
        while (tryAgain)
        {
            try
            {
                BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
                // An inSampleSize of n keeps every nth pixel in each dimension, so each doubling
                // cuts the memory needed to about a quarter.
                bfoOptions.inSampleSize = sampleSize;
                bmp = BitmapFactory.decodeResource(ctx.getResources(), resId, bfoOptions);

                // done, a failed decode would fail again with the same sample size
                tryAgain = false;
            }
            catch(OutOfMemoryError err)
            {
                sampleSize *= 2;
                // Past 1024 the resource is treated as undecodable and null is returned.
                if (sampleSize > 1024)
                {
                    // fail
                    tryAgain = false;
                }
            }
            catch (Throwable th)
            {
                tryAgain = false;
            }
        }
        return bmp;
    }

    private static Bitmap decodeAssetScaled(Context ctx, Uri assetUri)
    {
        Bitmap bmp =  null;
        AssetManager assetManager = ctx.getResources().getAssets();
        String assetFilePath = Uri.decode(assetUri.toString());
        if (assetFilePath.indexOf("file:///android_asset/") >= 0)
        {
            assetFilePath = assetFilePath.substring(22);
        }
        int sampleSize = 1;
        boolean tryAgain = true;
        while (tryAgain)
        {
            // A fresh stream is opened on each attempt because decodeStream has consumed the
            // previous one.
            InputStream fis = null;
            try
            {
                fis = assetManager.open(assetFilePath);
                BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
                bfoOptions.inSampleSize = sampleSize;
                bmp = BitmapFactory.decodeStream(fis, null, bfoOptions);
                // Reached only after decodeStream returned, whether with a bitmap or with null.
                fis.close();;

                // done, a failed decode would fail again with the same sample size
                tryAgain = false;
            }
            catch(OutOfMemoryError err)
            {
                sampleSize *= 2;
                if (sampleSize > 1024)
                {
                    // fail
                    tryAgain = false;
                }
                
                // The stream from the failed attempt is closed so the retry reopens the asset from
                // its start.
                if (fis != null)
                {
                    try
                    {
                        fis.close();
                    }
                    catch (IOException closErr)
                    {}
                    fis = null;
                }
            }
            catch (IOException ioErr)
            {
                // give up
                tryAgain = false;
                // An asset that cannot be opened or read ends the loop with null; its stream is
                // closed if one was opened.
                if (fis != null)
                {
                    try
                    {
                        fis.close();
                    }
                    catch (IOException closErr)
                    {}
                    fis = null;
                }
            }
            catch (Throwable th)
            {
                // Any other failure ends the loop; bmp still holds null because it is only
                // assigned by a decode that returned.
                tryAgain = false;
            }
       }
        return bmp;
    }

    /**
     * Adds the default image resource to the media metadata record (creating an
     * image record if none is given) and returns a bitmap for the thumbnail
     *
     * @param ctx Android context
     * @param mediaSrc the metadata record to pull the info from
     * @param scale2x if not null, then fills in the first element with the
     * scale factor used by the retreiver (if the image is re-scaled, or the
     * scale used when creating a video frame thumbnail)
     * @return the bitmap, or null if not present
     */
    public static Bitmap loadPlaceholderBitmap(Context ctx, MediaResource mediaSrc, double[] scale2x)
    {
        // The placeholder is added as a resource source, the first tier loadThumbnail tries, so it
        // is decoded ahead of any asset or local source the record holds. scale2x receives the
        // sample size used, as in loadThumbnail.
        Bitmap resourceBitmap = null;
        // A missing record is replaced by a new IMAGE record with an empty name and no media
        // source, so a bitmap is still produced; the caller never receives that record.
        if (mediaSrc == null) mediaSrc = new MediaResource(ResourceType.IMAGE, "", (MediaSource)null);
        int placeholderId = DrawableIds.defaultElementImage;
        if (mediaSrc != null)
        {
            MediaEntry iSource = new ResourceImageSource(placeholderId);
            mediaSrc.addSource(iSource);
            resourceBitmap = loadThumbnail(ctx, mediaSrc, scale2x);
        }
        return resourceBitmap;
    }

    /**
     * Downloads urlStr into a file under a cache folder in the public Downloads directory and,
     * once the transfer reports COMPLETED, registers that file in the media store table matching
     * rsrcType. Returns a DeviceLocalUriSource wrapping the new content URI and the file
     * extension, or null when urlStr is null or the transfer did not complete.
     */
    private static MediaEntry cacheAndInsertMedia(Activity hermesActivity, ResourceType rsrcType, String urlStr)
    {
        MediaEntry localSource = null;
        if (urlStr != null)
        {
            // download the url and create a local source from it, using the downloader
            UrlDownloader urlDwnldr = new UrlDownloader();

            // generate a good file name for the globally cached item, and store it in the downloads folder
            String destFileName = urlStr.replace(":", "-cl-").replace("/", "-sl-").replace("?", "-qm-").replace("<", "-lb-").replace(">", "-rb-");
            File publicDownloadsFolder = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
            File publicCaching = new File(publicDownloadsFolder, "VideoPostcardPublicCache");
            File destFile = new File(publicCaching, destFileName);
            // The folder is created before the download so the destination path exists; a false
            // result, as when it already exists, is not checked.
            publicCaching.mkdirs();
            String destFilePath = destFile.getAbsolutePath();
            TransferHandle progressDlg = new SimpleTransfer();
            // The state is read as soon as this call returns, so only a transfer that is already
            // COMPLETED by then yields a source.
            urlDwnldr.downloadToFile(urlStr, destFile, progressDlg);
            if (progressDlg.getState() == TransferState.COMPLETED)
            {
                // add to local media, as if its been stored there from begin with
                ContentResolver resolver = hermesActivity.getContentResolver();

                // The constructor argument is only an initial size; each branch below puts four
                // values.
                ContentValues newValues = new ContentValues(3);
                Uri newUri = null;
                // The file extension serves as the MIME subtype, e.g. if the extension is png the
                // image branch stores image/png.
                String mimeType = HermesActivity.getFileExtension(destFilePath);
                if (rsrcType == ResourceType.IMAGE)
                {
                    // store it in the media db
                    newValues.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "GarraTor");
                    newValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    newValues.put(MediaStore.Images.Media.MIME_TYPE, "image/" + mimeType);
                    newValues.put(MediaStore.Images.Media.DATA, destFilePath);
                    // insert returns the content URI of the new row, which becomes the local
                    // source below.
                    newUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newValues);

                }
                else if (rsrcType == ResourceType.VIDEO)
                {
                    newValues.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "GarraTor");
                    newValues.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                    newValues.put(MediaStore.Video.Media.MIME_TYPE, "video/" + mimeType);
                    newValues.put(MediaStore.Video.Media.DATA, destFilePath);
                    newUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, newValues);

                }
                else if (rsrcType == ResourceType.AUDIO)
                {
                    // Audio rows use ALBUM and DATE_ADDED in place of the bucket name and date
                    // taken used for images and video.
                    newValues.put(MediaStore.Audio.Media.ALBUM, "GarraTor");
                    newValues.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis());
                    newValues.put(MediaStore.Audio.Media.MIME_TYPE, "audio/"+ mimeType);
                    newValues.put(MediaStore.Audio.Media.DATA, destFilePath);
                    newUri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, newValues);
                }
                // For a type other than IMAGE, VIDEO or AUDIO nothing is inserted and newUri stays
                // null, yet a source is still returned, so callers count the download as a
                // success.
                localSource = new DeviceLocalUriSource(newUri, mimeType);
            }
        }
        return localSource;
    }

    /**
     * Called to retrieve the local file path of the media resource
     *
     * @param ctx the HermesActivity
     * @param mediaSrc the media resource metadata entry
     * @param tag hint name of the source to find the cacheData for, null to
     * take any
     *
     * @return the local file path, or null if none was found
     */
    public static String resolveLocalPath(Context ctx, MediaResource mediaSrc, String tag)
    {
        // Finds a file path for the record: first the device-local URI sources, resolved by the
        // activity according to the record type, then the asset sources, whose first match is
        // copied into the public cache folder. ctx must be a HermesActivity, since it is cast for
        // the local lookups. Any Throwable, such as a null record or a failed asset open, is
        // swallowed and null is returned.
        String localPath = null;
        try
        {
            for (MediaEntry source : mediaSrc.getSources(SourceLocation.DEVICE_LOCAL_URI))
            {
                // With a tag, only sources whose getUri() matches it, ignoring surrounding spaces
                // and case, are considered; a source with no URI is skipped.
                if (tag != null)
                {
                    String lclSrcTag = source.getUri();
                    if ((lclSrcTag == null) || !lclSrcTag.trim().equalsIgnoreCase(tag))
                    continue;
                }
                
                // otherwise, resolve the file path of the local Uri, if present
                Uri mediaFileUri = ((DeviceLocalUriSource) source).getLocalUri();
                if (mediaFileUri != null)
                {
                    // The lookup used depends on the record type; for any other type localPath
                    // stays null and the next source is tried.
                    if (mediaSrc.getType() == ResourceType.IMAGE)
                    {
                        localPath = ((HermesActivity) ctx).getFilePath(mediaFileUri);
                    }
                    else if (mediaSrc.getType() == ResourceType.VIDEO)
                    {
                        localPath = ((HermesActivity) ctx).getVideoPath(mediaFileUri);
                    }
                    else if (mediaSrc.getType() == ResourceType.AUDIO)
                    {
                        localPath = ((HermesActivity) ctx).getSourcePath(mediaFileUri);
                    }

                    if (localPath != null)
                    {
                        // The first local source that resolves ends the search, so assets are only
                        // copied when no local source resolves.
                        return localPath;
                    }
                }
            }

            // next check the assets URIs
            for (MediaEntry source : mediaSrc.getSources(SourceLocation.INTERNAL_APPLICATION_ASSET))
            {
                if (tag != null)
                {
                    String assetSrcTag = source.getUri();
                    if ((assetSrcTag == null) || !assetSrcTag.trim().equalsIgnoreCase(tag))
                    continue;
                }
                
                Uri assetUri = ((UriImageSource) source).getSourceUri();
                if (assetUri != null)
                {
                    InputStream ins = null;
                    AssetManager assets = ctx.getResources().getAssets();
                    String assetName = Uri.decode(assetUri.toString());
                    // Same decoding and prefix stripping as decodeAssetScaled.
                    if (assetName.indexOf("file:///android_asset/") >= 0)
                    {
                        assetName = assetName.substring(22);
                    }

                    // A missing asset throws here; the outer handler swallows it and the method
                    // returns null without trying later assets.
                    ins = assets.open(assetName);

                    // copy to the disk and return new file path
                    String destFileName = "asset_" + assetName.hashCode() + "_" + assetUri.getLastPathSegment();
                    // The copy is named "asset_", the hash of the asset path, "_" and the last URI
                    // segment, so repeated calls for one asset write to the same file, and assets
                    // sharing a file name in different folders usually get different names.
                    File publicDownloadsFolder = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
                    File publicCaching = new File(publicDownloadsFolder, "VideoPostcardPublicCache");
                    File destFile = new File(publicCaching, destFileName);
                    // Failure to create or write the copy returns null at once rather than moving
                    // on to the next asset.
                    try
                    {
                        publicCaching.mkdirs();
                        FileOutputStream fos = new FileOutputStream(destFile);
                        boolean cntinue = true;
                        byte[] buf = new byte[1024];
                        // Copies in 1024-byte chunks until read returns no bytes, which at end of
                        // stream is -1.
                        while (cntinue)
                        {
                            int count = ins.read(buf);
                            if (count > 0)
                            {
                                fos.write(buf, 0, count);
                            }
                            else
                            {
                                cntinue = false;
                            }
                        }
                        fos.close();
                        localPath = destFile.getAbsolutePath();
                        // Only the first asset copied is used.
                        break;
                    }
                    catch(FileNotFoundException e)
                    {
                        // copy failed, give up
                        return null;
                    }
                    catch(IOException e)
                    {
                        // copy failed, give up
                        return null;
                    }
                }
            }

        }
        catch (Throwable th)
        {
        }

        return localPath;
    }

    /**
     * Checks whether the media resource has sources that can be loaded, downloading
     * web and shared sources into the local media store when needed.
     *
     * @param hermesActivity Anroid UI activity
     * @param mediaSrc the media resource metadata entry
     * @return true if all the sources of one kind could be loaded
     */
    public static boolean sourcesAvailable(Activity hermesActivity, MediaResource mediaSrc)
    {
        // Tests each source tier in turn: resources, assets, device-local URIs, plain web URLs,
        // then shared links. A tier counts as available only when it has at least one source and
        // every source in it passed; one passing and one failing source give 1 and 1, so the next
        // tier is tried, and an empty tier gives 0 and 0 and falls through too. numSourcesTried
        // counts only the sources that failed.
        boolean sourcesAreAvailable = false;

        // first, check the embedded resources, only the app will have these
        Bitmap cacheData = null;
        int numSourcesTried = 0;
        int numSourcesSucceeded = 0;

        // mediaSrc must be non-null, as its sources are read without a check.
        for (MediaEntry source : mediaSrc.getSources(SourceLocation.INTERNAL_APPLICATION_RESOURCE))
        {
            ResourceImageSource iSource = (ResourceImageSource) source;
            int resId = iSource.getResourceId();
            // The placeholder resource returns true at once, before any decode, whatever earlier
            // sources in the tier did.
            if (resId == DrawableIds.defaultElementImage)
            {
                // the default image is always available
                sourcesAreAvailable = true;
                return sourcesAreAvailable;
            }

            // Each decoded bitmap is recycled right away; only whether the resource decodes
            // matters here.
            cacheData = decodeResourceScaled(hermesActivity, resId);
            if (cacheData != null)
            {
                cacheData.recycle();
                cacheData = null;
                numSourcesSucceeded++;
            }
            else
            {
                numSourcesTried++;
            }
        }
        if ((numSourcesSucceeded > 0) && (numSourcesTried == 0))
        {
            sourcesAreAvailable = true;
        }
        else
        {
            // Asset tier: images must decode, while audio and video assets must hold more than
            // 1024 bytes, e.g. 1024 fails and 1025 passes. For any other type neither counter
            // moves, so the tier falls through.
            List<MediaEntry> assetSources = mediaSrc.getSources(SourceLocation.INTERNAL_APPLICATION_ASSET);
            AssetManager assets = hermesActivity.getResources().getAssets();
            numSourcesTried = 0;
            numSourcesSucceeded = 0;

            for(MediaEntry source: assetSources)
            {
                InputStream ins = null;
                Uri assetUri = ((UriImageSource) source).getSourceUri();
                boolean canLoadVideo = false;
                if (assetUri != null)
                {
                    try
                    {
                        if (mediaSrc.getType() == ResourceType.IMAGE)
                        {
                            String assetFilePath = Uri.decode(assetUri.toString());
                            if (assetFilePath.indexOf("file:///android_asset/") >= 0)
                            {
                                assetFilePath = assetFilePath.substring(22);
                            }
                            // decodeAssetScaled does its own URL decoding and prefix removal from
                            // the URI and returns null on failure, which counts as a failure
                            // below.
                            cacheData = decodeAssetScaled(hermesActivity, assetUri);
                        }
                        else if ((mediaSrc.getType() == ResourceType.AUDIO) || (mediaSrc.getType() == ResourceType.VIDEO))
                        {
                            String assetFilePath = Uri.decode(assetUri.toString());
                            if (assetFilePath.indexOf("file:///android_asset/") >= 0)
                            {
                                assetFilePath = assetFilePath.substring(22);
                            }
                            ins = assets.open(assetFilePath);
                            byte[] buf = new byte[1024];
                            int bytesRead = 0;
                            int totRead = 0;
                            // The whole asset is read only to count its bytes; the data is
                            // discarded.
                            while ((bytesRead = ins.read(buf)) >= 0)
                            {
                                totRead += bytesRead;
                            }
                            if (totRead > 1024)
                            {
                                canLoadVideo = true;
                            }
                            ins.close();
                        }
                    }
                    catch(IOException e)
                    {
                        // A failed open or read is logged; the counting below then decides by
                        // cacheData or canLoadVideo, which stay unset unless the check got that
                        // far.
                        Log.e("MediaSourceRetriever", "IOException opening assetUri: " + assetUri.toString(), e);
                    }
                    catch(Exception e)
                    {
                        Log.e("MediaSourceRetriever", "Exception opening assetUri: " + assetUri.toString(), e);
                    }
                }
                // cacheData is reset to null after every success, so a null here means this asset
                // did not decode.
                if (mediaSrc.getType() == ResourceType.IMAGE)
                {
                    if (cacheData != null)
                    {
                        cacheData.recycle();
                        cacheData = null;
                        numSourcesSucceeded++;
                    }
                    else
                    {
                        numSourcesTried++;
                    }
                }
                if ((mediaSrc.getType() == ResourceType.AUDIO) || (mediaSrc.getType() == ResourceType.VIDEO))
                {
                    if (canLoadVideo)
                    {
                        numSourcesSucceeded++;
                    }
                    else
                    {
                        numSourcesTried++;
                    }
                }
            }
            if ((numSourcesSucceeded > 0) && (numSourcesTried == 0))
            {
                sourcesAreAvailable = true;
            }
            else
            {
                // Local tier: images are decoded at full size, videos must yield a frame near time
                // 0, and audio must stream more than 1024 bytes.
                numSourcesTried = 0;
                numSourcesSucceeded = 0;

                // medium preference, use a file in the local device, if it exists
                for (MediaEntry source : mediaSrc.getSources(SourceLocation.DEVICE_LOCAL_URI))
                {
                    Uri mediaFileUri = ((DeviceLocalUriSource) source).getLocalUri();
                    // A source without a local URI counts toward neither total.
                    if (mediaFileUri != null)
                    {
                        InputStream ins = null;
                        if (mediaSrc.getType() == ResourceType.IMAGE)
                        {
                            try
                            {
                                ins = hermesActivity.getContentResolver().openInputStream(mediaFileUri);
                                // Decoded with no sample size; an OutOfMemoryError here leaves
                                // cacheData null and the source counts as failed.
                                cacheData = BitmapFactory.decodeStream(ins);

                                try
                                {
                                    ins.close();
                                    ins = null;
                                }
                                catch(IOException e)
                                {
                                    Log.e("MediaSourceRetriever", "IOException opening mediaUri: " + mediaFileUri.toString(), e);
                                }
                            }
                            catch (FileNotFoundException e)
                            {
                                e.printStackTrace();
                            }
                            catch(OutOfMemoryError err)
                            {
                            }
                            if (cacheData != null)
                            {
                                cacheData.recycle();
                                cacheData = null;
                                numSourcesSucceeded++;
                            }
                            else
                            {
                                numSourcesTried++;
                            }
                        }
                        else if (mediaSrc.getType() == ResourceType.VIDEO)
                        {
                            // try to pull a video frame from the local video
                            try
                            {
                                // A source that throws is left out of both totals, so one throwing
                                // source beside one decoding source still makes the tier
                                // available.
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(hermesActivity, mediaFileUri);
                                // OPTION_CLOSEST_SYNC takes the sync frame nearest the start; a
                                // null frame counts as failed.
                                cacheData = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                if (cacheData != null)
                                {
                                    cacheData.recycle();
                                    cacheData = null;
                                    numSourcesSucceeded++;
                                }
                                else
                                {
                                    numSourcesTried++;
                                }
                            }
                            catch (Exception ex)
                            {
                                // ignore, this source is not counted
                            }
                        }
                        else if (mediaSrc.getType() == ResourceType.AUDIO)
                        {
                            // check that this is a valid stream of bytes
                            long totRead = 0;
                            try
                            {
                                ins = hermesActivity.getContentResolver().openInputStream(mediaFileUri);
                                byte[] buf = new byte[1024];
                                int bytesRead = 0;
                                while ((bytesRead = ins.read(buf)) >= 0)
                                {
                                    totRead += bytesRead;
                                }
                                try
                                {
                                    if (ins != null)
                                    {
                                        ins.close();
                                        ins = null;
                                    }
                                }
                                catch(IOException e)
                                {
                                }
                            }
                            catch (FileNotFoundException e)
                            {
                                if (ins != null)
                                {
                                    try
                                    {
                                        ins.close();
                                    }
                                    catch(IOException ioe)
                                    {}
                                    ins = null;
                                }
                            }
                            catch (IOException e)
                            {
                                // judge by the bytes read so far
                            }
                            // Same threshold as for assets: at least 1025 bytes counts as
                            // available.
                            if (totRead > 1024)
                            {
                                numSourcesSucceeded++;
                            }
                            else
                            {
                                numSourcesTried++;
                            }
                        }
                    }
                }
                if ((numSourcesSucceeded > 0) && (numSourcesTried == 0))
                {
                    sourcesAreAvailable = true;
                }
                else
                {
                    numSourcesTried = 0;
                    numSourcesSucceeded = 0;

                    // Web tier: each URL is downloaded and registered through cacheAndInsertMedia;
                    // every resulting source is appended to mediaSrc even when another URL in the
                    // tier fails and the tier is rejected.
                    for (MediaEntry source : mediaSrc.getSources(SourceLocation.PLAIN_HTTP))
                    {
                        String urlStr = ((WebSource) source).getUrl();
                        MediaEntry downloadedSource = cacheAndInsertMedia(hermesActivity, mediaSrc.getType(), urlStr);
                        if (downloadedSource != null)
                        {
                            mediaSrc.addSource(downloadedSource);
                            numSourcesSucceeded++;
                        }
                        else
                        {
                            numSourcesTried++;
                        }
                    }
                    if ((numSourcesSucceeded > 0) && (numSourcesTried == 0))
                    {
                        sourcesAreAvailable = true;
                    }
                    else
                    {
                        numSourcesTried = 0;
                        numSourcesSucceeded = 0;

                        // Shared-link tier, handled like the web tier; if it fails too, the result
                        // stays false.
                        for (MediaEntry source : mediaSrc.getSources(SourceLocation.DROP_BOX_SHARED))
                        {
                            String urlStr = ((DropBoxSharedSource) source).getUrl();
                            MediaEntry downloadedSource = cacheAndInsertMedia(hermesActivity, mediaSrc.getType(), urlStr);
                            if (downloadedSource != null)
                            {
                                mediaSrc.addSource(downloadedSource);
                                numSourcesSucceeded++;
                            }
                            else
                            {
                                numSourcesTried++;
                            }
                        }
                        if ((numSourcesSucceeded > 0) && (numSourcesTried == 0))
                        {
                            sourcesAreAvailable = true;
                        }
                    }
                }
            }
        }
        return sourcesAreAvailable;
    }

    /**
     * Attempts to access the thumbnail in the media metadata record and returns
     * a bitmap for the thumbnail
     *
     * @param ctx the HermesActivity
     * @param mediaSrc the metadata record to pull the info from
     * @param scale2x if not null, then fills in the first element with the
     * scale factor used by the retreiver (if the image is re-scaled, or the
     * scale used when creating a video frame thumbnail)
     * @return the bitmap, or null if not present
     */
    public static Bitmap loadThumbnail(Context ctx, MediaResource mediaSrc, double[] scale2x)
    {
        // Returns the first bitmap decoded from resources, then assets, then device-local URIs, or
        // null; null records and types other than IMAGE and VIDEO return at once without touching
        // scale2x. For images scale is the inSampleSize used; for videos it is the video width
        // over the thumbnail width, at least 0.01, e.g. a 1280-wide video with a 320-wide
        // thumbnail gives 4.0.
        if ((mediaSrc == null) || ((mediaSrc.getType() != ResourceType.IMAGE) && (mediaSrc.getType() != ResourceType.VIDEO)))
        {
            return null;
        }

        // first, use the embedded resources, only the app will have these
        Bitmap cacheData = null;
        double scale = 1.0;
        // downscale is shared by all tiers and only grows: after a resource gives up at 512,
        // assets and local images start decoding at 512.
        int downscale = 1;

        for (MediaEntry source : mediaSrc.getSources(SourceLocation.INTERNAL_APPLICATION_RESOURCE))
        {
            ResourceImageSource iSource = (ResourceImageSource) source;
            int resId = iSource.getResourceId();

            // A decode that returns null ends the retries for this resource and moves to the next
            // one; an OutOfMemoryError retries with double the sample size.
            boolean tryAgain = true;
            while (tryAgain)
            {
                try
                {
                    // try to pull a thumbnail of a certain size, if avail
                    BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
                    bfoOptions.inSampleSize = downscale;
                    cacheData = BitmapFactory.decodeResource(ctx.getResources(), resId, bfoOptions);
                    tryAgain = false;
                    if (cacheData != null)
                    {
                        // The sample size is reported as the scale, e.g. 4 after two
                        // OutOfMemoryErrors starting from 1.
                        scale = downscale;
                        if ((scale2x != null) && (scale2x.length > 0))
                        {
                        	scale2x[0] = scale;
                        }
                        return cacheData;
                    }
                }
                catch(OutOfMemoryError err)
                {
                    downscale *= 2;
                    // Starting from 1, sizes 1 through 256, nine attempts, are tried before the
                    // resource is abandoned.
                    if (downscale > 256)
                    {
                        cacheData = null;
                        tryAgain = false;
                    }
                }
            }
        }

        AssetManager assets = ctx.getResources().getAssets();
        for(MediaEntry source: mediaSrc.getSources(SourceLocation.INTERNAL_APPLICATION_ASSET))
        {
            InputStream ins = null;
            Uri assetUri = ((UriImageSource) source).getSourceUri();

            // An asset with no URI is skipped.
            boolean tryAgain = (assetUri != null);
            while (tryAgain)
            {
                try
                {
                    // For an IMAGE record, the first asset whose decode finishes returns its
                    // result at once, null included, so no later asset or local source is tried
                    // after it; an IOException moves on to the next asset.
                    if (mediaSrc.getType() == ResourceType.IMAGE)
                    {
                        String assetFilePath = Uri.decode(assetUri.toString());
                        if (assetFilePath.indexOf("file:///android_asset/") >= 0)
                        {
                            assetFilePath = assetFilePath.substring(22);
                        }
                        ins = assets.open(assetFilePath);
                        BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
                        bfoOptions.inSampleSize = downscale;
                        cacheData = BitmapFactory.decodeStream(ins, null, bfoOptions);
                        tryAgain = false;
                        if (cacheData != null)
                        {
                            scale = downscale;
                        }

                        // scale2x is written even when the decode gave null; scale then keeps its
                        // earlier value.
                        if ((scale2x != null) && (scale2x.length > 0))
                        {
                            scale2x[0] = scale;
                        }

                        try
                        {
                            ins.close();
                        }
                        catch(IOException e)
                        {
                        }
                        return cacheData;
                    }
                    else if (mediaSrc.getType() == ResourceType.VIDEO)
                    {
                        // fall back to try to pull a video frame from a video asset
                        tryAgain = false;
                        // The video asset is copied to disk through resolveLocalPath, tagged with
                        // this source's URI; a device-local source with a matching URI is checked
                        // first there and may supply the path instead. A null path makes new File
                        // throw, which the Exception handler below logs before the next asset is
                        // tried.
                        String assetFilePath = resolveLocalPath(ctx, mediaSrc, source.getUri());
                        // MediaPlayer.create returns null when the file cannot be opened; the
                        // player is only used to read the video width and is released at once.
                        MediaPlayer mp = MediaPlayer.create(ctx, Uri.fromFile(new File(assetFilePath)));
                        if (mp != null)
                        {
                            int videoWidth = mp.getVideoWidth();
                            mp.release();
                            cacheData = ThumbnailUtils.createVideoThumbnail(assetFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
                            // With no player or no thumbnail, tryAgain is already false, so the
                            // next asset is tried.
                            if (cacheData != null)
                            {
                                // getVideoWidth gives 0 when the width is unknown, which the floor
                                // below turns into 0.01.
                                scale = (double)videoWidth / (double)cacheData.getWidth();

                                if (scale < 0.01) scale = 0.01;
                                if ((scale2x != null) && (scale2x.length > 0))
                                {
                                    scale2x[0] = scale;
                                }
                                return cacheData;
                            }
                        }
                    }
                    else
                    {
                        tryAgain = false;
                    }
                }
                catch(IOException e)
                {
                    tryAgain = false;
                    Log.e("MediaSourceRetriever", "IOException opening assetUri: " + assetUri.toString(), e);
                }
                catch(Exception e)
                {
                    tryAgain = false;
                    Log.e("MediaSourceRetriever", "Exception opening assetUri: " + assetUri.toString(), e);
                }
                catch(OutOfMemoryError er)
                {
                    // As for resources, the retry uses double the sample size until it passes 256.
                    downscale *= 2;
                    if (downscale > 256)
                    {
                        cacheData = null;
                        tryAgain = false;
                    }
                }
            }
        }

        // lastly, try the media files on the local device
        for (MediaEntry source : mediaSrc.getSources(SourceLocation.DEVICE_LOCAL_URI))
        {
            // Local tier: images retry on OutOfMemoryError like the earlier tiers and a decoded
            // image stops the search; a decode that returns null or a missing file moves on to the
            // next source.
            DeviceLocalUriSource lclSrc = (DeviceLocalUriSource) source;
            Uri mediaFileUri = lclSrc.getLocalUri();
            if (mediaFileUri != null)
            {
                InputStream ins = null;
                boolean tryAgain = true;
                if (mediaSrc.getType() == ResourceType.IMAGE)
                {
                    while (tryAgain)
                    {
                        try
                        {
                            ins = ctx.getContentResolver().openInputStream(mediaFileUri);
                            BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
                            bfoOptions.inSampleSize = downscale;
                            cacheData = BitmapFactory.decodeStream(ins, null, bfoOptions);
                            if (cacheData != null)
                            {
                                scale = downscale;
                            }
                            try
                            {
                                ins.close();
                                ins = null;
                            }
                            catch (IOException e)
                            {
                                // ignore
                            }
                            // Both branches end the retries; only OutOfMemoryError leads to
                            // another attempt.
                            if (cacheData != null)
                            {
                                tryAgain = false;
                            }
                            else
                            {
                                tryAgain = false;
                            }
                        }
                        catch (FileNotFoundException e)
                        {
                            tryAgain = false;
                        }
                        catch (OutOfMemoryError err)
                        {
                            downscale *= 2;
                            if (downscale > 256)
                            {
                                cacheData = null;
                                tryAgain = false;
                            }
                        }
                    }
                    if (cacheData != null)
                    {
                        break;
                    }
                }
                else if (mediaSrc.getType() == ResourceType.VIDEO)
                {
                    // The player supplies only the video width; the thumbnail itself is built from
                    // the file path the activity resolves for the URI, so ctx must be a
                    // HermesActivity.
                    MediaPlayer mp = MediaPlayer.create(ctx, mediaFileUri);
                    if (mp != null)
                    {
                        int videoWidth = mp.getVideoWidth();
                        mp.release();
                        cacheData = ThumbnailUtils.createVideoThumbnail(((HermesActivity) ctx).getVideoPath(mediaFileUri), MediaStore.Video.Thumbnails.MINI_KIND);
                        if (cacheData != null)
                        {
                            scale = (double) videoWidth / (double) cacheData.getWidth();
                            if (scale < 0.01)
                            {
                                scale = 0.01;
                            }
                            // A thumbnail ends the search; otherwise the next local source is
                            // tried.
                            break;
                        }
                    }
                }
            }
        }

        // Reached with a bitmap from the local tier or with null; scale stays 1.0 when nothing
        // decoded, because it only changes on success.
        if ((scale2x != null) && (scale2x.length > 0))
        {
            scale2x[0] = scale;
        }
        return cacheData;
    }

}
