// Stand-in for the game engine: keeps the runtime proxy and the options it is given, shows a
// plain empty view in place of the game, and on init creates the platform bridge (MarketCM) and
// calls its LP_Init as the engine would. No game runs; the start drives MarketCM itself.
package eldetia.game.Market;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import eldetia.game.IMarket.IPlugin;
import eldetia.game.IMarket.IPluginRuntimeProxy;

public class GameEngine implements IPlugin {
    private static GameEngine sInstance;
    private Activity mActivity;
    private IPluginRuntimeProxy mRuntimeProxy;
    private Map<String, String> mOptions = new HashMap<String, String>();
    private FrameLayout mView;
    private MarketCM mMarket;

    public GameEngine(Activity activity) {
        mActivity = activity;
        sInstance = this;
    }

    /** The last engine created. */
    public static GameEngine getInstance() {
        return sInstance;
    }

    public IPluginRuntimeProxy getRuntimeProxy() {
        return mRuntimeProxy;
    }

    /** The platform bridge made by game_plugin_init (null before it). */
    public MarketCM getMarket() {
        return mMarket;
    }

    /** An option set by game_plugin_set_option, e.g. "gameUrl". */
    public String getOption(String key) {
        return mOptions.get(key);
    }

    @Override
    public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy runtimeProxy) {
        mRuntimeProxy = runtimeProxy;
    }

    @Override
    public void game_plugin_set_option(String key, String value) {
        mOptions.put(key, value);
    }

    @Override
    public void game_plugin_init(int type) {
        if (mView == null) {
            mView = new FrameLayout(mActivity);
        }
        mMarket = new MarketCM();
        mMarket.LP_Init(mActivity);
    }

    @Override
    public View game_plugin_get_view() {
        if (mView == null) {
            mView = new FrameLayout(mActivity);
        }
        return mView;
    }

    @Override
    public void game_plugin_onPause() {
        if (mMarket != null) {
            mMarket.LP_onPause("");
        }
    }

    @Override
    public void game_plugin_onResume() {
        if (mMarket != null) {
            mMarket.LP_onResume(mActivity);
        }
    }

    @Override
    public void game_plugin_onDestory() {
        if (mMarket != null) {
            mMarket.LP_OnDestroy();
        }
    }
}
