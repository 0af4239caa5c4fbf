/*
 * Drives the registration form and HermesActivity.checkRegistration against a local HttpServer on
 * RegistrationServer.PORT. The static RegistrationState and the server's registered list are reset
 * before each test, so every test starts unregistered. The tests fill the form and click register,
 * then wait for the background post to set RegistrationState.registered. After that they check the
 * server's list, the toast, the saved preferences, and whether the gated template can now be
 * picked. The server is stopped after each test so the next one can bind the same port.
 */
package com.garrator.hermes;

import static com.garrator.hermes.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvatix.registration.android.RegistrationActivity;
import com.dorvatix.registration.android.RegistrationState;
import com.dorvatix.registration.model.UserProfile;
import com.dorvatix.registration.server.RegistrationServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = RegistrationServer.start(RegistrationServer.PORT);
        // Both of these are static, so clearing them here keeps one test's registration from
        // leaking into the next.
        RegistrationServer.registered.clear();
        RegistrationState.registered = false;
        RegistrationState.profile = new UserProfile();
    }

    @After
    public void stopServer() {
        // Stopping with a delay of 0 frees the port at once, so the next @Before can bind it
        // again.
        server.stop(0);
    }

    /**
     * Opens a fresh form, types a fixed name and the given e-mail, and clicks register. Callers
     * idle the main looper themselves when they need the resulting toast.
     */
    private static RegistrationActivity fill(String email) {
        RegistrationActivity form = Robolectric.setupActivity(RegistrationActivity.class);
        ((EditText) form.findViewById(ViewIds.testfield_firstname)).setText("Ada");
        ((EditText) form.findViewById(ViewIds.testfield_surname)).setText("Lovelace");
        ((EditText) form.findViewById(ViewIds.testfield_email)).setText(email);
        form.findViewById(ViewIds.button_register).performClick();
        return form;
    }

    @Test
    public void aBadEmailIsRefusedAndNothingIsPosted() {
        RegistrationActivity form = fill("ada.example");
        // Idling the main looper runs posted work, so the toast exists before it is read.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // "ada.example" has no '@'. The form must refuse it with the ENTER_EMAIL toast, stay open
        // and post nothing.
        assertEquals(form.getString(StringIds.ENTER_EMAIL), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertTrue(RegistrationServer.registered.isEmpty());
    }

    @Test
    public void theProfileIsPostedAndTheGatedTemplateOpensOnceRegistered() throws Exception {
        // The editor is set up and paused before the picker is built, and stopped afterwards, the
        // lifecycle of one activity opened on top of another.
        ActivityController<HermesActivity> editor = Robolectric.buildActivity(HermesActivity.class).setup().pause();
        Intent request = new Intent().putExtra("PostcardTemplateRequestExtra", true);
        ActivityController<PostcardPickerActivity> list = Robolectric.buildActivity(PostcardPickerActivity.class, request).setup();
        editor.stop();
        ListView rows = list.get().findViewById(ViewIds.postcardList);
        int birthday = rowOf(rows, "Birthday");
        // Birthday is gated, so while unregistered the click must leave the picker open and start
        // RegistrationActivity instead of returning a result.
        rows.performItemClick(null, birthday, birthday);
        assertFalse(list.get().isFinishing());
        Intent register = Shadows.shadowOf(list.get()).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), register.getComponent().getClassName());

        list.pause();
        ActivityController<RegistrationActivity> form = Robolectric.buildActivity(RegistrationActivity.class, register).setup();
        list.stop();
        ((android.widget.Spinner) form.get().findViewById(ViewIds.spinner_language)).setSelection(1);
        // Runs the spinner's pending selection work before the text fields are typed.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) form.get().findViewById(ViewIds.testfield_firstname)).setText("Ada");
        ((EditText) form.get().findViewById(ViewIds.testfield_surname)).setText("Lovelace");
        ((EditText) form.get().findViewById(ViewIds.testfield_email)).setText("ada@example.org");
        form.get().findViewById(ViewIds.button_register).performClick();
        // A valid address makes the form finish at once while the post carries on in the
        // background, hence the waitFor below.
        assertTrue(form.get().isFinishing());
        form.pause();
        // The picker comes back to the front before the form is destroyed, mirroring a user
        // returning to it.
        list.restart().start().resume();
        form.stop().destroy();
        waitFor(() -> RegistrationState.registered);
        assertEquals("ada@example.org", RegistrationServer.registered.get(0));
        assertEquals("Registered!", ShadowToast.getTextOfLatestToast());
        // The profile is read back as JSON text from the "dorvatix" preferences under
        // "registration", proving the form saved what it posted.
        UserProfile stored = new UserProfile(list.get().getSharedPreferences("dorvatix", 0).getString("registration", null));
        assertEquals("Ada Lovelace Deutsch ada@example.org",
                stored.firstName + " " + stored.surname + " " + stored.language + " " + stored.email);

        // After registration, the same row returns RESULT_OK with the template name instead of
        // opening the form.
        rows.performItemClick(null, birthday, birthday);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(list.get()).getResultCode());
        assertEquals("Birthday", Shadows.shadowOf(list.get()).getResultIntent().getStringExtra("TemplateNameExtra"));
    }

    @Test
    public void checkRegistrationRepostsACompleteProfileAndOtherwiseOpensTheForm() throws Exception {
        HermesActivity activity = Robolectric.setupActivity(HermesActivity.class);
        // Drains anything started during setup, so the next read sees only what checkRegistration
        // starts.
        Shadows.shadowOf(activity).getNextStartedActivity();
        // With the empty profile from @Before, checkRegistration returns true and opens the form.
        assertTrue(HermesActivity.checkRegistration(activity));
        assertEquals(RegistrationActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        RegistrationState.profile = new UserProfile(
                "{\"firstname\":\"Ada\",\"surname\":\"Lovelace\",\"language\":\"English\",\"email\":\"ada@example.org\"}");
        // A complete profile is reposted in the background without opening the form. Once that
        // post registers, checkRegistration returns false.
        assertTrue(HermesActivity.checkRegistration(activity));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        waitFor(() -> RegistrationState.registered);
        assertFalse(HermesActivity.checkRegistration(activity));
    }

    @Test
    public void anErrorPageFromTheServerLeavesTheUserUnregistered() throws Exception {
        // A bare HttpServer on the same port has no /register context, so the post gets an error
        // page instead of a JSON reply.
        server.stop(0);
        server = HttpServer.create(new InetSocketAddress("localhost", RegistrationServer.PORT), 0);
        server.start();
        HermesActivity activity = Robolectric.setupActivity(HermesActivity.class);
        RegistrationState.profile = new UserProfile(
                "{\"firstname\":\"Ada\",\"surname\":\"Lovelace\",\"language\":\"English\",\"email\":\"ada@example.org\"}");
        assertTrue(HermesActivity.checkRegistration(activity));
        // The "registered" preference key appearing shows the post has finished. Registration must
        // still be false, and checkRegistration still true.
        waitFor(() -> activity.getSharedPreferences("dorvatix", 0).contains("registered"));
        assertFalse(RegistrationState.registered);
        assertTrue(HermesActivity.checkRegistration(activity));
    }

    /**
     * Returns the first adapter position whose item's toString equals name, or fails the test if
     * there is none.
     */
    static int rowOf(ListView rows, String name) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (name.equals(rows.getAdapter().getItem(i).toString()))
                return i;
        throw new AssertionError(name + " is not listed");
    }
}
