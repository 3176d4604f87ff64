package app.vod.ui;

/**
 * Refreshes the adapter after a delay.
 */
class NotifyDataRunnable implements Runnable {
    private final MenuItemClickListener listener;
    NotifyDataRunnable(MenuItemClickListener listener) {this.listener = listener;}

    /**
     * Posted 300 ms after a favourite is added, then rebinds the whole menu.
     */
    public void run() { listener.menu.notifyDataSetChanged(); }
}
