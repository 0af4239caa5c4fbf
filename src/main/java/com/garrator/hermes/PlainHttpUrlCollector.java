/*
 * Scans the media sources listed by an export and writes the URL of the first plain HTTP web
 * source into slot 0 of the array given at construction, so whoever holds that array sees it.
 */
package com.garrator.hermes;

import com.garrator.hermes.element.MediaEntry;
import com.garrator.hermes.element.SourceLocation;
import com.garrator.hermes.element.WebSource;
import com.garrator.hermes.export.ListConsumer;

import java.util.Iterator;
import java.util.List;

final class PlainHttpUrlCollector implements ListConsumer {
  final HermesActivity activity;
  
  final String urls[];
  
  PlainHttpUrlCollector(HermesActivity hermesActivity, String targetUrls[]) {
    activity = hermesActivity;
    urls = targetUrls;
  }
  
  @Override
  public final void onListReady(List list) {
    // A null list, or one with no plain HTTP source, leaves slot 0 as it was.
    if(list != null) {
      Iterator iterator = list.iterator();
      do {
        if(!iterator.hasNext())
          break;
        MediaEntry mediaSource = (MediaEntry)iterator.next();
        // Only the first plain HTTP source is used
        if(mediaSource.getLocation() == SourceLocation.PLAIN_HTTP) {
          urls[0] = ((WebSource)mediaSource).getUrl();
          break;
        }
      } while(true);
    }
  }
}
