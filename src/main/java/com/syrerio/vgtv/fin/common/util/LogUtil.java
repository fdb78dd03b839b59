/*
 * Wraps android.util.Log so every level can be silenced through one static flag.
 */
package com.syrerio.vgtv.fin.common.util;

import android.util.Log;

public class LogUtil
{

    private static boolean logFlag = true;

    public static void i(String tag, String message)
    {
        // Only the info level skips null messages; the others pass them straight to Log.
        if(logFlag && message!=null)
            Log.i(tag, message);
    }

    public static void d(String tag, String message)
    {
        if(logFlag)
            Log.d(tag, message);
    }
    public static void e(String tag, String message)
    {
        if(logFlag)
        Log.e(tag, message);
    }

    public static void v(String tag, String message)
    {
        if(logFlag)
            Log.v(tag, message);
    }
}
