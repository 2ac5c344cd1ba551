// Stand-in for Audience Network's NativeAd: only the type is used (a field nobody sets).
package com.facebook.ads;

public class NativeAd {
}
