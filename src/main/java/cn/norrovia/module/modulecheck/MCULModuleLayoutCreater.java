/*
 * Static factories that each return a new view bound to the given activity, with nothing cached.
 * The check panels are built from them: a padded vertical column, a scrolling callback text,
 * horizontal rows, labels, weighted edit fields and buttons. CALLBACK_HINT is both the text's
 * first content and the value MCULAdvBase resets it to before each show.
 */
package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views the check panels are built from.
 */
public class MCULModuleLayoutCreater {
    public static final String CALLBACK_HINT = "这里显示广告或者支付的回调信息(单击显示当前信息，长按显示历史信息)";

    /** A panel: a vertical column. */
    public static LinearLayout getModuleCommonLayout(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The padding values are raw pixels, not dp, so the spacing changes with screen density.
        layout.setPadding(16, 16, 16, 16);
        return layout;
    }

    /** The panel's callback text: a few lines that scroll. */
    public static TextView getModuleCommonText(Activity activity) {
        TextView textView = new TextView(activity);
        textView.setText(CALLBACK_HINT);
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        // With at most four lines and ScrollingMovementMethod, a longer message scrolls inside the
        // text instead of making the panel taller.
        textView.setMaxLines(4);
        textView.setVerticalScrollBarEnabled(true);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        return textView;
    }

    /** Lets the text scroll inside the scrolling column that holds it. */
    public static void setInterceptListener(TextView textView) {
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Until the finger lifts, the ancestors are told not to intercept the touch, so
                // the outer ScrollView does not take the drag from the text. Returning false keeps
                // the text's own scrolling and click handling.
                v.getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                return false;
            }
        });
    }

    /** A row. */
    public static LinearLayout getSameLayout(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        return layout;
    }

    public static TextView getSameText(Activity activity, String text) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.BLACK);
        return textView;
    }

    /** An edit field of the given weight in its row; singleLine keeps it to one line. */
    public static EditText getSameEdit(Activity activity, String hint, float weight, boolean singleLine) {
        EditText editText = new EditText(activity);
        editText.setHint(hint);
        editText.setSingleLine(singleLine);
        // A width of 0 with a weight lets the field take the row's leftover width once the
        // unweighted label, spinner and button are measured.
        editText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
        return editText;
    }

    public static Button getSameButton(Activity activity, String text) {
        Button button = new Button(activity);
        button.setText(text);
        return button;
    }
}
