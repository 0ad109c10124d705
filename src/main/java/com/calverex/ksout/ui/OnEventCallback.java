/*
 * Receives an event code, the view that raised it, and optional extra data.
 */
package com.calverex.ksout.ui;

import android.os.Bundle;
import android.view.View;

public interface OnEventCallback {
    void callback(int event, View v, Bundle params);
}
