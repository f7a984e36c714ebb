/*
 * Builds a centred popup on the XPopup library. Builder collects texts, listeners and
 * cancelability, and build wraps the dialog in an XPopup configuration. onCreate runs when the
 * popup is first shown and fills the layout from the builder. Because the dialog reads the
 * builder's fields at that moment, text or listener changes made after build but before show still
 * take effect.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.enums.PopupAnimation;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.R;

/**
 * Centered message dialog with an optional custom view and up to three buttons. Each button closes
 * the dialog and then reports -1 (positive), -2 (negative) or -3 (neutral) to its listener; a
 * button without text is hidden.
 */
public class XDialog extends CenterPopupView {
    /**
     * Kept rather than copied, so onCreate reads the values at show time. cancelable is the
     * exception, since build applies it.
     */
    private final Builder builder;
    private TextView positiveView;
    private TextView negativeView;
    private TextView neutralView;

    private XDialog(Context context, Builder builder) {
        super(context);
        this.builder = builder;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // A null or empty title or message hides its view, so a dialog may have only a body or
        // only a title.
        setText(findViewById(R.id.title_tv), builder.title);
        setText(findViewById(R.id.content_tv), builder.message);
        // addView throws if the view already has a parent, so the builder's view must not be
        // attached anywhere else.
        if (builder.view != null) {
            ((FrameLayout) findViewById(R.id.custom_fl)).addView(builder.view);
        }
        positiveView = bindButton(R.id.positive_tv, builder.positiveText, builder.positiveListener, -1);
        negativeView = bindButton(R.id.negative_tv, builder.negativeText, builder.negativeListener, -2);
        neutralView = bindButton(R.id.neutral_tv, builder.neutralText, builder.neutralListener, -3);
    }

    private void setText(TextView textView, CharSequence text) {
        // This only ever hides a view. It runs once per view in onCreate, so a view with text
        // keeps the layout's visibility.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
        }
    }

    private TextView bindButton(int id, CharSequence text, OnButtonClickListener listener, int which) {
        TextView button = findViewById(id);
        setText(button, text);
        // Every button gets a click handler, even a hidden one or one without a listener, so any
        // button closes the dialog.
        button.setOnClickListener(v -> {
            // Dismiss runs first, so a listener that opens another dialog does so after this one
            // has started closing. The listener still receives this popup as its argument.
            dismiss();
            if (listener != null) {
                listener.onClick(this, which);
            }
        });
        return button;
    }

    @Override
    protected void onDismiss() {
        // The builder's dismiss listener fires after any close, whether from a button, back or a
        // tap outside.
        super.onDismiss();
        if (builder.dismissListener != null) {
            builder.dismissListener.onDismiss(this);
        }
    }

    /**
     * -1 is the positive, -2 the negative and -3 the neutral button; null before the dialog is
     * first shown.
     */
    public TextView getButton(int which) {
        switch (which) {
            case -1:
                return positiveView;
            case -2:
                return negativeView;
            case -3:
                return neutralView;
            default:
                return null;
        }
    }

    @Override
    protected int getImplLayoutId() {
        // This layout must contain title_tv, content_tv, custom_fl and the three button views,
        // since onCreate finds them by id.
        return R.layout.dialog_x;
    }

    public interface OnButtonClickListener {
        /**
         * which is -1, -2 or -3, the same codes getButton takes.
         */
        void onClick(BasePopupView popupView, int which);
    }

    public interface OnDismissListener {
        void onDismiss(XDialog dialog);
    }

    /**
     * Setters return the builder for chaining. The int overloads resolve the string at once with
     * the builder's context.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;
        private OnButtonClickListener positiveListener;
        private OnButtonClickListener negativeListener;
        private OnButtonClickListener neutralListener;
        private OnDismissListener dismissListener;
        /**
         * Dialogs close on back and on outside taps unless this is turned off.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getString(titleId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getString(messageId));
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnButtonClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, OnButtonClickListener listener) {
            return setPositiveButton(context.getString(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, OnButtonClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, OnButtonClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, OnButtonClickListener listener) {
            this.neutralText = text;
            this.neutralListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textId, OnButtonClickListener listener) {
            return setNeutralButton(context.getString(textId), listener);
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        /**
         * false keeps the dialog open on back and on a tap outside it.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Only configures the dialog; nothing appears until show. The XPopup builder is local and
         * is dropped after asCustom, which binds the back and outside-tap settings, the
         * scale-and-fade animation and the black dim colour to this dialog.
         */
        public XDialog build() {
            XDialog dialog = new XDialog(context, this);
            XPopup.Builder popupBuilder = new XPopup.Builder(context);
            popupBuilder.dismissOnBackPressed(cancelable);
            popupBuilder.dismissOnTouchOutside(cancelable);
            popupBuilder.popupAnimation(PopupAnimation.ScaleAlphaFromCenter);
            popupBuilder.shadowBgColor(context.getResources().getColor(R.color.black));
            popupBuilder.asCustom(dialog);
            return dialog;
        }

        /**
         * A shortcut for build followed by show. It returns the dialog so a caller can reach
         * getButton once onCreate has run.
         */
        public XDialog show() {
            XDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
