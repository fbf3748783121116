/*
 * Checks how LanguageUtil normalises a requested language, applies it to the activity's locale and
 * to the terms links, and refuses changes when the setting forbids them.
 */
package com.synonex.tmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.qm.proxy.framework.util.LanguageUtil;
import com.qm.sdk.activity.LwContentActivity_v2;
import com.qm.sdk.activity.LwFirstLoginActivity_v2;
import com.qm.util.base.ResourcesUtil;
import com.zalnetia.sdk.SDKApi;

import org.junit.Test;

import java.util.Locale;

public class LanguageTest extends SdkTestCase {

    private String openedPage(String link) {
        // Opens a link on the current first-login screen, reads the loaded URL and dismisses the
        // page so the next link opens a fresh one.
        tap(LwFirstLoginActivity_v2.getInstance(), link);
        LwContentActivity_v2 page = LwContentActivity_v2.getInstance();
        assertTrue(page.isShowing());
        String url = shadowOf((WebView) page.findViewById(ResourcesUtil.getViewID(activity, "lwsdk_webview"))).getLastLoadedUrl();
        page.dismiss();
        return url;
    }

    @Test
    public void chosenLanguageIsSavedAndEndsTheTermsAddresses() throws Exception {
        startGame();
        // An upper-case code is stored in lower case, and the activity's locale changes with it.
        LanguageUtil.setSdkLanguage("TW");
        assertEquals("tw", LanguageUtil.getSdkLanguage());
        assertEquals(Locale.TAIWAN, activity.getResources().getConfiguration().locale);

        SDKApi.OnGameMessageReturn(activity, "{\"method\":\"showLoginView\"}");
        assertTrue(openedPage("lw_tv_agree").endsWith("/serviceTerms/tw"));
        assertTrue(openedPage("lw_tv_permission").endsWith("/privacyPolicy/tw"));
    }

    @Test
    public void languagesAreNormalisedAndOnlyChangedWhenAllowed() throws Exception {
        startGame();
        LanguageUtil.setSdkLanguage("JP");
        assertEquals("ja", activity.getResources().getConfiguration().locale.getLanguage());
        // Each pair is the request and then the expected result. Chinese codes map to cn or tw,
        // "default" keeps the current language (ja, set just above), and unknown codes fall back
        // to en.
        String[][] cases = {{"zh", "cn"}, {"HK", "tw"}, {"ja", "ja"}, {"default", "ja"}, {"th", "th"}, {"ru", "en"}, {"xx", "en"}};
        for (String[] c : cases) {
            LanguageUtil.setSdkLanguage(c[0]);
            assertEquals(c[0], c[1], LanguageUtil.getSdkLanguage());
        }
        // With LW_LANGUAGE_MODIFIABLE false the request is ignored, and the language stays en from
        // the last case.
        setting("LW_LANGUAGE_MODIFIABLE", "false");
        LanguageUtil.setSdkLanguage("cn");
        assertEquals("en", LanguageUtil.getSdkLanguage());
    }
}
