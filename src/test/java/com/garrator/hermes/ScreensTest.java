/*
 * Opens the help, tutorial and about screens from the buttons in HermesActivity's postcard view
 * and checks what they show. The opened helper drains any pending start, taps the first view of
 * the given button class, and returns the intent that the tap started. Each test then builds the
 * target activity from that intent, the way the system would. Finally it walks that screen's
 * navigation: help chapters, tutorial videos, and the about tabs and their pages.
 */
package com.garrator.hermes;

import static com.garrator.hermes.AppTestSupport.find;
import static com.garrator.hermes.AppTestSupport.first;
import static com.garrator.hermes.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garrator.hermes.prompt.view.TutorialButton;
import com.garrator.hermes.prompt.view.HelpButton;
import com.garrator.hermes.prompt.view.AboutButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static Intent opened(HermesActivity activity, Class<? extends View> button) {
        // Throws away any activity started during setup, so the intent returned below is the one
        // the tap started.
        Shadows.shadowOf(activity).getNextStartedActivity();
        tap(first(activity.postcardView, button));
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void helpShowsTheIndexAndStepsThroughTheChapters() {
        HermesActivity activity = Robolectric.setupActivity(HermesActivity.class);
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Intent intent = opened(activity, HelpButton.class);
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        View options = first(activity.postcardView, HelpButton.class);
        // For ACTION_POINTER_DOWN and ACTION_POINTER_UP, the pointer index sits in the bits above
        // ACTION_POINTER_INDEX_SHIFT. Shifting 1 there marks the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // A two-finger touch: the first finger goes down, the second goes down and up, then the
        // first lifts. The asserts below expect it to start HelpActivity exactly once.
        options.dispatchTouchEvent(AppTestSupport.fingers(MotionEvent.ACTION_DOWN, 5, 5));
        options.dispatchTouchEvent(AppTestSupport.fingers(MotionEvent.ACTION_POINTER_DOWN | second, 5, 5, 9, 9));
        options.dispatchTouchEvent(AppTestSupport.fingers(MotionEvent.ACTION_POINTER_UP | second, 5, 5, 9, 9));
        options.dispatchTouchEvent(AppTestSupport.fingers(MotionEvent.ACTION_UP, 5, 5));
        assertEquals(HelpActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        Robolectric.setupActivity(HelpActivity.class).finish();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        TextView title = help.findViewById(ViewIds.helpTitle);
        LinearLayout index = help.findViewById(ViewIds.helpTocLayout);
        assertEquals("Hermes help", title.getText().toString());
        // The help index lists two chapters.
        assertEquals(2, index.getChildCount());

        // Opening the first chapter and pressing Next reaches the second, last chapter. There Next
        // is INVISIBLE. Prev steps back, and Home returns to the index title.
        index.getChildAt(0).performClick();
        assertEquals("Making a card", title.getText().toString());
        help.findViewById(ViewIds.helpNextButton).performClick();
        assertEquals("Sharing a card", title.getText().toString());
        assertEquals(View.INVISIBLE, help.findViewById(ViewIds.helpNextButton).getVisibility());
        help.findViewById(ViewIds.helpPrevButton).performClick();
        assertEquals("Making a card", title.getText().toString());
        help.findViewById(ViewIds.helpHomeButton).performClick();
        assertEquals("Hermes help", title.getText().toString());
    }

    @Test
    public void theTutorialOpensTheChosenVideo() {
        HermesActivity activity = Robolectric.setupActivity(HermesActivity.class);
        Intent intent = opened(activity, TutorialButton.class);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        ListView list = tutorial.getListView();
        // The tutorial list has five entries. The one at position 1 must start an ACTION_VIEW
        // intent with a vnd.youtube data Uri.
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        Intent video = Shadows.shadowOf(tutorial).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("vnd.youtube://Y8abeqbFjOM", video.getDataString());
    }

    @Test
    public void aboutHasFourTabsAndTheLicenceShowsTheEula() {
        HermesActivity activity = Robolectric.setupActivity(HermesActivity.class);
        Intent intent = opened(activity, AboutButton.class);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        TabHost tabs = about.getTabHost();
        String[] tags = { "info", "credits", "notes", "license" };
        // Each tab index 0 to 3 must carry the tag at the same position in tags, which fixes both
        // the number and the order of the tabs.
        for (int i = 0; i < tags.length; i++) {
            tabs.setCurrentTab(i);
            assertEquals(tags[i], tabs.getCurrentTabTag());
        }

        AboutNotesActivity notes = Robolectric.setupActivity(AboutNotesActivity.class);
        // android.R.id.content is the activity's content root, and first returns its first
        // TextView, which must begin with "Version".
        TextView text = first(notes.findViewById(android.R.id.content), TextView.class);
        assertTrue(text.getText().toString().startsWith("Version"));

        AboutInfoActivity info = Robolectric.setupActivity(AboutInfoActivity.class);
        // The button on the info tab leads to the help screen.
        info.findViewById(ViewIds.aboutInfoButton).performClick();
        assertEquals(HelpActivity.class.getName(),
                Shadows.shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        AboutLicenseActivity licence = Robolectric.setupActivity(AboutLicenseActivity.class);
        WebView eula = first(licence.findViewById(ViewIds.licenseLayout), WebView.class);
        // The licence tab loads the EULA from the app's assets into a WebView.
        assertEquals("file:///android_asset/eula.html", Shadows.shadowOf(eula).getLastLoadedUrl());
    }
}
