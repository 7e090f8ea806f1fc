// Stand-in for the ad service's SDK (no ad server can be reached here): an ad as its listeners see it.
package com.facebook.ads;

public interface Ad {
}
