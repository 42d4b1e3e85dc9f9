/*
 * Interface that gives callers access to an Android activity and a context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public interface ActivityContextProvider {
    Activity getActivity();

    Context getContext();
}
