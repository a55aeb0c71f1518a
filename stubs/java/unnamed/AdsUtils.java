/*
 * Stand-in for the ads SDK, which no registry here serves: a plain ad service in which no ad ever
 * fills. Only the members the app calls are here.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdsUtils
{
    public static void checkNotNull(Object reference, Object message)
    {
        if (reference == null)
        {
            throw new NullPointerException(String.valueOf(message));
        }
    }

    public static void logWarning(String message, Throwable error)
    {
        Log.w("Ads", message, error);
    }

    public static void logError(String message, Throwable error)
    {
        Log.e("Ads", message, error);
    }

    /**
     * Initialising the service needs nothing here; the listener hears it has finished.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener)
    {
        listener.onInitializationComplete(new InitializationStatus());
    }

    /**
     * Ad answers come back later on the main thread, as a network answer would.
     */
    static void post(Runnable answer)
    {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
