package app.vod.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Live channel list; this part of the app only names its row type. */
public class ChannelAdapter {
    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        public ChannelViewHolder(View itemView) {
            super(itemView);
        }
    }
}
