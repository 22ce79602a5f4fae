/*
 * Builds an ad network's view group by reflection and gives plain layout params for it.
 */
package cn.norrovia.base.adv;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Makes an ad network's native view group from its class.
 */
public class ULAdvNativeViewMaker {
    public static ViewGroup getViewGroup(Activity activity, Class<? extends ViewGroup> viewClass) {
        try {
            // The class needs a public constructor taking a Context. Any reflective failure
            // becomes an IllegalArgumentException naming the class.
            return viewClass.getConstructor(Context.class).newInstance(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot make " + viewClass.getName(), e);
        }
    }

    public static ViewGroup.LayoutParams getViewGroupLayoutParams(int width, int height) {
        return new ViewGroup.LayoutParams(width, height);
    }
}
