/*
 * Builds an ad module's check panel: a callback text over one row holding a type spinner, a param
 * field and a show button. initView reads MCULManager.sActivity, so it must run after the manager
 * sets it. MCULManager calls initData before initView, and the type array and map must already be
 * set when initView runs, because the spinner adapter is given the array when it is built. Show
 * either dispatches a show event named from getShowAdvEventKey and the mapped suffix, or, for the
 * default type, finds the module's ad object by its arg. Callback events land in the text and call
 * updateUi, and removeView drops the event entry and the views.
 */
package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Check panel of an ad module: choose a type, enter a param, show; the callback text shows what
 * the module sends on getCallBackEventName. The type "default" shows the module's own ad object
 * with that param, whatever its type.
 */
public abstract class MCULAdvBase extends MCULBase {
    /**
     * Compared with the map's value for the chosen spinner item, not with the item's label.
     */
    private static final String DEFAULT_TYPE = "default";
    /**
     * Empty until initAdvTypeArray runs, so a spinner built earlier has no items and
     * getSelectedItem gives null.
     */
    private String[] advTypeArray = new String[0];
    /**
     * Maps a spinner label to the suffix put into the show event name; a label absent from the map
     * gives a null suffix, which takes the event path.
     */
    private HashMap<String, String> advTypeMap = new HashMap<>();
    private Activity mainActivity;
    private LinearLayout advLayout;
    private TextView textCallback;
    private Spinner typeSpinner;
    private EditText editParam;
    private Button btnShow;

    public abstract String getTAG();

    public abstract String getMainClassName();

    public abstract String getCallBackEventName();

    public abstract String getModuleNameDesc();

    public abstract String getShowAdvEventKey();

    public abstract void updateUi();

    public void initAdvTypeArray(String[] advTypeArray) {
        this.advTypeArray = advTypeArray;
    }

    public void initAdvTypeMap(HashMap<String, String> advTypeMap) {
        this.advTypeMap = advTypeMap;
    }

    @Override
    public View getGroupLayout() {
        return advLayout;
    }

    @Override
    public void initView() {
        // Set by MCULManager.openModuleCheck before it calls initView on any panel.
        mainActivity = MCULManager.sActivity;
        advLayout = MCULModuleLayoutCreater.getModuleCommonLayout(mainActivity);
        textCallback = MCULModuleLayoutCreater.getModuleCommonText(mainActivity);
        // Lets the few-line callback text scroll by itself inside the manager's outer ScrollView.
        MCULModuleLayoutCreater.setInterceptListener(textCallback);
        LinearLayout row = MCULModuleLayoutCreater.getSameLayout(mainActivity);
        typeSpinner = new Spinner(mainActivity);
        // The adapter gets the array as it is at this moment; a later initAdvTypeArray call does
        // not change the spinner's items.
        typeSpinner.setAdapter(new ArrayAdapter<>(mainActivity, android.R.layout.simple_spinner_dropdown_item, advTypeArray));
        editParam = MCULModuleLayoutCreater.getSameEdit(mainActivity, "请输入广告参数", 1f, true);
        btnShow = MCULModuleLayoutCreater.getSameButton(mainActivity, "展示广告");
        row.addView(MCULModuleLayoutCreater.getSameText(mainActivity, getModuleNameDesc() + ":"));
        row.addView(typeSpinner);
        row.addView(editParam);
        row.addView(btnShow);
        advLayout.addView(textCallback);
        advLayout.addView(row);
        // The UI change is posted through runOnUiThread, so it does not matter which thread calls
        // the listener.
        ULEventDispatcher.getInstance().addEventListener(getCallBackEventName(), 0, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(final ULEvent event) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // String.valueOf turns null data into the text "null" instead of throwing.
                        textCallback.setText(String.valueOf(event.data));
                        updateUi();
                    }
                });
            }
        });
        // Wires the button, so it has to come after btnShow is created above.
        onClick();
    }

    @Override
    public void onClick() {
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the hint back first, so an answer left from an earlier show is not read as
                // this one's.
                textCallback.setText(MCULModuleLayoutCreater.CALLBACK_HINT);
                String suffix = advTypeMap.get((String) typeSpinner.getSelectedItem());
                String param = editParam.getText().toString();
                // The same data goes to both paths; isModuleCheck marks the request as coming from
                // this panel.
                JsonObject showData = new JsonObject().add("param", param).add("isModuleCheck", true);
                if (!DEFAULT_TYPE.equals(suffix)) {
                    // Example: a show key of "Huawei" and a suffix of "Inter" give
                    // "eventShowHuaweiInterAdv", the name the tests' show helper uses.
                    ULEventDispatcher.getInstance().dispatchEventWith("eventShow" + getShowAdvEventKey() + suffix + "Adv", showData);
                    return;
                }
                // The default path ignores type: it takes the first of the module's ad objects
                // whose arg equals the param exactly and shows that one.
                ArrayList<ULAdvObjectBase> advList = ULAdvManager.mainName_2_advObjectList.get(getMainClassName());
                if (advList != null) {
                    for (ULAdvObjectBase advObject : advList) {
                        if (advObject.getArg().equals(param)) {
                            advObject.showAdv(showData);
                            return;
                        }
                    }
                }
                // Reached when the module has no list or no arg matches the typed param.
                textCallback.setText(getTAG() + ": 该参数无对应的广告对象 " + param);
            }
        });
    }

    @Override
    public void removeView() {
        // Removes the dispatcher's eventsMap entry for the callback event name, not only the
        // listener this panel added.
        ULEventDispatcher.getInstance().eventsMap.remove(getCallBackEventName());
        // Guards the case where removeView runs before initView has built the layout.
        if (advLayout != null) {
            advLayout.removeAllViews();
        }
    }
}
