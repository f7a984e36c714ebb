/*
 * A centered XPopup dialog that shows a list of SelectMusic items with one highlighted, plus an
 * optional title, an optional neutral button and a negative button. Builder collects the settings,
 * and build() creates the dialog and passes it to XPopup.Builder.asCustom with the back-press,
 * outside-touch, animation and shadow options. The constructor only stores values, and the views
 * are found and wired in onCreate. An item tap reports the item's name to OnItemClickListener and
 * then moves the adapter's highlight. A button tap closes the dialog before calling
 * OnButtonClickListener with 0 for neutral or 1 for negative.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.R;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.adapter.MusicSelectDialogAdapter;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.entity.SelectMusic;

import unnamed.Logger;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;

public class MusicSelectDialog extends CenterPopupView {
    private Context context;
    private String title;
    private MusicSelectDialogAdapter adapter;
    private OnItemClickListener itemClickListener;
    private OnButtonClickListener buttonClickListener;
    private OnDismissListener dismissListener;
    private String neutralText;
    /**
     * Initial highlighted position, passed to the adapter when the list is built.
     */
    private int selectedIndex;
    private TextView neutralView;
    private List<SelectMusic> musics;

    public MusicSelectDialog(Context context,
                             @Nullable String title,
                             @Nullable String neutralText,
                             int selectedIndex,
                             List<SelectMusic> musics,
                             OnItemClickListener itemClickListener,
                             @Nullable OnButtonClickListener buttonClickListener,
                             @Nullable OnDismissListener dismissListener) {
        super(context);
        this.itemClickListener = itemClickListener;
        this.buttonClickListener = buttonClickListener;
        this.musics = musics;
        this.context = context;
        this.title = title;
        this.neutralText = neutralText;
        this.selectedIndex = selectedIndex;
        this.dismissListener = dismissListener;

    }

    /**
     * Must run after the layout is inflated, because it needs the recycler view. The click handler
     * is attached only after the adapter exists.
     */
    private void initRecyclerView(final MaxHeightRecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MusicSelectDialogAdapter(context, musics, selectedIndex);
        recyclerView.setAdapter(adapter);
        setItemClickListener();
    }

    private void setItemClickListener() {
        // The cast failing or the item being null ends the handler quietly, so the listener is
        // never called with a bad item.
        adapter.setOnItemClickListener((baseAdapter, view, position) -> {
            SelectMusic item = null;
            try {
                item = (SelectMusic) baseAdapter.getItem(position);
            } catch (Exception e) {
                Logger.e(e.toString());
                return;
            }

            Logger.d("position: " + position + " ,item：" + item);

            if (item == null) {
                return;
            }

            // The listener runs first. Then the highlight moves to item.index, the item's own
            // index and not the tapped position, and the whole list redraws so the old highlight
            // clears.
            itemClickListener.onItemClick(this, view, position, item.name);
            adapter.setSelectedIndex(item.index);
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        final TextView titleTv = findViewById(R.id.title_tv);

        // A null or empty title hides the title view instead of showing a blank line.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        } else {
            titleTv.setVisibility(View.GONE);
        }

        final MaxHeightRecyclerView recyclerView = findViewById(R.id.recycler_view);
        initRecyclerView(recyclerView);

        neutralView = findViewById(R.id.neutral_tv);
        // The neutral button appears only when neutralText is non-empty; otherwise it is removed
        // from the layout.
        if (!TextUtils.isEmpty(neutralText)) {
            neutralView.setText(neutralText);
            neutralView.setOnClickListener(v -> {
                // Dismiss comes before the callback, so the callback sees a dialog that is already
                // closing.
                dismiss();
                if (buttonClickListener != null) {
                    buttonClickListener.onButtonClick(this, 0);
                }
            });
        } else {
            neutralView.setVisibility(View.GONE);
        }

        // The negative button is always wired. Without a button listener it only closes the dialog.
        findViewById(R.id.negative_tv).setOnClickListener(v -> {
            dismiss();
            if (buttonClickListener != null) {
                buttonClickListener.onButtonClick(this, 1);
            }
        });

    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected int getImplLayoutId() {
        // The layout must contain title_tv, recycler_view as a MaxHeightRecyclerView, neutral_tv
        // and negative_tv, or the findViewById calls in onCreate fail.
        return R.layout.custom_dialog_x_menu2;
    }


    /**
     * Fluent setters store values, and only build() or show() creates a dialog from them. Each
     * call creates a new dialog instance.
     */
    public static class Builder {

        private String title;
        private String neutralText;
        private Context context;
        private OnItemClickListener itemClickListener;
        private OnButtonClickListener buttonClickListener;
        private OnDismissListener dismissListener;
        private List<SelectMusic> musics;
        /**
         * Controls both back-press and outside-touch dismissal. Defaults to true.
         */
        public boolean cancelable = true;
        private BasePopupView popupView;
        private MusicSelectDialog dialog;
        /**
         * Defaults to 0, so the first item is highlighted unless setSelectedIndex is called.
         */
        private int selectedIndex;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MusicSelectDialog show() {
            MusicSelectDialog dialog = build();
            dialog.show();
            return dialog;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setDescription(int description) {
            return this;
        }

        public Builder setButtonClickListener(OnButtonClickListener buttonClickListener) {
            this.buttonClickListener = buttonClickListener;
            return this;
        }

        public Builder setNeutralText(String neutralText) {
            this.neutralText = neutralText;
            return this;
        }

        public Builder setNeutralText(int neutralResource) {
            this.neutralText = context.getString(neutralResource);
            return this;
        }

        /**
         * The index and the item listener are set together, since the listener only matters for a
         * selectable list.
         */
        public Builder setSelectedIndex(
                int selectedIndex,
                OnItemClickListener itemClickListener
        ) {
            this.selectedIndex = selectedIndex;
            this.itemClickListener = itemClickListener;
            return this;
        }

        /**
         * The varargs are copied into a fresh list, so later calls replace the items rather than
         * add to them.
         */
        public Builder setMusics(SelectMusic... musics) {
            this.musics = new ArrayList<>();
            Collections.addAll(this.musics,musics);
            return this;
        }

        public MusicSelectDialog build() {

            dialog = new MusicSelectDialog(
                    context,
                    title,
                    neutralText,
                    selectedIndex,
                    musics,
                    itemClickListener,
                    buttonClickListener,
                    dismissListener
            );

            // The popup options are applied to this dialog through asCustom. show() must then be
            // called to display it.
            XPopup.Builder builder = new XPopup.Builder(context);
            builder.dismissOnBackPressed(cancelable);
            builder.dismissOnTouchOutside(cancelable);
            builder.popupAnimation(PopupAnimation.ScaleAlphaFromCenter);
            builder.shadowBgColor(context.getResources().getColor(R.color.black));

            builder.asCustom(dialog);
            popupView = dialog;

            return dialog;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(MusicSelectDialog dialog, View itemView, int position, CharSequence text);

    }

    public interface OnButtonClickListener {
        void onButtonClick(MusicSelectDialog dialog, int which);

    }

    public interface OnDismissListener {
        void onDismiss();
    }

}
