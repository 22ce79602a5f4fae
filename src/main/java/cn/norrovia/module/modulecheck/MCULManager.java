/*
 * Opens the check panels named in a JSON array. Each class is built by reflection, then initData
 * and initView run, and its layout is stacked in a vertical column. The column goes inside a
 * translucent ScrollView that is added over the activity's content. sActivity is set first because
 * the panels' initView reads it. removeModuleCheck lets each panel release what it registered,
 * then detaches the scroll view. All state is static, so a second open without a remove adds its
 * panels to the ones already in the list.
 */
package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;

/**
 * Opens the configured check panels over the game activity, in one scrolling column.
 */
public class MCULManager {
    /**
     * Stays set after removeModuleCheck; only the next openModuleCheck replaces it.
     */
    public static Activity sActivity;
    private static final ArrayList<MCULBase> panels = new ArrayList<>();
    private static ScrollView scrollView;

    public static void openModuleCheck(Activity activity, JsonArray panelClassNames) {
        sActivity = activity;
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        for (JsonValue className : panelClassNames) {
            MCULBase panel;
            try {
                // Needs a class with a public no-argument constructor. A class that is not an
                // MCULBase fails the cast with ClassCastException, which is not wrapped here.
                panel = (MCULBase) Class.forName(className.asString()).newInstance();
            } catch (ReflectiveOperationException e) {
                // Opening stops at the first failure; panels built before it stay in the list, but
                // nothing is put on screen.
                throw new IllegalStateException("cannot create " + className, e);
            }
            // The order matters: initView builds from the data that initData prepares.
            panel.initData();
            panel.initView();
            column.addView(panel.getGroupLayout());
            panels.add(panel);
        }
        scrollView = new ScrollView(activity);
        // Alpha 0xDD of 0xFF makes a white background that is about 87 percent opaque, so the game
        // shows faintly through it.
        scrollView.setBackgroundColor(Color.argb(0xDD, 0xFF, 0xFF, 0xFF));
        scrollView.addView(column);
        // addContentView lays the panel over the existing content: full width, and only as tall as
        // the column needs.
        activity.addContentView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static void removeModuleCheck() {
        for (MCULBase panel : panels) {
            panel.removeView();
        }
        panels.clear();
        // The parent check makes a removal before any open, or a second removal, leave the view
        // tree untouched.
        if (scrollView != null && scrollView.getParent() != null) {
            ((ViewGroup) scrollView.getParent()).removeView(scrollView);
        }
        scrollView = null;
    }
}
