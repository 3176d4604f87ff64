package app.vod.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import account.AppConfig;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.StringRes;
import settings.SettingsStore;

import com.rockettv.rockettvbox.model.database.SharepreferenceDBHandler;
import com.rockettv.rockettvbox.view.activity.VodAllDataSingleActivity;

/**
 * Dialog whose confirm button updates the recently watched records for the selected stream.
 */
public class StreamOptionsDialog extends Dialog implements View.OnClickListener {

    final MenuItemClickListener listener;

    private Activity activity;
    private TextView confirmView;
    private TextView subtitleView;
    private TextView closeView;
    private LinearLayout leftButtons;
    private LinearLayout rightButtons;

    StreamOptionsDialog(MenuItemClickListener listener, Activity context) {
        super(context);
        this.listener = listener;
        this.activity = context;
    }

    static LinearLayout getLeftButtons(StreamOptionsDialog dialog) { return dialog.leftButtons; }

    static LinearLayout getRightButtons(StreamOptionsDialog dialog) { return dialog.rightButtons; }

    /**
     * Confirm uses the OneStream stream id for "onestream_api" and the regular stream id for every
     * other type. reloadMovies() runs immediately and refreshCategoryCounts() runs 100 ms later.
     * Any failure is swallowed, and the dialog closes either way.
     */
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == ResourceIds.options_confirm) {
            try {
                if (SharepreferenceDBHandler.getCurrentAPPType(VodMenu.contextOf(listener.menu)).equals("onestream_api")) {
                    VodMenu.recentWatchDBHandlerOf(listener.menu).updateAllRecordsRecentWatchDB(listener.streams.get(listener.position).getStreamIdOneStream());
                } else {
                    VodMenu.recentWatchDBHandlerOf(listener.menu).updateAllRecordsRecentWatchDB(listener.streams.get(listener.position).getStreamId());
                }

                if (VodMenu.contextOf(listener.menu) instanceof VodAllDataSingleActivity) {
                    ((VodAllDataSingleActivity) VodMenu.contextOf(listener.menu)).reloadMovies();
                }
                // The Handler is bound to the looper of the thread handling the click, so
                // refreshCategoryCounts() runs there after the delay.
                new Handler().postDelayed(new ActivityRefreshRunnable(this), 100);
            } catch (Exception e) { }
        }

        if(viewId == ResourceIds.options_close)
        {
            this.dismiss();
        }
        // Every click dismisses the dialog, confirm included. The close branch only repeats this.
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TV devices get layout stream_options_tv and others get stream_options. Both layouts need
        // every id looked up below, because subtitleView is used at once.
        SettingsStore settingsStore = new SettingsStore(VodMenu.contextOf(listener.menu));

        if(settingsStore.getDeviceType().equals(AppConfig.deviceTypeTv)) {
            setContentView(LayoutRes.stream_options_tv);
        }else{
            setContentView(LayoutRes.stream_options);
        }

        confirmView = findViewById(ResourceIds.options_confirm);
        closeView = findViewById(ResourceIds.options_close);
        leftButtons = findViewById(ResourceIds.options_left_buttons);
        rightButtons = findViewById(ResourceIds.options_right_buttons);

        subtitleView = findViewById(ResourceIds.options_message);
        subtitleView.setText(VodMenu.contextOf(listener.menu).getResources().getString(StringRes.remove_recent_watch_question));

        confirmView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        // The button's own tag decides which group TabFocusListener restyles.
        confirmView.setOnFocusChangeListener(new TabFocusListener(this, confirmView));
        closeView.setOnFocusChangeListener(new TabFocusListener(this, closeView));
    }
}
