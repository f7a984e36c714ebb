/*
 * A TextView that always reports itself focused and ignores window focus changes. Text behaviour
 * that depends on focus, such as marquee scrolling, therefore keeps running even when the view or
 * its window is not focused.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ScrollTextView extends AppCompatTextView {
    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
    }
}
