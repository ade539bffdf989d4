package com.google.android.gms.internal.ads;

import android.os.Build;

public final class PlatformUtil {
    public static final int apiLevel = Build.VERSION.SDK_INT;
}
