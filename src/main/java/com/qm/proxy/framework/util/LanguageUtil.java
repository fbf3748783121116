/*
 * Chooses the SDK's UI language, applies the matching Locale to a context's resources, and keeps
 * the normalized code in shared preferences under file "language", key "sdklanguage".
 * setSdkActivityLanguage maps many spellings (for example "ZH", "HK", "JP") to one of "cn", "tw",
 * "ja", "th" or "en" and saves that code. getSdkLanguage reads the saved code or falls back to the
 * device language, and getLanguage normalizes that to the same five codes. Reading and writing
 * both go through the activity held by WDSdk.
 */
package com.qm.proxy.framework.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.qm.proxy.framework.LcwwProxyConfig;
import com.qm.proxy.openapi.WDSdk;

import java.util.Locale;

public class LanguageUtil {


    // 获取当前多国语言
    public static String getLocalLanguage() {
        // Returns the default Locale's language code, for example "zh" or "ja", which the switches
        // below can match directly.
        return Locale.getDefault().getLanguage();
    }

    public static String getLocalCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * 设置SDK界面语言并保存
     *
     * @param ctx
     */
    public static void setSdkActivityLanguage(Context ctx, String mLanguage) {

        // Does nothing unless LcwwProxyConfig allows language changes, so neither resources nor
        // preferences are touched in that case. mLanguage must be non-null, since equals and the
        // switch are called on it.
        if (LcwwProxyConfig.isLanguageModifiable()) {

            String language = mLanguage;

            if (language.equals("default")) {
                //找不到语言就显示手机默认语言
                language = getSdkLanguage();
            }

            // An empty value (for example, an empty saved code passed in as "default" that still
            // came back empty) falls back to the device country code such as "TW" or "JP", which
            // the switch below also handles.
            if (language != null && language.equals("")) {
                language = getLocalCountry();
            }


            Resources resources = ctx.getResources();               // 获取res资源
            Configuration config = resources.getConfiguration();    // 获取设置对象
            DisplayMetrics dm = resources.getDisplayMetrics();      // 获取屏幕参数：分辨率、屏幕方向等
            // English is set first as the baseline; every switch branch overwrites it.
            config.locale = Locale.ENGLISH;

            switch (language) {
                case "ZH":
                case "zh":
                case "CN":
                case "cn":
                    config.locale = Locale.SIMPLIFIED_CHINESE;   // 简体中文
                    language = "cn";
                    break;
                case "HK":
                case "hk":
                case "TW":
                case "tw":
                    config.locale = Locale.TAIWAN;      // 繁体中文
                    language = "tw";
                    break;
                case "JP":
                case "ja":
                    config.locale = new Locale("ja");            // 日文
                    language = "ja";
                    break;
                // Thai keeps the incoming "th" unchanged, so that is what gets saved.
                case "th":
                    config.locale = new Locale("th");             // 泰语
                    break;
                // "ru" and any unlisted code, for example "fr", end as English and are saved as
                // "en".
                case "ru":
                default:
                    config.locale = Locale.ENGLISH;         // 英文
                    language = "en";
                    break;
            }
            // Applies the chosen locale to ctx's resources so later string lookups through them
            // use it.
            resources.updateConfiguration(config, dm);

            // The preference is written through WDSdk's activity, not ctx; the normalized code,
            // such as "tw" for "HK", is what gets stored.
            SharedPreferencesHelper.getInstance().setCommonPreferences(WDSdk.getInstance().getActivity(), Context.MODE_PRIVATE, "language", "sdklanguage", language);
        }
    }


    /**
     * Returns the saved code or, when none is stored, the device language; the result is not
     * normalized, so it may be "zh" rather than "cn".
     */
    public static String getSdkLanguage() {
        String language = SharedPreferencesHelper.getInstance().getCommonPreferences(WDSdk.getInstance().getActivity(), Context.MODE_PRIVATE, "language", "sdklanguage", "");

        if ( language.equals("") ){
            language = getLocalLanguage();
        }
        return language;
    }

    /**
     * Ignored when WDSdk holds no activity, so nothing is applied or saved before one is set.
     */
    public static void setSdkLanguage(String language)
    {
        if( WDSdk.getInstance().getActivity()  != null ) {
            setSdkActivityLanguage(WDSdk.getInstance().getActivity(), language);
        }
    }


    // 获取当前的语言
    // 适合              中文(cn),繁体(tw) 泰语(th),日本话(ja) 英文(en)

    public static String getLanguage() {
        String language = getSdkLanguage();
        String languageNew = "en";
        // Reduces the raw code from getSdkLanguage to one of "cn", "tw", "th", "ja" or "en"; for
        // example a device language of "zh" with nothing saved gives "cn".
        switch (language) {
            case "ZH":
            case "zh":
            case "CN":
            case "cn":
                languageNew = "cn";  // 简体中文
                break;
            case "HK":
            case "hk":
            case "TW":
            case "tw":
                languageNew = "tw";  // 繁体中文
                break;
            case "th":
                languageNew = "th";  // 泰语
                break;
            case "JP":
            case "ja":
                languageNew = "ja";  // 日本话
                break;
            case "ru":
            default:
                languageNew = "en";  // 英文
                break;
        }
        return languageNew;
    }
}
