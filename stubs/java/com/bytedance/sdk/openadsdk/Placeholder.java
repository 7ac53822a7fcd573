// Part of the Pangle ad SDK stand-in (see TTAdSdk): the plain views its placeholder ads show.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

final class Placeholder {
    static TextView label(Context context, String text, int background, int textColor) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(18);
        view.setBackgroundColor(background);
        view.setTextColor(textColor);
        return view;
    }
}
