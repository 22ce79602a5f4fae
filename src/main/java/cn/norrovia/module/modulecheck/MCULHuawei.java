/*
 * Builds a test panel for a pay flow: a callback text view sits above a row holding a label, a
 * pay-point input and a pay button. initView creates the views, registers a listener for
 * eventOpenHuaweiPayCallBack and then calls onClick, which needs btnAction to exist already.
 * Pressing the button checks the entered id against the pay info from ULHuaweiSdk and dispatches
 * eventOpenHuaweiPay. Each result that arrives becomes the current callback text and is appended
 * to a history. removeView drops the listener and empties both layouts.
 */
package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norrovia.base.ULLog;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.module.sdk.ULHuaweiSdk;

import com.eclipsesource.json.JsonObject;

public class MCULHuawei extends MCULBase {
    private static final String TAG = "MCULHuawei";
    private final String textPay = "华为支付:";
    private Button btnAction;
    /**
     * Holds the input's current text, kept up to date by the TextWatcher. It is null until the
     * first edit.
     */
    private String editPayInfo;
    /**
     * Every callback string is appended here followed by a newline. removeView does not clear it.
     */
    private StringBuilder callbackHistory = new StringBuilder();

    private Activity mainActivity;
    private LinearLayout linearLayout;
    private LinearLayout huaweiPayLayout;
    private TextView textModuleName;
    private TextView textCallback;
    /**
     * The most recent callback string. It stays empty until the first callback arrives, so a
     * single click shows the placeholder until then.
     */
    private String callbackText = "";


    @Override
    public View getGroupLayout() {
        return huaweiPayLayout;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        // The activity is taken from MCULManager only on the first call. Later calls keep whatever
        // activity was stored the first time.
        if (mainActivity == null){
            mainActivity = MCULManager.sActivity;
        }
        addBackListener();
        huaweiPayLayout = MCULModuleLayoutCreater.getModuleCommonLayout(mainActivity);
        textCallback = MCULModuleLayoutCreater.getModuleCommonText(mainActivity);
        // A single click shows the latest callback, or the placeholder if there is none yet. A
        // long click shows the whole history instead.
        textCallback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackText != null && !callbackText.isEmpty()){
                    textCallback.setText(callbackText);
                }else {
                    textCallback.setText("这里显示广告或者支付的回调信息(单击显示当前信息，长按显示历史信息)");
                }
            }
        });
        textCallback.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String text = callbackHistory.toString();
                if (!text.isEmpty()){
                    textCallback.setText(text);
                }else {
                    textCallback.setText("这里显示广告或者支付的回调信息(单击显示当前信息，长按显示历史信息)");
                }
                return true;
            }
        });
        MCULModuleLayoutCreater.setInterceptListener(textCallback);
        linearLayout = MCULModuleLayoutCreater.getSameLayout(mainActivity);
        textModuleName = MCULModuleLayoutCreater.getSameText(mainActivity, textPay);
        EditText editPayPoint = MCULModuleLayoutCreater.getSameEdit(mainActivity, "请输入计费点", 1f, true);
        editPayPoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // beforeTextChanged clears the value and onTextChanged then sets it to the full
                // text. After each edit the field therefore mirrors the input: typing "12" and
                // then "3" leaves "123".
                editPayInfo = "";
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editPayInfo = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btnAction = MCULModuleLayoutCreater.getSameButton(mainActivity, "点击支付");
        linearLayout.addView(textModuleName);
        linearLayout.addView(editPayPoint);
        linearLayout.addView(btnAction);
        huaweiPayLayout.addView(textCallback);
        huaweiPayLayout.addView(linearLayout);
        // Attaches the button listener only now, after btnAction has been created. Calling onClick
        // any earlier would dereference a null button.
        onClick();
    }

    private void addBackListener() {
        String openPayCallbackId = "eventOpenHuaweiPayCallBack";
        ULEventDispatcher.getInstance().addEventListener(openPayCallbackId, -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(final ULEvent event) {
                // Stops other listeners on this event from receiving it. The view update is then
                // posted to the UI thread, because the dispatch may arrive on another thread.
                event.stopImmediatePropagation();
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The payload is cast to String. Any other payload type throws
                        // ClassCastException here.
                        callbackText = (String) event.data;
                        textCallback.setText(callbackText);
                        callbackHistory.append(callbackText);
                        callbackHistory.append("\n");
                    }
                });
            }
        });
    }

    @Override
    public void removeView() {
        ULLog.i(TAG, "removeView:");
        removeEventListener();
        if (linearLayout != null) {
            linearLayout.removeAllViews();
            linearLayout.removeAllViewsInLayout();
        }
        if (huaweiPayLayout != null) {
            huaweiPayLayout.removeAllViews();
            huaweiPayLayout.removeAllViewsInLayout();
        }
    }

    private void removeEventListener() {
        String eventOpenPayCallbackId = "eventOpenHuaweiPayCallBack";
        // Unregisters the listener by removing the dispatcher's map entry keyed by this event id.
        ULEventDispatcher.getInstance().eventsMap.remove(eventOpenPayCallbackId);
    }


    @Override
    public void onClick() {
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the text to the placeholder before every attempt, so a result from an
                // earlier payment is not left on screen.
                textCallback.setText("这里显示广告或者支付的回调信息(单击显示当前信息，长按显示历史信息)");
                // An empty or untouched input only shows a toast and dispatches nothing.
                if (editPayInfo == null || editPayInfo.equals("")) {
                    Toast.makeText(mainActivity, "请先输入计费点id", Toast.LENGTH_SHORT).show();
                } else {
                    JsonObject huaweiPayInfo = ULHuaweiSdk.getInstance().getPayCallback().getPayInfoObj("o_sdk_pay_huawei_pay_info");
                    // checkId decides whether the entered id exists in the pay info object stored
                    // under o_sdk_pay_huawei_pay_info. The pay event is dispatched only when it
                    // does.
                    if (checkId(editPayInfo, huaweiPayInfo)) {
                        ULEventDispatcher.getInstance().dispatchEventWith("eventOpenHuaweiPay", getTestPayData(editPayInfo));
                    } else {
                        Toast.makeText(mainActivity, "该计费点不存在", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

}
