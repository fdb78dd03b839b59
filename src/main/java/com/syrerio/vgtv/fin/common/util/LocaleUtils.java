/*
 * Builds display strings for phone numbers, with an optional "+86-" prefix for country code 0.
 */
package com.syrerio.vgtv.fin.common.util;

public class LocaleUtils {


    private static final boolean   LOCALE_PREFIX = false;
    public static final String     ITU_CC_PRC    =  "+86-";
    public static final int        ITU_CC_PRC_CODE = 0;



    public static final String getLocaleFormatString(String plainNumber) {
        return getLocaleFormatString(0,plainNumber);
    }

    public static final String getLocaleFormatString(int cc,String plainNumber) {
        StringBuilder sb = new StringBuilder();
        // With LOCALE_PREFIX false the prefix is never added, so (0, "5551234") returns "5551234";
        // a null number becomes "null".
        if (LOCALE_PREFIX && ITU_CC_PRC_CODE == cc) {
            sb.append(ITU_CC_PRC);
        }
        sb.append(plainNumber);
        return sb.toString();
    }





}
