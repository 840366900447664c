package com.dallalin.bikemanride;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The offer wall's share of the ads shown on Menu, 0-100. The app ships it as the resource
 * R.integer.ad_percent; it is kept in the app's preferences, where it can be changed.
 */
public class AdSettings
{
    static final String AD_PERCENT_KEY = "adpercent";

    private static SharedPreferences store(Context context)
    {
        // One preferences file, named after the package, shared by every call here.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Stores the shipped share unless a share is stored already. */
    public static void init(Context context)
    {
        SharedPreferences store = store(context);
        // Only the first run writes, so a share changed later survives restarts.
        if (!store.contains(AD_PERCENT_KEY))
            store.edit().putInt(AD_PERCENT_KEY,
                context.getResources().getInteger(R.integer.ad_percent)).commit();
    }

    public static int getAdPercent(Context context)
    {
        // Falls back to the shipped share if init has not run yet.
        return store(context).getInt(AD_PERCENT_KEY,
            context.getResources().getInteger(R.integer.ad_percent));
    }
}
