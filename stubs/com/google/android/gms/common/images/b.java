package com.google.android.gms.common.images;

/** Stand-in for a Play services type that ImageManager only declares a field of. */
final class b {
}
