/*
 * Holds one promo notice as seven final fields, each set once by the constructor and returned
 * unchanged by its getter. With no setters, an instance cannot change after it is built.
 */
package com.dallalin.bikemanride;

/**
 * A promo notice read from the promo server, shown as a dialog by BikeRideActivity.
 */
public class PromoMessage
{
    private final String title;
    private final String message;
    private final String targetPackage;
    private final String url;
    private final int versionCode;
    private final String positiveLabel;
    private final String negativeLabel;

    /**
     * Stores each argument as given, with no check, so a null passed in is what the matching
     * getter returns; the version code is the only number among them.
     */
    public PromoMessage(String title, String message, String targetPackage, String url,
        int versionCode, String positiveLabel, String negativeLabel)
    {
        this.title = title;
        this.message = message;
        this.targetPackage = targetPackage;
        this.url = url;
        this.versionCode = versionCode;
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
    }

    public String getTitle()
    {
        return title;
    }

    public String getMessage()
    {
        return message;
    }

    public String getTargetPackage()
    {
        return targetPackage;
    }

    public String getUrl()
    {
        return url;
    }

    public int getVersionCode()
    {
        return versionCode;
    }

    public String getPositiveLabel()
    {
        return positiveLabel;
    }

    public String getNegativeLabel()
    {
        return negativeLabel;
    }
}
