// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: a popup that lays itself
// over the activity's content. show() adds it there, inflating getImplLayoutId() the first time
// (onCreate once, then onShow on every show); dismiss() removes it and calls onDismiss(). Back
// and a tap on the shadow outside the content dismiss it only as XPopup.Builder allowed.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    private boolean dismissOnBackPressed = true;
    private boolean dismissOnTouchOutside = true;
    private boolean created;
    private boolean shown;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(0x66000000);
        setFocusableInTouchMode(true);
        setOnClickListener(v -> {
            if (dismissOnTouchOutside) {
                dismiss();
            }
        });
        setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_UP && dismissOnBackPressed) {
                dismiss();
            }
            return true;
        });
    }

    public void setPopupInfo(boolean dismissOnBackPressed, boolean dismissOnTouchOutside, int shadowBgColor) {
        this.dismissOnBackPressed = dismissOnBackPressed;
        this.dismissOnTouchOutside = dismissOnTouchOutside;
        setBackgroundColor(shadowBgColor);
    }

    protected abstract int getImplLayoutId();

    public BasePopupView show() {
        if (shown) {
            return this;
        }
        if (!created) {
            View content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            // The content takes its own taps, so only taps on the shadow count as outside.
            content.setClickable(true);
            addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            created = true;
            onCreate();
        }
        ViewGroup root = activity().findViewById(android.R.id.content);
        root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        requestFocus();
        shown = true;
        // This stub calls onShow at once, where XPopup calls it only after the show animation
        // ends.
        onShow();
        return this;
    }

    public void dismiss() {
        if (!shown) {
            return;
        }
        // This stub removes the view and calls onDismiss right away; XPopup first plays the
        // dismiss animation.
        shown = false;
        ((ViewGroup) getParent()).removeView(this);
        onDismiss();
    }

    public boolean isShow() {
        return shown;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    private Activity activity() {
        Context context = getContext();
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
