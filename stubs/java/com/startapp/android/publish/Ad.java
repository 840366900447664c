/* Stand-in for the StartApp SDK (not served; ad services are not rebuilt): only what the app calls. */
package com.startapp.android.publish;

/** A loaded ad, as handed to an AdEventListener. */
public interface Ad
{
}
