// Stand-in for the AppsFlyer SDK's conversion-data listener type that init takes (the bridge
// passes none).
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
