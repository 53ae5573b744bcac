/*
 * Standalone radar test screen. It points the shared Config at the development host on port 81
 * without secure requests. It then builds a full-screen RadarView centered in a gray
 * RelativeLayout and fetches one radar with GetMapTask. On success, the radar from the returned
 * RadarVideo is handed to the view and looped; cancel and failure are only logged. onDestroy tears
 * the view down.
 */
package com.ixdalio.meteo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteo.task.GetMapTask;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.model.RadarVideo;
import com.ixdalio.meteocommon.views.RadarView;

public class SpikeActivity extends Activity {

    private RadarView radarView;
    private Radar radar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtil.setDecorFitsSystemWindowsAndBars(getWindow());
        // These settings are made before loadRadar runs at the end of onCreate.
        com.ixdalio.meteocommon.Config.METEO_HOSTNAME = "dev-server.example";
        com.ixdalio.meteocommon.Config.PROXY_PORT = 81;
        com.ixdalio.meteocommon.Config.SECURE_REQUESTS = false;
        radarView = new RadarView(this);
        radarView.setLayout(R.layout.view_radarview_full);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        radarView.setLayoutParams(layoutParams);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(params);
        relativeLayout.setBackgroundColor(Color.GRAY);
        relativeLayout.addView(radarView);
        setContentView(relativeLayout);
        ViewUtil.applyWindowInsets(relativeLayout);
        loadRadar();
    }

    private void loadRadar() {
        Log.i("IDMOBILE", "loadRadar");
        // Success data is cast to RadarVideo, so the task must deliver that type; the radar field
        // stays null until then.
        GetMapTask task = new GetMapTask(this, "I175", new TaskListener() {
            @Override
            public void onSucceed(Object data) {
                Log.i("IDMOBILE", "onSucceed");
                radar = ((RadarVideo) data).getRadar();
                setFrameRadarContent();
            }

            @Override
            public void onCancelled() {
                Log.i("IDMOBILE", "onCancelled");
            }

            @Override
            public void onFailed(Object data) {
                Log.i("IDMOBILE", "onFailed: cause:" + data);
            }
        });
        task.execute();
    }

    private void setFrameRadarContent() {
        Log.i("IDMOBILE", "setFrameRadarContent: radar=" + radar);
        radarView.setVisibility(View.VISIBLE);
        // setRadar runs before loop, so looping has this radar to play.
        radarView.setRadar(radar, false, null);
        radarView.loop();
    }

    @Override
    protected void onDestroy() {
        // radarView is assigned on every path through onCreate, so it is non-null here.
        radarView.destroy();
        super.onDestroy();
    }
}
