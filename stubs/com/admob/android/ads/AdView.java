package com.admob.android.ads;

/**
 * Stand-in for the older AdMob SDK's ad view, as its listener callbacks receive it.
 */
public class AdView {
}
