package app.vod.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Series list; this part of the app only names its row type. */
public class SeriesAdapter {
    public static class SeriesViewHolder extends RecyclerView.ViewHolder {
        public SeriesViewHolder(View itemView) {
            super(itemView);
        }
    }
}
