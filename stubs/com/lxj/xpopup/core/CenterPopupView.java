// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: the popup whose content
// sits in the centre of the screen (BasePopupView centres it).
package com.lxj.xpopup.core;

import android.content.Context;

/**
 * Adds nothing to BasePopupView here, unlike XPopup.
 */
public abstract class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
    }
}
