/*
 * The agent side of a page template: templates call it to change page or content.
 */
package bridge;

import android.view.View;

/**
 * How a page template asks its agent to switch pages or show content.
 */
public interface NotifyListener {
    void switchToGame();

    void showViewById(int viewID);

    void showView(View view);
}
