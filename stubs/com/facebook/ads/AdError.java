// Stand-in for the ad service's SDK (no ad server can be reached here): why a load failed.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
