// Stand-in for the game (the host that embeds the SDK): plain, minimal, for running this module under Robolectric.
package cn.norrovia.stubs;

import android.app.Activity;
import android.os.Bundle;

import cn.norrovia.base.NorroViaManager;

public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NorroViaManager.onGameActivityCreate(this);
    }

    @Override
    protected void onDestroy() {
        NorroViaManager.onGameActivityDestroy();
        super.onDestroy();
    }
}
