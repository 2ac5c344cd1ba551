package com.google.android.gms.internal.ads;

/** Empty holder class for backported method forwarding. */
public final class BackportForwarding {}
