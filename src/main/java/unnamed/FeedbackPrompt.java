package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.media.bestrecorder.audiorecorder.R;

/**
 * Feedback prompt: asks the user to send feedback by mail, at most maxShows times in all. show
 * returns true when the prompt was shown now, so the caller can defer its own back handling.
 */
public class FeedbackPrompt {
    public static final String PREFS_NAME = "feedback_prompt_pref";
    public static final String SHOWN_KEY = "shown_count";

    public static boolean show(Activity activity, int maxShows, String email, String title) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int shown = prefs.getInt(SHOWN_KEY, 0);
        if (shown >= maxShows || activity.isFinishing()) {
            return false;
        }
        prefs.edit().putInt(SHOWN_KEY, shown + 1).apply();
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(R.string.feedback_message)
                .setPositiveButton(R.string.feedback_send, (dialog, which) -> sendMail(activity, email, title))
                .setNegativeButton(R.string.feedback_later, null)
                .show();
        return true;
    }

    private static void sendMail(Activity activity, String email, String title) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
