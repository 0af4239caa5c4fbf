/*
 * Calls onClicked on the upload runnable's element and then finish on its finishable, in that
 * order.
 */
package com.garrator.hermes.element;

final class UploadCompleteRunnable implements Runnable
{
	final AudioUploadRunnable runnable;
	
	UploadCompleteRunnable(AudioUploadRunnable runnable)
	{
		this.runnable = runnable;
	}

	@Override
	public void run()
	{
		runnable.element.onClicked();
		runnable.finishable.finish();
	}
}
