/*
 * A RecyclerView whose height can be capped by a maxHeight attribute read from layout XML. The
 * constructors read the cap once, and onMeasure applies it on every measure pass.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.R;

/**
 * 最大高度的RecyclerView
 */

public class MaxHeightRecyclerView extends RecyclerView {

    private int maxHeight;

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);

        // Keeps 0 when the attribute is unset. 0, match_parent (-1) and wrap_content (-2) all fail
        // the > 0 check, so they mean no cap.
        maxHeight = a.getLayoutDimension(R.styleable.MaxHeightRecyclerView_maxHeight, this.maxHeight);

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // With maxHeight 300px, the parent's spec is replaced by AT_MOST 300, so the list shrinks
        // to fit short content but never grows past 300. The parent's own height limit is
        // discarded, so a parent allowing only 200 still lets this view measure up to 300.
        heightSpec = maxHeight > 0 ? View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST) : heightSpec;
        super.onMeasure(widthSpec, heightSpec);
    }
}
