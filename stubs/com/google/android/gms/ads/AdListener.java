// Stand-in for Google Mobile Ads' AdListener (the ad service is not rebuilt here): the app
// subclasses it, but since no ad is ever served none of its callbacks is ever invoked.
package com.google.android.gms.ads;

public abstract class AdListener {
}
