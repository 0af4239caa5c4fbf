/*
 * Runs the finish callback of the given export task when executed; HtmlExportTask posts it to the
 * UI thread once both uploads are done.
 */
package com.garrator.hermes.export;

final class ExportFinishTask implements Runnable {

    final HtmlExportTask task;

    ExportFinishTask( HtmlExportTask task ) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.finishCallback.finish();
    }

}
