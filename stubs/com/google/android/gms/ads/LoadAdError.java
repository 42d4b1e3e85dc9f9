package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' LoadAdError. The stand-in ads never fail to load.
 */
public class LoadAdError {
}
