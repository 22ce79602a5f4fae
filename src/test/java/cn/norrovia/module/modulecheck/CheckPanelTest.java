package cn.norrovia.module.modulecheck;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.norrovia.AppTestBase;
import cn.norrovia.stubs.HuaweiPayStandIn;

import com.huawei.openalliance.ad.inter.HiAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class CheckPanelTest extends AppTestBase {

    /** The panel that the newest game activity opened. */
    private static MCULBase panel(Class<? extends MCULBase> panelClass) throws Exception {
        // panels is read from MCULManager by reflection and searched from the end, so the newest
        // instance of the class wins; if there is no match, the index reaches -1 and get throws.
        List<MCULBase> panels = field(MCULManager.class, "panels");
        for (int i = panels.size() - 1; ; i--) {
            if (panelClass.isInstance(panels.get(i))) {
                return panels.get(i);
            }
        }
    }

    private static void showByPanel(MCULBase panel, String label, String param) throws Exception {
        Spinner types = field(panel, "typeSpinner");
        // The spinner position is the label's index in the panel's own advTypeArray, so the label
        // must match an entry exactly.
        types.setSelection(asList((String[]) field(panel, "advTypeArray")).indexOf(label));
        ((EditText) field(panel, "editParam")).setText(param);
        ((Button) field(panel, "btnShow")).performClick();
        idle();
    }

    @Test
    public void adPanelShowsByTypeAndParamAndShowsFailures() throws Exception {
        startGame();
        MCULBase panel = panel(MCULAdvHuawei.class);
        TextView callback = field(panel, "textCallback");
        showByPanel(panel, "横幅", "banner01");
        // The banner object is looked up by its key, which is the class name, an underscore and
        // the param; a show from the panel makes its container visible.
        FrameLayout banner = field(cn.norrovia.base.adv.ULAdvManager.getAdvObjectByAdvKey("ULAdvHuaweiBanner_banner01"), "bannerContainer");
        assertEquals(View.VISIBLE, banner.getVisibility());
        showByPanel(panel, "插屏", "inter01");
        assertEquals(asList("show", "close"), callsOf("ULAdvHuaweiInter_inter01"));
        // A show sent from the panel carries isModuleCheck true in its request.
        assertTrue(lastEvent("show").get("request").asObject().getBoolean("isModuleCheck", false));

        // With a forced show failure and the 默认 type, the failure code goes to the panel's
        // callback text as code=7.
        HiAd.failNextShow("inter01", 7);
        showByPanel(panel, "默认", "inter01");
        assertEquals("code=7", callback.getText().toString());
        // An unknown param under a specific type is reported by toast; under 默认 the same message
        // goes to the callback text instead, prefixed with the panel's class name.
        showByPanel(panel, "插屏", "nope");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("该参数无对应的广告对象"));
        showByPanel(panel, "默认", "nope");
        assertEquals("MCULAdvHuawei: 该参数无对应的广告对象 nope", callback.getText().toString());
    }

    @Test
    public void payPanelChecksTheIdAndShowsTheAnswerAndItsHistory() throws Exception {
        startGame();
        MCULBase panel = panel(MCULHuawei.class);
        Button pay = field(panel, "btnAction");
        EditText payId = (EditText) ((LinearLayout) field(panel, "linearLayout")).getChildAt(1);
        TextView callback = field(panel, "textCallback");
        // An empty id and an unknown id are each turned away by toast before any payment is tried.
        pay.performClick();
        assertEquals("请先输入计费点id", ShadowToast.getTextOfLatestToast());
        payId.setText("p999");
        pay.performClick();
        assertEquals("该计费点不存在", ShadowToast.getTextOfLatestToast());

        payId.setText("p001");
        pay.performClick();
        assertEquals("计费点:p001,支付失败,code=1", callback.getText().toString());
        HuaweiPayStandIn.payNextOrder();
        pay.performClick();
        assertEquals("计费点:p001,支付成功", callback.getText().toString());
        // A long click replaces the text with the full history of answers, oldest first, each line
        // ending in a newline.
        callback.performLongClick();
        assertEquals("计费点:p001,支付失败,code=1\n计费点:p001,支付成功\n", callback.getText().toString());
    }
}
