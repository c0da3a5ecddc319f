// Stand-in for Google's ads SDK: an ad error.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's getCode and getMessage.
 */
public class AdError {
}
