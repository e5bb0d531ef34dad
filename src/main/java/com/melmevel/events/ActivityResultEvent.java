package com.melmevel.events;

import android.content.Intent;

/**
 * An activity result handed on to subscribers (the activity's fragments), which match it by
 * requestCode.
 */
public class ActivityResultEvent {
    public int requestCode;
    public int resultCode;
    public Intent data;

    public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
