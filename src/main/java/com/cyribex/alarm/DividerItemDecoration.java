package com.cyribex.alarm;

import android.content.Context;

/**
 * The alarm list's dividers: androidx's divider between vertical rows.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
