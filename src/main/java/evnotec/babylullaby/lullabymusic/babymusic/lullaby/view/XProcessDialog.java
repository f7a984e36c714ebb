/*
 * Shows a centered popup with an optional message and tracks whether it is on screen. Callers set
 * the message and cancel flags, then call showDialog, which applies the flags through XPopup and
 * shows the popup. The showing flag is set in onShow and cleared in onDismiss.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.R;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.XPopup;

public class XProcessDialog extends CenterPopupView {

    private Context context;
    /**
     * Both default to false, so unless they are set the dialog ignores back presses and outside
     * touches.
     */
    private boolean cancelable, canceledOnTouchOutside;
    private String message;
    /**
     * Changed only by the onShow and onDismiss callbacks, so it follows the popup's lifecycle
     * rather than the showDialog call.
     */
    private boolean showing;

    public XProcessDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onDismiss() {
        showing = false;
        super.onDismiss();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView textView = findViewById(R.id.content_tv);
        // The message must be set before the first show because onCreate reads it. A null or empty
        // message hides the text view.
        if (!TextUtils.isEmpty(message)) {
            textView.setText(message);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public XProcessDialog showDialog() {
        XPopup.Builder builder = new XPopup.Builder(context);
        builder.hasShadowBg(true);
        builder.dismissOnBackPressed(cancelable);
        builder.dismissOnTouchOutside(canceledOnTouchOutside);
        builder.popupAnimation(PopupAnimation.ScaleAlphaFromCenter);
        builder.shadowBgColor(context.getResources().getColor(R.color.black));
        builder.asCustom(this);
        this.show();
        return this;
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismissDialog() {
        this.dismiss();
    }


    @Override
    protected void onShow() {
        showing = true;
        super.onShow();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.custom_process_dialog_my;
    }


    public void setCancelable(boolean cancelable) {
        // Read only in showDialog, so it has no effect on a dialog that is already showing.
        this.cancelable = cancelable;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
