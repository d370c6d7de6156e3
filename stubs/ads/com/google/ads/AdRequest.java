// Stand-in for the ad SDK's AdRequest: carries nothing.
package com.google.ads;

public class AdRequest {
}
