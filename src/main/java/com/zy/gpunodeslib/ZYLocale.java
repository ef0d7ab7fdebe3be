/*
 * Holds a language code and a list of key-to-string pairs, which can be loaded from a JSON file
 * through a native dictionary, and looks strings up by key.
 */
package com.zy.gpunodeslib;

import java.util.ArrayList;
import java.util.List;

public class ZYLocale {
    public String language = "en";

    public List<ZYKeyString> localeStrings = new ArrayList<>();

    public ZYLocale() {
    }

    public ZYLocale(String lang) {
        language = lang;
    }

    /**
     * The language comes from the argument, or "en" when it is null. It is replaced by
     * ResourcesUtils.getFileSuffix of the path when that returns non-null. The dictionary yields a
     * flat array of alternating keys and values: ["ok", "OK", "no", "No"] gives two entries. An
     * odd trailing element is dropped by the length / 2 loop.
     */
    public ZYLocale(String lang, String jsonPath) {
        language = lang != null ? lang : "en";

        if (jsonPath != null) {
            String fileName = ResourcesUtils.getFileSuffix(jsonPath);
            if (fileName != null) {
                language = fileName;
            }
            String json = ResourcesUtils.readTextFile(jsonPath);
            long dictionary = ZYNativeLib.createDictionaryWithJson(json);
            String[] keyStrings = ZYNativeLib.dictionaryGetKeyStrings(dictionary);
            if (keyStrings != null && keyStrings.length > 0) {
                for (int i = 0; i < keyStrings.length / 2; ++i) {
                    addLocaleString(new ZYKeyString(keyStrings[i * 2], keyStrings[i * 2 + 1]));
                }
            }
            // The native dictionary is released once its strings are copied into Java entries.
            ZYNativeLib.ZYRelease(dictionary);
        }
    }

    public static ZYLocale localeWithJsonFile(String jsonPath) {
        return new ZYLocale("en", jsonPath);
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLocaleStrings(List<ZYKeyString> localeStrings) {
        this.localeStrings = localeStrings;
    }

    public void addLocaleString(ZYKeyString key) {
        if (localeStrings == null) {
            localeStrings = new ArrayList<>();
        }
        localeStrings.add(key);
    }

    public void addLocaleStrings(List<ZYKeyString> keys) {
        localeStrings.addAll(keys);
    }

    public String getLanguage() {
        return language;
    }

    /**
     * The search is linear: with duplicate keys the first one added wins. An unknown key or a null
     * list gives null.
     */
    public String getLocaleString(String key) {
        if (localeStrings == null) {
            return null;
        }

        for (ZYKeyString keyString : localeStrings) {
            if (keyString.key.equals(key)) {
                return keyString.str;
            }
        }

        return null;
    }
}
