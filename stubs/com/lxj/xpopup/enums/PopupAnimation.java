// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: the animation names the
// project's dialogs pass to XPopup.Builder. The stand-in shows popups without animating them.
package com.lxj.xpopup.enums;

/**
 * XPopup defines many more animations.
 */
public enum PopupAnimation {
    ScaleAlphaFromCenter
}
