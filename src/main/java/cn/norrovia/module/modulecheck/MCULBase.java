package cn.norrovia.module.modulecheck;

import android.view.View;

import com.eclipsesource.json.JsonObject;

/**
 * A check panel: its views, their data, and the pay point helpers.
 */
public abstract class MCULBase {
    /**
     * Valid only after initView; MCULManager adds it to the column.
     */
    public abstract View getGroupLayout();

    /**
     * Called before initView.
     */
    public abstract void initData();

    public abstract void initView();

    public abstract void removeView();

    public abstract void onClick();

    /** Whether id is a pay point of payInfo. */
    public boolean checkId(String id, JsonObject payInfo) {
        // A pay point whose value is JSON null still counts.
        return payInfo != null && payInfo.get(id) != null;
    }

    /** The test payment request for pay point id. */
    public JsonObject getTestPayData(String id) {
        return new JsonObject().add("payId", id);
    }
}
