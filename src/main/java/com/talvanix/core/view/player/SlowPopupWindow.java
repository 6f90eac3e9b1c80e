/*
 * Builds the popup once from its layout, measures it, and wires every choice to one shared
 * listener. show places it above an anchor using the measured size. A click highlights the chosen
 * entry, clears the previous one, reports the value and dismisses the popup. The content view is
 * reused, so the listener's remembered selection lasts from one show to the next.
 */
package com.talvanix.core.view.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talvanix.core.R;
import com.talvanix.core.utils.ViewUtils;

/**
 * Popup of slow-playback choices that passes 20, 40, 60, 80 or 100 to the callback.
 */
public class SlowPopupWindow {
    private PopupWindow window;
    /**
     * The inflated content view, whose measured size show reads.
     */
    private View v;
    private Context context;
    private SlowCallback callback;

    public SlowPopupWindow(Context context) {
        this.context = context;
        // Inflating with a null parent means the root layout parameters in the layout file do not
        // apply; the popup's WRAP_CONTENT sizes are used instead.
        v = LayoutInflater.from(context).inflate(R.layout.page_video_player_slow_pop, null);
        window = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        // Together with setFocusable, a non-null background lets outside touches and the back key
        // dismiss the popup.
        window.setBackgroundDrawable(new BitmapDrawable());
        // Measures early because show() needs the measured size before the first layout.
        ViewUtils.measureView(v);

        v.findViewById(R.id.slow_20_tv).setOnClickListener(slowListener);
        v.findViewById(R.id.slow_40_tv).setOnClickListener(slowListener);
        v.findViewById(R.id.slow_60_tv).setOnClickListener(slowListener);
        v.findViewById(R.id.slow_80_tv).setOnClickListener(slowListener);
        v.findViewById(R.id.slow_100_tv).setOnClickListener(slowListener);
    }

    public void show(View view) {
        int location[] = new int[2];
        // Screen coordinates match showAtLocation with NO_GRAVITY, which places the popup from the
        // screen's top-left corner.
        view.getLocationOnScreen(location);
        // Centres the popup over the anchor, 20 px above its top. Example: anchor at x 100, width
        // 200, popup width 120 gives x 140.
        window.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + (view.getWidth() - v.getMeasuredWidth()) / 2,
                location[1] - v.getMeasuredHeight() - 20);
    }

    public void setSlowCallback(SlowCallback callback) {
        this.callback = callback;
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        window.dismiss();
    }

    private View.OnClickListener slowListener = new View.OnClickListener() {

        // Begins at the 100 entry, so that entry counts as selected before any click.
        int lastSelected = R.id.slow_100_tv;

        @Override
        public void onClick(View v) {
            // Defaults to 100 for any id that is not listed below.
            int value = 100;
            if (v.getId() == R.id.slow_20_tv) {
                value = 20;
            } else if (v.getId() == R.id.slow_40_tv) {
                value = 40;
            } else if (v.getId() == R.id.slow_60_tv) {
                value = 60;
            } else if (v.getId() == R.id.slow_80_tv) {
                value = 80;
            } else if (v.getId() == R.id.slow_100_tv) {
                value = 100;
            }

            // Clicking the current entry again skips the highlight change, but the callback still
            // runs and the popup still closes.
            if (v.getId() != lastSelected) {
                // The popup's content view is used here because the parameter v hides the field.
                window.getContentView().findViewById(lastSelected).setBackgroundColor(Color.TRANSPARENT);
                // The highlight colour is read from resources on each click.
                v.setBackgroundColor(context.getResources().getColor(R.color.pink));
                lastSelected = v.getId();
            }
            if (callback != null) {
                // The callback is optional; without one, a choice only moves the highlight and
                // closes the popup.
                callback.selectSlow(value);
            }
            // Every choice dismisses the popup, so a new selection needs another call to show.
            window.dismiss();
        }
    };

    public interface SlowCallback {
        void selectSlow(int value);
    }
}
