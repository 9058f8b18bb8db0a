/*
 * A LinearLayout that guesses whether the soft keyboard opened or closed from how much its height
 * changes between measure passes, and reports that to one registered KeyboardListener.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DetectableKeyboardEventLayout extends LinearLayout{

    private KeyboardListener keyboardListener;

    public DetectableKeyboardEventLayout(Context context) {
        super(context);
    }

    public DetectableKeyboardEventLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (keyboardListener == null) return;

        final int margin = 100; //キーボード表示判定のしきい値
        // Old laid-out height minus the newly offered height: shrinking from 1200 to 700 px gives
        // 500, above the 100 threshold, so the keyboard counts as shown; growing back gives -500
        // and counts as hidden. Changes within 100 px either way report nothing.
        final int heightDiff = getHeight() - MeasureSpec.getSize(heightMeasureSpec);
        if(heightDiff == 0) return;
        // Posted rather than called directly, so the listener runs after this measure pass ends
        // instead of inside it.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (heightDiff > margin) {
                    keyboardListener.onKeyboardShown();
                } else if(heightDiff < -margin) {
                    keyboardListener.onKeyboardHidden();
                }
            }
        });
    }

    public void setKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }

    public interface KeyboardListener {
        public void onKeyboardShown();
        public void onKeyboardHidden();
    }
}
