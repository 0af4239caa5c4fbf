/*
 * Robolectric tests of how HermesActivity starts: with a new empty card, by reopening a card saved
 * beforehand, with card XML handed in through the launching intent, and through the EULA round
 * trip with EulaConfirmActivity. Each test creates its own activities with Robolectric. Checks
 * that depend on loading go through waitFor instead of asserting right after setup. The intent
 * test borrows the touch and message helpers from PurchasesTest, so both files must agree on how a
 * tap reaches the screen.
 */
package com.garrator.hermes;

import static com.garrator.hermes.AppTestSupport.first;
import static com.garrator.hermes.AppTestSupport.saveCardFromAsset;
import static com.garrator.hermes.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrator.hermes.canvas.MenuCallback;
import com.garrator.hermes.canvas.OverlayButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HermesActivityTest {

    @Test
    public void startShowsTheEditorWithANewUnnamedCard() {
        HermesActivity activity = Robolectric.setupActivity(HermesActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The editor itself is the root of the content view, so its menu callbacks receive the
        // activity's input.
        assertTrue(content.getChildAt(0) instanceof MenuCallback);
        assertEquals("unnamed", activity.postcardName);
        // An empty element map shows that nothing was loaded into the fresh card.
        assertTrue(activity.postcardState.getElementXmlById().isEmpty());
    }

    @Test
    public void startReopensTheMostRecentSavedCard() throws Exception {
        // The card is saved before the activity exists, so it is already on disk at start. The
        // reopened card takes the second argument, "party", as its name.
        saveCardFromAsset("Birthday", "party");
        HermesActivity activity = Robolectric.setupActivity(HermesActivity.class);
        assertEquals("party", activity.postcardName);
        // The page may only appear after setup returns, so it is polled rather than asserted at
        // once.
        waitFor(() -> activity.postcardView.findPageByName("birthdayText") != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void startOpensTheCardHandedIn() throws Exception {
        // This first activity is used only to read the Greetings template as XML.
        HermesActivity template = Robolectric.setupActivity(HermesActivity.class);
        String xml = template.readTemplate("Greetings").toXml();
        Intent intent = new Intent().putExtra("StateExtra", xml).putExtra("PlaybackExtra", true);
        HermesActivity activity = Robolectric.buildActivity(HermesActivity.class, intent).setup().get();
        // A card opened from an intent counts as modified from the start.
        assertTrue(activity.postcardState.isModified());
        waitFor(() -> activity.postcardView.findPageByName("greetingText") != null);

        View root = activity.getWindow().getDecorView();
        // The free user's message covers the screen and must be tapped away first, or the next tap
        // would land on it instead of the overlay.
        PurchasesTest.dismissMessage(activity, root);
        View overlay = first(activity.postcardView, OverlayButton.class);
        PurchasesTest.tapAt(root, overlay);
        // After the tap the overlay button has no width left.
        assertEquals(0, overlay.getWidth());
    }

    @Test
    public void theEulaIsAskedUntilAcceptedAndDeclineEndsTheApp() {
        HermesActivity declined = Robolectric.setupActivity(HermesActivity.class);
        ShadowActivity shadow = Shadows.shadowOf(declined);
        // On first launch the activity starts EulaConfirmActivity for a result.
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertEquals(EulaConfirmActivity.class.getName(), asked.intent.getComponent().getClassName());
        EulaConfirmActivity decline = Robolectric.buildActivity(EulaConfirmActivity.class, asked.intent).setup().get();
        decline.findViewById(ViewIds.eulaDeclineButton).performClick();
        // The decline button's result code is passed back by hand, because Robolectric does not
        // route results between activities.
        shadow.receiveResult(asked.intent, Shadows.shadowOf(decline).getResultCode(), new Intent());
        assertTrue(declined.isFinishing());

        // A second launch asks again, which shows that a decline is not remembered.
        ActivityController<HermesActivity> accepted = Robolectric.buildActivity(HermesActivity.class).setup();
        ShadowActivity acceptedShadow = Shadows.shadowOf(accepted.get());
        ShadowActivity.IntentForResult again = acceptedShadow.getNextStartedActivityForResult();
        EulaConfirmActivity eula = Robolectric.buildActivity(EulaConfirmActivity.class, again.intent).setup().get();
        assertEquals("file:///android_asset/eula.html", Shadows.shadowOf((WebView) eula.findViewById(ViewIds.eulaWebView)).getLastLoadedUrl());
        assertEquals("file:///android_asset/charter.html", Shadows.shadowOf((WebView) eula.findViewById(ViewIds.charterWebView)).getLastLoadedUrl());
        eula.findViewById(ViewIds.eulaAcceptButton).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(eula).getResultCode());
        acceptedShadow.receiveResult(again.intent, Activity.RESULT_OK, new Intent());
        assertFalse(accepted.get().isFinishing());

        // A pause and resume after acceptance must not ask again, and the editor must still be
        // there.
        accepted.pause().resume();
        assertNull(acceptedShadow.getNextStartedActivityForResult());
        assertNotNull(accepted.get().postcardView);
    }
}
