/*
 * A dialog that asks for the ringtone editor's file name and type and answers through the Message
 * passed to its constructor. The Message's handler gets a reply only when Save is tapped; Cancel
 * closes the dialog without sending anything.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;
import android.widget.Spinner;

import com.media.bestrecorder.audiorecorder.R;

/**
 * Asks the ringtone editor for the new file's name and type. On save, reply is sent with obj =
 * the name and arg1 = the type: 0 music, 1 alarm, 2 notification, 3 ringtone.
 */
public class SaveNameDialog extends Dialog {
    public final Resources resources;
    public final String defaultName;
    public final Message reply;

    public SaveNameDialog(Context context, Resources resources, String defaultName, Message reply) {
        super(context);
        this.resources = resources;
        this.defaultName = defaultName;
        this.reply = reply;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_name);
        setTitle(resources.getString(R.string.save_name_title));
        EditText name = findViewById(R.id.save_name);
        Spinner type = findViewById(R.id.save_type);
        name.setText(defaultName);
        // Position 3, the ringtone type, is preselected.
        type.setSelection(3);
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            // obj holds the field's Editable as typed, not a String copy.
            reply.obj = name.getText();
            reply.arg1 = type.getSelectedItemPosition();
            // The Message is delivered to its target Handler, and the dialog closes right after.
            reply.sendToTarget();
            dismiss();
        });
        findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
    }
}
