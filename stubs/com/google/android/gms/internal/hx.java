package com.google.android.gms.internal;

/** Stand-in for a Play services type that ImageManager only declares a field of. */
public final class hx {
}
