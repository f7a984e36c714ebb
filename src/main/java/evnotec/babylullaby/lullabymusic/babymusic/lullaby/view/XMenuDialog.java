/*
 * Shows a centered popup menu of string items, with an optional title and an optional neutral
 * button below the list. Builder gathers the title, items, selection index and item listener, and
 * build() turns the index into a selected string. It then hands the new dialog to an XPopup
 * builder, which ties back-press and outside-touch dismissal to autoDismiss. When the popup
 * content is created, onCreate binds the views and the list adapter. onShow and onDismiss keep the
 * showing flag in step and forward dismissal to the listener, and both click paths dismiss the
 * popup before calling their listener.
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
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;

public class XMenuDialog extends CenterPopupView {
    private TextView neutralView;
    private Context context;
    private String title;
    private List<String> items;
    private String neutralText;

    private XMenuDialogAdapter adapter;
    /**
     * True from onShow until onDismiss, and read only through isShowing.
     */
    private boolean showing;
    private OnDismissListener dismissListener;
    private OnItemClickListener itemClickListener;
    private OnNeutralClickListener neutralListener;
    /**
     * Holds the selected item's text rather than its index, and is null when the builder's index
     * was at or past the end of the list.
     */
    private String selectedItem;

    public XMenuDialog(
            Context context,
            String title,
            String neutralText,
            String selectedItem,
            List<String> items,
            OnItemClickListener itemClickListener,
            OnNeutralClickListener neutralListener,
            OnDismissListener dismissListener
    ) {
        super(context);

        this.itemClickListener = itemClickListener;
        this.neutralListener = neutralListener;
        this.items = items;
        this.context = context;
        this.title = title;
        this.neutralText = neutralText;
        this.selectedItem = selectedItem;
        this.dismissListener = dismissListener;
    }

    /**
     * Called from onCreate once the layout is inflated. The adapter must exist before
     * setupItemClickListener runs, because that method registers the click handler on it.
     */
    private void setupRecyclerView(MaxHeightRecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new XMenuDialogAdapter(context, items, selectedItem);
        recyclerView.setAdapter(adapter);
        setupItemClickListener();
    }

    private void setupItemClickListener() {
        // The lambda's adapter parameter shadows the field of the same name, and the boolean
        // returned by the item listener is not read.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            dismiss();
            String item;
            // If the lookup throws, the error is logged and the click listener is not called.
            // dismiss() has already run by then.
            try {
                item = (String) adapter.getItem(position);
            } catch (Exception e) {
                Logger.error(e.toString());
                return;
            }
            Logger.debug("position: " + position + " ,item：" + item);

            // The builder sets itemClickListener only through setSelection.
            this.itemClickListener.onItemClick(this, view, position, item);
        });
    }

    // Popup dismissed: clear the showing flag and notify the listener
    @Override
    protected void onDismiss() {
        super.onDismiss();
        showing = false;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    // Popup content created: bind the title, menu list and neutral button
    @Override
    protected void onCreate() {
        super.onCreate();
        TextView titleView = findViewById(R.id.title_tv);
        // TextUtils.isEmpty counts both null and "" as empty, so a missing title hides the title
        // view instead of showing blank text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(GONE);
        }

        MaxHeightRecyclerView recyclerView = findViewById(R.id.recycler_view);
        setupRecyclerView(recyclerView);

        neutralView = findViewById(R.id.neutral_tv);
        if (!TextUtils.isEmpty(neutralText)) {
            neutralView.setText(neutralText);
            // Clicking the neutral button dismisses the popup first and then calls the listener,
            // which always receives 0 as which.
            neutralView.setOnClickListener(view -> {
                dismiss();
                neutralListener.onNeutralClick(this, 0);
            });
        } else {
            neutralView.setVisibility(GONE);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    // Popup shown: set the showing flag
    @Override
    protected void onShow() {
        showing = true;
        super.onShow();
    }

    @Override
    protected int getImplLayoutId() {
        // onCreate finds title_tv, recycler_view (cast to MaxHeightRecyclerView) and neutral_tv in
        // this layout by id, so the layout must contain all three.
        return R.layout.custom_dialog_x_menu;
    }

    public static class Builder {

        /**
         * Read only inside build(), so changing it after build() has no effect on that dialog.
         */
        public boolean autoDismiss = true;

        private List<String> items;
        private String title;
        /**
         * Stays 0 when setSelection is never called, so the first item becomes the selected one.
         */
        private int selectedIndex;

        private String neutralText;
        private OnNeutralClickListener neutralListener;

        private Context context;

        private OnItemClickListener itemClickListener;
        private OnDismissListener dismissListener;


        private BasePopupView popupView;
        private XMenuDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSelection(int selectedIndex, OnItemClickListener itemClickListener) {
            this.selectedIndex = selectedIndex;
            this.itemClickListener = itemClickListener;
            return this;
        }

        /**
         * Each call replaces the earlier list. With no arguments the list is empty, so build()
         * passes null as the selected item.
         */
        public Builder setItems(String... array) {
            this.items = new ArrayList<>();
            Collections.addAll(this.items, array);
            return this;
        }

        /**
         * Builder.setItems must run before this, because items is read here. Any selectedIndex
         * from 0 to size-1 picks that item as the selected one, so the default 0 picks
         * the first item. An index at or past the end gives null; with 3 items, index 3 gives
         * null. A negative index throws.
         */
        public XMenuDialog build() {
            dialog = new XMenuDialog(
                    context,
                    title,
                    neutralText,
                    selectedIndex < items.size() ? items.get(selectedIndex) : null,
                    items,
                    itemClickListener,
                    neutralListener,
                    dismissListener
            );

            // Nothing here displays the popup, so the caller of build() must show the returned
            // dialog.
            XPopup.Builder popupBuilder = new XPopup.Builder(context);
            popupBuilder.dismissOnBackPressed(autoDismiss);
            popupBuilder.dismissOnTouchOutside(autoDismiss);
            popupBuilder.popupAnimation(PopupAnimation.ScaleAlphaFromCenter);
            popupBuilder.shadowBgColor(context.getResources().getColor(R.color.black));
            popupBuilder.asCustom(dialog);
            // popupView and dialog point to the same object after build().
            popupView = dialog;

            return dialog;
        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnItemClickListener {
        /**
         * The text argument receives the item string that the adapter returns for the clicked
         * position.
         */
        boolean onItemClick(XMenuDialog dialog, View view, int position, CharSequence text);
    }

    public interface OnNeutralClickListener {
        void onNeutralClick(XMenuDialog dialog, int which);
    }
}
