/*
 * Holds shared log tag strings and writes long messages to the Android log in 1000-character
 * pieces, one info entry per piece.
 */
package com.teldevio.home.utils;

import android.util.Log;

public class LogTag {
    public static String ADMIN_CONTROLLER = "AdminController";
    public static String SPRITE_UTILS = "Utils";
    public static String MISC_CONTROLLER = "MiscController";
    public static String SERVER_CONNECTION = "ServerConnection";

    public static String DEBUG = "Debug";
    private static final int LOG_LENGTH = 1000;

    public void log(String msg)
    {
        Log.d(DEBUG,msg);
    }

    public static void showLogCompletion(String tag, String msg)
    {
        if ( msg.length() > LOG_LENGTH )
        {
            // Rounds up so that a partial last piece gets its own entry. For example, a
            // 2500-character message gives 2500 / 1000 = 2 with remainder 500, so 3 chunks.
            int chunkCount = msg.length() / LOG_LENGTH;     // integer division
            if((msg.length() % LOG_LENGTH) != 0)
            {
                chunkCount++;
            }
            for ( int i = 0; i < chunkCount; i++ )
            {
                int max = LOG_LENGTH * (i + 1);
                // The last chunk ends at the message length. With 2500 characters, chunk 2 has max
                // 3000 and prints the characters from 2000 to 2500.
                if ( max >= msg.length() )
                {
                    Log.i(tag, msg.substring(LOG_LENGTH * i, msg.length()));
                }
                else
                {
                    Log.i(tag, msg.substring(LOG_LENGTH * i, max));
                }
            }
        }
        else
        {
            Log.i(tag, msg);
        }
    }
}
