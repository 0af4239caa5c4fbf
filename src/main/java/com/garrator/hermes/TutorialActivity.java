/*
 * Lists tutorial titles and, when one is tapped, opens the video URI at the same index; titles and
 * videoUris are parallel arrays.
 */
package com.garrator.hermes;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class TutorialActivity extends ListActivity {
	
	private static String[] titles = { "What is VideoPostcard" , "Introduction" , "Adding Pictures, Text" , "Moving, Resizing, Scaling" , "Timelines" };
	private static String[] videoUris = { "vnd.youtube://BEkENMzq27w" , "vnd.youtube://Y8abeqbFjOM" , "vnd.youtube://JIbMxRVa08Q" , "vnd.youtube://j-mbCpybjcY" , "vnd.youtube://SSFjdR41F4s" };
	
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	  }

	  @Override
	  protected void onListItemClick(ListView listView, View view, int position,
	      long id) {
	    // Matches the tapped title back to its index; because the adapter is built from titles,
	    // this equals position, and a title with no match would fall back to 0.
	    String item = (String) getListAdapter().getItem(position);
	    int ndx=0;
	    for ( int i=0; i < titles.length; ++i )
	    {
	    	if ( titles[i].equals(item))
	    	{
	    		ndx = i;
	    		break;
	    	}
	    }
	    
		Intent video = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUris[ndx]));
		// startActivity throws ActivityNotFoundException when no installed app handles the URI
		// scheme.
		startActivity(video);
	  }

	}
