/*
 * Highlights whichever button group holds the focused dialog button, by swapping the background of
 * the StreamOptionsDialog's left or right layout.
 */
package app.vod.ui;

import android.view.View;

import app.res.DrawableRes;

/**
 * Tag "1" switches the left button group and tag "2" the right one. They get
 * DrawableRes.tab_focused while focused and DrawableRes.tab_unfocused otherwise. A missing or other
 * tag does nothing.
 */
class TabFocusListener implements View.OnFocusChangeListener {
    /**
     * The button given at construction; the tag checks read it rather than the onFocusChange
     * argument, so each instance serves one button.
     */
    private View view;
    private final StreamOptionsDialog dialog;

    TabFocusListener(StreamOptionsDialog dialog, View button) {
        this.dialog = dialog;
        view = button;
    }

    public void onFocusChange(View arg0, boolean hasFocus) {

        if (hasFocus) {
            // Tags are compared with equals against String literals, so a tag set as a non-String
            // object matches neither group.
            if (view != null && view.getTag() != null && view.getTag().equals("1")) {
                StreamOptionsDialog.getLeftButtons(dialog).setBackgroundResource(DrawableRes.tab_focused);
            } else if (view != null && view.getTag() != null && view.getTag().equals("2")) {
                StreamOptionsDialog.getRightButtons(dialog).setBackgroundResource(DrawableRes.tab_focused);
            }
        } else {
            if (view != null && view.getTag() != null && view.getTag().equals("1")) {
                StreamOptionsDialog.getLeftButtons(dialog).setBackgroundResource(DrawableRes.tab_unfocused);
            } else if (view != null && view.getTag() != null && view.getTag().equals("2")) {
                StreamOptionsDialog.getRightButtons(dialog).setBackgroundResource(DrawableRes.tab_unfocused);
            }
        }
    }
}
