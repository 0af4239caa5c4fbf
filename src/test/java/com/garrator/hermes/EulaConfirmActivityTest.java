package com.garrator.hermes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.dorvatix.registration.android.RegistrationState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class EulaConfirmActivityTest {

    @Test
    public void acceptSavesTheAgreementAndDeclineWithdrawsIt() {
        EulaConfirmActivity eula = Robolectric.setupActivity(EulaConfirmActivity.class);
        WebView web = eula.findViewById(ViewIds.eulaWebView);
        assertEquals("file:///android_asset/eula.html", Shadows.shadowOf(web).getLastLoadedUrl());

        eula.findViewById(ViewIds.eulaAcceptButton).performClick();
        assertTrue(eula.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(eula).getResultCode());
        assertTrue(eula.getSharedPreferences("dorvatix", 0).getBoolean("agreedtoeula", false));

        EulaConfirmActivity again = Robolectric.setupActivity(EulaConfirmActivity.class);
        again.findViewById(ViewIds.eulaDeclineButton).performClick();
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(again).getResultCode());
        assertFalse(RegistrationState.isAgreedToEula());
    }
}
