// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: the builder that hands a
// popup its back-press, outside-touch and shadow settings.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;

public class XPopup {

    public static class Builder {
        private boolean dismissOnBackPressed = true;
        private boolean dismissOnTouchOutside = true;
        private boolean hasShadowBg = true;
        private int shadowBgColor = 0x66000000;

        public Builder(Context context) {
        }

        public Builder dismissOnBackPressed(boolean dismiss) {
            this.dismissOnBackPressed = dismiss;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean dismiss) {
            this.dismissOnTouchOutside = dismiss;
            return this;
        }

        public Builder hasShadowBg(boolean hasShadowBg) {
            this.hasShadowBg = hasShadowBg;
            return this;
        }

        public Builder shadowBgColor(int color) {
            this.shadowBgColor = color;
            return this;
        }

        /**
         * This stub ignores the animation; XPopup plays it when the popup shows and dismisses.
         */
        public Builder popupAnimation(PopupAnimation animation) {
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.setPopupInfo(dismissOnBackPressed, dismissOnTouchOutside,
                    hasShadowBg ? shadowBgColor : 0);
            return popupView;
        }
    }
}
