/*
 * Runs on the element's view thread after an upload attempt: it refreshes the root element in the
 * activity, then finishes the task's transfer.
 */
package com.garrator.hermes.element;

import com.garrator.hermes.transfer.Finishable;

final class UploadCallback implements Runnable {
    final UploadTask task;

    UploadCallback(final UploadTask task) {
        super();
        this.task = task;
    }

    @Override
    public final void run() {
        VideoElement el = this.task.element;
        el.notifyActivity();
        Finishable tr = this.task.transfer;
        tr.finish();
    }
}
