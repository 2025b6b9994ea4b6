/*
 * Holds the app's language, country, locale and contents-type strings in static fields, and each
 * getter substitutes a default when its field is blank. Most getters write that default back into
 * the field, so the first read fixes the value until a setter replaces it. The contents type is
 * also stored through PreferenceStore. When it is absent, it is derived from a local default.realm
 * file or from the locale.
 */
package com.naver.android.pholar.util;

import com.naver.android.pholar.MainApplication;

import java.io.File;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class LocaleSettings {
    public static final String KOREAN_LOCALE_TAG = Locale.KOREA.toString();
    public static final String US_LOCALE_TAG = Locale.US.toString();

    private static String language;
    private static String region;
    private static String country;
    private static String contentsType;
    private static String locale;
    public static String PREF_CONTENTS_TYPE = "pref_contents_type";

    public static void setLanguageAndRegion(String _language, String _region) {
        language = _language;
        region = _region;
    }

    /**
     * A blank language reads as "en" but is not stored. Any value starting with "es", such as
     * "es-MX", collapses to "es".
     */
    public static String getLanguage() {
        if (StringUtils.isBlank(language)) {
            return "en";
        }

        if (language.startsWith("es")) {
            return "es";
        }

        return language;
    }

    /**
     * Unlike getLanguage, this defaults to "ko" and stores it, so a later getLanguage also returns
     * "ko" until setLanguageAndRegion is called.
     */
    public static String getLanguageOrDefault() {
        if (StringUtils.isBlank(language)) {
            language = "ko";
        }

        return language;
    }

    public static void setCountry(String _country) {
        country = _country;
    }

    public static String getCountry() {
        if (StringUtils.isBlank(country)) {
            country = "KR";
        }

        return country;
    }

    public static void setLocale(String _locale) {
        locale = _locale;
    }

    public static String getLocale() {
        if (StringUtils.isBlank(locale)) {
            locale = LocaleSettings.KOREAN_LOCALE_TAG;
        }

        return locale;
    }

    public static void setContentsType(String contentsType) {
        // Blank values are ignored, so passing null or "" never clears the preference or the
        // field.
        if (StringUtils.isBlank(contentsType)) {
            return;
        }

        PreferenceStore.putString(
               PREF_CONTENTS_TYPE , contentsType);
        LocaleSettings.contentsType = contentsType;
    }

    private static boolean hasDefaultRealm(){
        File realTestFile = new File(MainApplication.getAppContext().getFilesDir(), "default.realm");
        if (realTestFile.exists()){
            return true;
        }
        return false;
    }

    /**
     * Lookup order is the field, then the stored preference, then Korean if default.realm exists,
     * then the locale. For example, with no preference, no file and locale "en_US", the result is
     * US_LOCALE_TAG, and it is saved for later reads.
     */
    public static String getContentsType() {
         if(StringUtils.isNotBlank(contentsType)) {
            return contentsType;
        }

        contentsType = PreferenceStore.getString(PREF_CONTENTS_TYPE);
        if (StringUtils.isBlank(contentsType)) {
            // 로컬에 default.realm 파일이 있는 경우 한국어로 세팅.
            if(hasDefaultRealm()) {
                setContentsType(LocaleSettings.KOREAN_LOCALE_TAG);
            } else {
                String locale = getLocale();

                // locale 값을 참조하여 기본 셋팅
                if(KOREAN_LOCALE_TAG.equalsIgnoreCase(locale)) {
                    setContentsType(LocaleSettings.KOREAN_LOCALE_TAG);
                } else {
                    setContentsType(LocaleSettings.US_LOCALE_TAG);
                }
            }
        }

        return contentsType;
    }

    /**
     * Maps the language to a hyphenated tag; anything other than ko, en or es, such as "fr", gives
     * "en-US". A blank language gives "ko-KR", because getLanguageOrDefault stores "ko".
     */
    public static String getLocaleTag() {
        String language = LocaleSettings.getLanguageOrDefault();
        String localeTag = "en-US";
        if ("ko".equals(language)) {
            localeTag = "ko-KR";
        } else if ("en".equals(language)) {
            localeTag = "en-US";
        } else {
            if ("es".equals(language)) {
                localeTag = "es-ES";
            }
        }

        return localeTag;
    }

}
