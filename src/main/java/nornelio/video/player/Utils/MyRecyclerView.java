/*
 * A plain RecyclerView subclass; its one constructor is the two-argument form that layout
 * inflation calls with the XML attributes.
 */
package nornelio.video.player.Utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView that the video list layout names.
 */
public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
