package app.vod.ui;

import com.rockettv.rockettvbox.view.activity.VodAllDataSingleActivity;

class ActivityRefreshRunnable implements Runnable{

    private final StreamOptionsDialog dialog;
    ActivityRefreshRunnable(StreamOptionsDialog dialog){this.dialog=dialog;}
    public void run() {
        // Posted with a delay from the dialog. refreshCategoryCounts() runs only when the menu's
        // context is a VodAllDataSingleActivity.
        if (VodMenu.contextOf(dialog.listener.menu) instanceof VodAllDataSingleActivity) {
            ((VodAllDataSingleActivity) VodMenu.contextOf(dialog.listener.menu)).refreshCategoryCounts();
        }
    }
}
