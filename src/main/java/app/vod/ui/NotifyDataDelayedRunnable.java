/*
 * Redraws the listener's VodMenu adapter when posted, 300 ms after a favourite removal.
 */
package app.vod.ui;

class NotifyDataDelayedRunnable implements Runnable{

    private final MenuItemClickListener listener;
    NotifyDataDelayedRunnable(MenuItemClickListener listener){this.listener= listener;}
    public void run() {  listener.menu.notifyDataSetChanged(); }
}
