/*
 * Watches the HTML upload batch. When every task completes and no marker is pending, it closes the
 * progress dialog, clears the batch, exports the postcard to a file and opens an email chooser
 * whose text holds the link from urls[0] and whose attachment is that file. When all tasks have
 * ended but some failed or aborted, it cancels the dialog and clears the batch with no message.
 */
package com.garrator.hermes;

import android.content.Intent;
import android.net.Uri;

import com.garrator.hermes.transfer.ProgressListener;

final class UploadCompletionListener implements ProgressListener {
  final UploadProgressListener owner;
  
  UploadCompletionListener(UploadProgressListener uploadProgressListener) {
    owner = uploadProgressListener;
  }
  
  @Override
  public final void onProgress(long sentBytes, long totalBytes, int taskCount, int notStarted, int inProgress, int completed, int failed, int aborted, int pending) {
    // Both branches need pending at 0; e.g. 3 tasks all completed with 1 unfinished marker falls
    // through both and does nothing.
    if(taskCount == completed && pending == 0) {
      owner.activity.progressDialog.dismiss();
      // reset also clears the batch's listeners, so no later report reaches this listener.
      owner.batch.reset();
      owner.activity.showToast("HTML upload completed");
      String filePath = owner.activity.exportPostcard(owner.activity.postcardName, owner.activity.postcardState);
      Intent intent = new Intent("android.intent.action.SEND");
      intent.putExtra("android.intent.extra.SUBJECT", (new StringBuilder()).append("").append(owner.activity.postcardName).toString());
      String body = "".concat("Dear friend").concat("\n");
      body = body.concat("\nYou have just received a video postcard from me.");
      body = body.concat("\n");
      body = body.concat("\nIf you are using your computer please click on this link:");
      // If urls[0] is null, StringBuilder appends the text null to the message.
      body = body.concat((new StringBuilder()).append("\n").append(owner.urls[0]).toString());
      body = body.concat("\n(Note: this postcard uses latest HTML5 and right now the best browser to view it is Chrome, but any modern browser should work.)");
      body = body.concat("\n");
      body = body.concat("\n");
      body = body.concat("\nIf you are using your android device simply click the attached file.");
      body = body.concat("\nIf this is the first time you have received a Video Postcard on your Android device you will need to download the free VideoPostcard player and the free FxDriver.");
      body = body.concat("\n");
      body = body.concat("\n");
      body = body.concat("\nHere is the link to the VideoPostcard Player");
      body = body.concat("\nhttp://market.android.com/details?id=com.garrator.hermes");
      body = body.concat("\n");
      body = body.concat("\n");
      body = body.concat("\nEnjoy your postcard, and don't forget to download the VideoPostcard app so you can make and send your own VideoPostcards too.");
      body = body.concat("\nThe developers at postcardmakers.example");
      intent.putExtra("android.intent.extra.TEXT", body);
      intent.putExtra("android.intent.extra.STREAM", Uri.parse((new StringBuilder()).append("file://").append(filePath).toString()));
      intent.setType("video/lmp");
      owner.activity.startActivity(Intent.createChooser(intent, "Email Postcard"));
    } else
    if(taskCount == completed + failed + aborted && pending == 0) {
      owner.activity.progressDialog.cancel();
      owner.batch.reset();
      return;
    }
  }
}
