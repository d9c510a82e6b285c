/*
 * AppCompatTextView subclass with only the two-argument constructor that layout inflation calls;
 * it adds no behaviour of its own.
 */
package jewish.bible.in.english.offline.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view of the verse on the verse image.
 */
public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
