/*
 * Binds each SelectMusic entry to an item_music_select row in a music-choice list, showing its
 * name, a thumbnail picked by its index, and a check mark when its index equals the stored
 * selection. The base adapter calls convert for each row it binds, and selectedIndex is the only
 * state shared between rows, set in the constructor or through setSelectedIndex.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.R;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.entity.SelectMusic;

public class MusicSelectDialogAdapter extends BaseQuickAdapter<SelectMusic, BaseViewHolder> {

    private Context context;

    /**
     * Compared with SelectMusic.index, not with the row's position in the list, so the mark
     * follows the entry wherever it sits.
     */
    private int selectedIndex;

    /**
     * Only stores the value; rows already drawn keep their old mark until they are bound again, so
     * the list needs refreshing after this call.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * The datas list becomes the adapter's data, and context is kept for the Glide calls in
     * convert.
     */
    public MusicSelectDialogAdapter(Context context, List<SelectMusic> datas, int selectedIndex) {
        super(R.layout.item_music_select, datas);
        this.context = context;
        this.selectedIndex = selectedIndex;

        this.context.getResources().getColor(R.color.primary_text_dark);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectMusic item) {
        helper.setText(R.id.music_name_tv, item.name);

        ImageView markIv = helper.getView(R.id.mark_iv);
        // With selectedIndex 3, only the row whose item.index is 3 shows the mark; GONE also
        // removes the mark's space from every other row.
        if (selectedIndex == item.index) {
            markIv.setVisibility(View.VISIBLE);
        } else {
            markIv.setVisibility(View.GONE);
        }

        // Maps index 0 to ic_select_music1 up to index 14 to ic_select_music15, showing the
        // colorPrimary placeholder until Glide has loaded the image; any other index matches no
        // case and starts no load for this row.
        ImageView musicIv = helper.getView(R.id.music_iv);
        switch (item.index) {
            case 0: {
                Glide.with(context).load(R.mipmap.ic_select_music1).placeholder(R.color.colorPrimary).into(musicIv);
                break;
            }
            case 1: {
                Glide.with(context).load(R.mipmap.ic_select_music2).placeholder(R.color.colorPrimary).into(musicIv);
                break;
            }
            case 2: {
                Glide.with(context).load(R.mipmap.ic_select_music3).placeholder(R.color.colorPrimary).into(musicIv);
                break;
            }
            case 3: {
                Glide.with(context).load(R.mipmap.ic_select_music4).placeholder(R.color.colorPrimary).into(musicIv);
                break;
            }
            case 4: {
                Glide.with(context).load(R.mipmap.ic_select_music5).placeholder(R.color.colorPrimary).into(musicIv);
                break;
            }
            case 5: {
                Glide.with(context).load(R.mipmap.ic_select_music6).placeholder(R.color.colorPrimary).into(musicIv);
                break;
            }
            case 6: {
                Glide.with(context).load(R.mipmap.ic_select_music7).placeholder(R.color.colorPrimary).into(musicIv);
                break;
            }
            case 7: {
                Glide.with(context).load(R.mipmap.ic_select_music8).placeholder(R.color.colorPrimary).into(musicIv);
                break;
            }
            case 8: {
                Glide.with(context).load(R.mipmap.ic_select_music9).placeholder(R.color.colorPrimary).into(musicIv);
                break;
            }
            case 9: {
                Glide.with(context).load(R.mipmap.ic_select_music10).placeholder(R.color.colorPrimary).into(musicIv);
                break;
            }
            case 10: {
                Glide.with(context).load(R.mipmap.ic_select_music11).placeholder(R.color.colorPrimary).into(musicIv);
                break;
            }
            case 11: {
                Glide.with(context).load(R.mipmap.ic_select_music12).placeholder(R.color.colorPrimary).into(musicIv);
                break;
            }
            case 12: {
                Glide.with(context).load(R.mipmap.ic_select_music13).placeholder(R.color.colorPrimary).into(musicIv);
                break;
            }
            case 13: {
                Glide.with(context).load(R.mipmap.ic_select_music14).placeholder(R.color.colorPrimary).into(musicIv);
                break;
            }
            case 14: {
                Glide.with(context).load(R.mipmap.ic_select_music15).placeholder(R.color.colorPrimary).into(musicIv);
                break;
            }
        }

    }

}
