/*
 * Wraps an empty-state layout that starts hidden. showEmpty puts a drawable above the message text
 * and shows both views, and hide hides the whole root again.
 */
package app.view.chat;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.melrato.app.R;
import com.melrato.app.activity.App;

public class EmptyView {

    public View rootView;
    public TextView emptyText;

    public EmptyView(View rootView) {
        this.rootView = rootView;
        this.emptyText = (TextView) rootView.findViewById(R.id.iv_empty);
        this.rootView.setVisibility(View.GONE);
    }

    public void showEmpty(@DrawableRes int bgRes, String text) {
        // The drawable is loaded through the application-wide resources, not the view's own
        // context, with no theme passed.
        Drawable emptyPic = App.getInstance().getResources().getDrawable(bgRes);
        this.emptyText.setCompoundDrawablesWithIntrinsicBounds(null, emptyPic, null, null);
        this.emptyText.setText(text);
        this.emptyText.setVisibility(View.VISIBLE);
        this.rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        this.rootView.setVisibility(View.GONE);
    }
}
