/* Stand-in for the AdMob SDK (not served; ad services are not rebuilt): only what the app calls. */
package com.google.ads;

/** An ad source, as handed to an AdListener. */
public interface Ad
{
}
