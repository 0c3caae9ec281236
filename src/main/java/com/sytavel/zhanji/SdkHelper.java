/*
 * Returns the default locale's language code, read fresh at each call.
 */
package com.sytavel.zhanji;

import java.util.Locale;

public class SdkHelper {

    /**
     * 设备的语言代码，如 en、zh
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
