/*
 * Shows a centered popup listing strings, with an optional title, an optional neutral button and a
 * negative button. The nested Builder collects the title, items, selected index, listeners and
 * cancel flag. Its createDialog turns the index into an item string and attaches XPopup display
 * options to the dialog. When shown, onCreate fills the title, builds the list through
 * setupRecyclerView and wires the buttons. Item clicks report to the item listener and then move
 * the selection mark, while button clicks dismiss first and then report which button was pressed.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.R;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.adapter.XMenuDialogAdapter;

import unnamed.Logger;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.XPopup;

public class XMenuDialog2 extends CenterPopupView {

    private TextView neutralView;
    /**
     * Kept for building the layout manager and adapter in setupRecyclerView.
     */
    private Context context;
    /**
     * title and neutralText are read once in onCreate, and a null or empty value hides the
     * matching view. selectedItem is only the starting mark: later clicks update the adapter, not
     * this field.
     */
    private String title, neutralText, selectedItem;
    private XMenuDialog2.OnItemClickListener itemClickListener;
    private OnButtonClickListener buttonClickListener;
    /**
     * Created in setupRecyclerView, so it stays null until onCreate has run.
     */
    private XMenuDialogAdapter adapter;
    private List<String> items;
    private OnDismissListener dismissListener;

    public XMenuDialog2(Context context, String title, String neutralText, String selectedItem, List<String> items, OnItemClickListener itemClickListener, OnButtonClickListener buttonClickListener, OnDismissListener dismissListener) {
        super(context);
        this.itemClickListener = itemClickListener;
        this.buttonClickListener = buttonClickListener;
        this.items = items;
        this.context = context;
        this.title = title;
        this.neutralText = neutralText;
        this.selectedItem = selectedItem;
        this.dismissListener = dismissListener;
    }

    @Override
    protected void onDismiss() {
        // The parent's dismissal runs first, and a null listener is skipped because the Builder
        // never requires one.
        super.onDismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }


    private void setupRecyclerView(MaxHeightRecyclerView recyclerView) {
        // Fixed size tells RecyclerView that item changes don't resize the view itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The selected item is handed to the adapter together with the full item list.
        adapter = new XMenuDialogAdapter(context, items, selectedItem);
        recyclerView.setAdapter(adapter);
        // Must come after the adapter is assigned above, since the click listener is attached to
        // that adapter.
        setupItemClickListener(); // 设置项点击监听器
    }

    private void setupItemClickListener() {
        // Failures reading the clicked item are only logged and the click is dropped. The listener
        // runs before the selection mark is moved, and it must be non-null. setSelection is the
        // only builder method that sets it.
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            String item = null;
            try {
                item = (String) baseQuickAdapter.getItem(position);
            } catch (Exception exception) {
                Logger.e(exception.toString());
                return;
            }
            Logger.d("position: " + position + " ,item：" + item);
            itemClickListener.onItemClick(XMenuDialog2.this, view, position, item);
            // Only the selected value changes, so notifyDataSetChanged rebinds every row to clear
            // the old mark and draw the new one.
            adapter.setSelectedItem(item);
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        TextView titleTV = findViewById(R.id.title_tv);
        // TextUtils.isEmpty is true for null as well as an empty string, so a title that was never
        // set hides the view.
        if (!TextUtils.isEmpty(title)) {
            titleTV.setText(title);
        } else {
            titleTV.setVisibility(View.GONE);
        }

        MaxHeightRecyclerView recyclerView = findViewById(R.id.recycler_view);
        setupRecyclerView(recyclerView);
        neutralView = findViewById(R.id.neutral_tv);
        if (!TextUtils.isEmpty(neutralText)) {
            neutralView.setText(neutralText);
            neutralView.setOnClickListener(v -> {
                // Dismisses before the callback, so the listener sees a dialog that is already
                // closing; which is 0 here.
                XMenuDialog2.this.dismiss();
                buttonClickListener.onButtonClick(XMenuDialog2.this, 0);
            });
        } else {
            neutralView.setVisibility(View.GONE);
        }

        // The negative button is always shown and wired, so buttonClickListener must be set before
        // any button can be clicked.
        findViewById(R.id.negative_tv).setOnClickListener(v -> {
            XMenuDialog2.this.dismiss();
            buttonClickListener.onButtonClick(XMenuDialog2.this, 1);
        });
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected int getImplLayoutId() {
        // XPopup inflates this layout, which must contain title_tv, recycler_view, neutral_tv and
        // negative_tv for onCreate.
        return R.layout.custom_dialog_x_menu2;
    }

    public interface OnItemClickListener {
        /**
         * text is the string the adapter returns for the clicked position.
         */
        void onItemClick(XMenuDialog2 dialog, View itemView, int position, CharSequence text);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnButtonClickListener {
        // which: 0 for the neutral button, 1 for the negative button
        void onButtonClick(XMenuDialog2 dialog, int which);
    }

    /**
     * Setters return this for chaining. Each createDialog or show call builds a new dialog from
     * the current values.
     */
    public static class Builder {

        public Builder(Context context) {
            this.context = context;
        }

        private Context context;
        private OnItemClickListener itemClickListener;
        private List<String> items;
        private String title;
        private String neutralText;
        /**
         * Defaults to 0. A negative index passes the size check in createDialog and makes
         * items.get throw IndexOutOfBoundsException.
         */
        private int selectedIndex;
        private OnButtonClickListener buttonClickListener;
        private OnDismissListener dismissListener;
        private BasePopupView popupView;
        private XMenuDialog2 dialog;
        /**
         * One flag controls both back-press and outside-touch dismissal. It defaults to true.
         */
        public boolean cancelable = true;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public XMenuDialog2 show() {
            // Going through createDialog means the XPopup options are attached before display.
            XMenuDialog2 dialog = createDialog();
            dialog.show();
            return dialog;
        }

        public Builder setButtonClickListener(OnButtonClickListener listener) {
            this.buttonClickListener = listener;
            return this;
        }

        public Builder setNeutralText(int neutralText) {
            // Takes a string resource id and resolves it at once with the Builder's context.
            this.neutralText = context.getString(neutralText);
            return this;
        }

        public Builder setSelection(int index, OnItemClickListener listener) {
            this.selectedIndex = index;
            // This listener is the one the item click handler calls, so it must be non-null if
            // items can be clicked.
            this.itemClickListener = listener;
            return this;
        }

        /**
         * 为列表适配数据
         */
        public Builder setItems(String... items) {
            // A fresh list on each call, so calling again replaces the earlier items instead of
            // appending to them.
            this.items = new ArrayList<>();
            Collections.addAll(this.items, items);
            return this;
        }

        public XMenuDialog2 createDialog() {
            // The selected item is the one at selectedIndex, or null when the index is past the end.
            // For example, with items {"A","B","C"}, index 2 gives "C" and index 5 gives null.
            // selectedIndex defaults to 0, so the first item is selected unless setSelection says
            // otherwise. setItems must be called first.
            XMenuDialog2 dialog = new XMenuDialog2(context,
                    title, neutralText, selectedIndex < items.size() ? items.get(selectedIndex) : null, items, itemClickListener, buttonClickListener, dismissListener);
            popupView = dialog;
            XPopup.Builder builder = new XPopup.Builder(context);
            builder.dismissOnBackPressed(cancelable);
            builder.dismissOnTouchOutside(cancelable);
            builder.popupAnimation(PopupAnimation.ScaleAlphaFromCenter);
            builder.shadowBgColor(context.getResources().getColor(R.color.black));
            // asCustom applies the options set above to the dialog. The XPopup.Builder itself is
            // not kept.
            builder.asCustom(dialog);
            this.dialog = dialog;
            return dialog;
        }

        public Builder setCancelable(boolean cancelable) {
            // Read only in createDialog, so it must be set before show or createDialog to take
            // effect.
            this.cancelable = cancelable;
            return this;
        }

        public Builder setAnimationStyle(int style) {
            return this;
        }

    }
}
