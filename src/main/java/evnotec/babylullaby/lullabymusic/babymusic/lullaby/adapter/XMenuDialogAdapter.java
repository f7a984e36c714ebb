/*
 * Binds menu strings to item_choose_folder rows, putting a right-side icon on the row equal to the
 * stored selection and colouring a fixed set of titles with highlightColor and all others with
 * normalColor.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.R;

public class XMenuDialogAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private Context context;

    private String selectedItem;
    private int normalColor;
    private int highlightColor;

    /**
     * Only stores the value; rows already bound keep their icon until they are drawn again.
     */
    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
    }

    public XMenuDialogAdapter(Context context, List<String> datas, String selectedItem) {
        super(R.layout.item_choose_folder, datas);
        this.context = context;
        this.selectedItem = selectedItem;

        // Both colors are set once here, so convert only passes stored ints to setTextColor.
        this.normalColor = this.context.getResources().getColor(R.color.primary_text_dark);
        this.highlightColor = 0xFFFFEB3B;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.folder_name_tv, item);

        TextView folderNameTv = helper.getView(R.id.folder_name_tv);
        // A null selection marks no row. The bounds are set by hand because setCompoundDrawables
        // draws the drawable with whatever bounds it already has.
        if (selectedItem != null && selectedItem.equals(item)) {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.ic_right);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            folderNameTv.setCompoundDrawables(null, null, drawable, null);
        } else {
            // Clears any icon left from an earlier item that was bound to this reused row.
            folderNameTv.setCompoundDrawables(null, null, null, null);
        }
        // Exact, case-sensitive match against these eleven titles; equals is called on each
        // literal, so a null item makes no call on item here.
        if ("Snooze Time".equals(item)
                || "Starry Skies".equals(item)
                || "Beautiful Dream For My Baby".equals(item)
                || "Little Angels".equals(item)
                || "My Sweet Dream".equals(item)
                || "Nod Off".equals(item)
                || "Heavens Kiss".equals(item)
                || "Sleep Tight".equals(item)
                || "Angel Eyes".equals(item)
                || "Dream Of Love".equals(item)
                || "Lavender Blue".equals(item)) {
            helper.setTextColor(R.id.folder_name_tv, highlightColor);
        } else {
            helper.setTextColor(R.id.folder_name_tv, normalColor);
        }
    }

}
