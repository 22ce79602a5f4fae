package cn.norrovia.base.adv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One loaded native ad: the network's response and the view that takes its clicks.
 */
public class ULAdvNativeResponseDataItem {
    private final Object response;
    private final View clickView;

    public ULAdvNativeResponseDataItem(Activity activity, Object response, ViewGroup viewGroup, View clickView, ULAdvINativeItemCallBack callBack) {
        this.response = response;
        this.clickView = clickView;
    }

    public Object getResponse() {
        return response;
    }

    /** The game's click on this ad, played on its click view. */
    public void onClick() {
        // Runs the view's click listener now, on the calling thread. clickView must not be null.
        clickView.performClick();
    }
}
