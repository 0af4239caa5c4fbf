/*
 * Shows the PostcardTypeMenu view and relays a pick made in a child activity back to this
 * activity's caller. A result for request code 1 carries a template name, and one for request code
 * 2 carries a saved postcard name. Either name is copied into a new result intent, with the other
 * name set to null and BrandNewCardExtra false, and then this activity finishes.
 */
package com.garrator.hermes;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;

public class PostcardTypeActivity extends Activity {

    private Typeface iconTypeface = null;
    
    /**
     * Loads the font the same lazy way as the picker, but logs a failure to load the asset before
     * falling back to sans serif.
     */
    public final Typeface getIconTypeface() {
    	if ( iconTypeface == null ) {
            try
            {
                String assetName = getResources().getString(StringIds.iconFont);
                iconTypeface = Typeface.createFromAsset(this.getAssets(),assetName);
            } catch ( Throwable t ) {
                Log.e("TYPEFACE", "PTA.getIconTypeface()", t);
            }
            if ( iconTypeface == null ) {
            	iconTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
            }
    	}
    	return iconTypeface;
    }
    
    @Override
    protected void onActivityResult( 
    		int requestCode,
            int resultCode,
            Intent data )
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch ( requestCode )
    	{
    	case 1: // postcard template picked
    		if ( resultCode == Activity.RESULT_OK )
    		{
    			String selectedName = data.getStringExtra("TemplateNameExtra");
    			// A missing name, a cancelled pick or an unknown request code leaves this activity
    			// open with no result set.
    			if ( selectedName != null )
    			{
    				Intent intent = new Intent();
    				intent.putExtra("TemplateNameExtra", selectedName);
    				// The null extra is put explicitly, so the key is present in the result with a
    				// null value.
    				intent.putExtra("PostcardNameExtra", (String)null);
    				intent.putExtra("BrandNewCardExtra", false);
    		        
    				setResult(Activity.RESULT_OK, intent);
    		        finish();
    			}
    		}
    		break;
    		
    	case 2: // saved postcard picked
    		if ( resultCode == Activity.RESULT_OK )
    		{
    			String selectedPostcardName = data.getStringExtra("PostcardNameExtra");
    			if ( selectedPostcardName != null )
    			{
    				Intent intent = new Intent();
    				intent.putExtra("TemplateNameExtra", (String)null);
    				intent.putExtra("PostcardNameExtra", selectedPostcardName);
    				intent.putExtra("BrandNewCardExtra", false);
    		        
    				setResult(Activity.RESULT_OK, intent);
    		        finish();
    			}
    		}
    		break;
    		
    	default:
    		break;
		}
    }
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        PostcardTypeMenu myPostcardTypeMenu = new PostcardTypeMenu(this,this);
        
        Resources resources = this.getResources();
        
        // The background colour comes from the typeMenuBackground colour resource.
        myPostcardTypeMenu.setBackgroundColor(resources.getColor(ColorIds.typeMenuBackground));
        
        setContentView(myPostcardTypeMenu);
    }
}
