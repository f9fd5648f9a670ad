package com.dramerix.lm.utils;

import android.content.Context;
import android.provider.Settings;

/** Reads the overscan level. */
public final class OverscanUtils {
    /** The level in Settings.Global overscan_values: its first value / 0.00125, 0 when unset. */
    public static int getLevel(Context context) {
        String values = Settings.Global.getString(context.getContentResolver(), "overscan_values");
        if (values == null) {
            return 0;
        }
        return (int) Math.round(Double.parseDouble(values.trim().split(" ")[0]) / 0.00125);
    }
}
