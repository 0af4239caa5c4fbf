/*
 * Separates the export task from whatever handles the first upload's file list; HtmlExportTask
 * calls it from its run method.
 */
package com.garrator.hermes.export;

import java.util.List;

/**
 * Receives the list returned by the first HTML upload.
 */
public interface ListConsumer {
    public void onListReady( List files );
}
