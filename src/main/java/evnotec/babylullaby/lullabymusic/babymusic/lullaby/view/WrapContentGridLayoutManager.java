/*
 * A GridLayoutManager with only the XML-style constructor. Its layout pass catches and logs any
 * exception, so a layout failure inside RecyclerView does not crash the app.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.Logger;

public class WrapContentGridLayoutManager extends GridLayoutManager {
    public WrapContentGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            Logger.e("meet a IOOBE in RecyclerView: " + e.toString());
        }
    }
}
