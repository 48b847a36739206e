/*
 * Holds state only, with no methods: a static object and set shared by all instances, plus
 * per-instance context, handler, executor and two maps.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.internal.hx;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class ImageManager {
    static final Object a = new Object();
    /**
     * Not final and raw-typed, so it can hold any element type; it starts empty.
     */
    static HashSet b = new HashSet();
    Context c;
    Handler d;
    ExecutorService e;
    b f;
    hx g;
    /**
     * Both maps are raw-typed and not initialized here, so they stay null until assigned.
     */
    Map h;
    Map i;

}
