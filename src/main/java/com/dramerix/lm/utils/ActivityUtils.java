package com.dramerix.lm.utils;

import dialogs.DialogUtils;

public final class ActivityUtils {
    /** Closes the dialogs still shown before a screen is left. */
    public static void release() {
        DialogUtils.dismissAll();
    }
}
