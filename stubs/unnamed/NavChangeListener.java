package unnamed;

import android.view.View;

/**
 * Stand-in for the bubble-navigation library's change listener: the tab at position was chosen.
 */
public interface NavChangeListener {
    void onNavigationChanged(View view, int position);
}
