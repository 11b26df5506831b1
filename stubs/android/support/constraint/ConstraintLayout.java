// Stand-in for the support library's ConstraintLayout (Google's repository only): inflatable from
// XML, it lays its children out in a column.
package android.support.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ConstraintLayout extends LinearLayout {

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Constraints are ignored here, unlike the real layout, which places children by them.
        setOrientation(VERTICAL);
    }
}
