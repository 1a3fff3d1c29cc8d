// Stand-in for HighLight 1.8 (not served): only the members this app calls.
package zhy.com.highlight.interfaces;

import android.view.View;

import zhy.com.highlight.view.HightLightView;

public interface HighLightInterface {

    HighLightInterface show();

    HighLightInterface remove();

    HighLightInterface next();

    interface OnRemoveCallback {
        void onRemove();
    }

    interface OnShowCallback {
        void onShow(HightLightView hightLightView);
    }

    interface OnNextCallback {
        /**
         * @param targetView the highlighted view
         * @param tipView    the tip layout shown for it
         */
        void onNext(HightLightView hightLightView, View targetView, View tipView);
    }
}
