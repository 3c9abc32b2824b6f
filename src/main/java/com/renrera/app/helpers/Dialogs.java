package com.renrera.app.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrera.app.R;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.activities.sign.LoginActivity;
import com.renrera.app.activities.user.AddAdvertiseActivity;
import com.renrera.app.activities.user.AddJobActivity;
import com.renrera.app.activities.user.AddProblemActivity;
import com.renrera.app.activities.user.AddRequestActivity;
import com.renrera.app.constants.Constant;

import mehdi.sakout.fancybuttons.FancyButton;

public class Dialogs {

    public static void showMessage(Context context, int messageId, int iconType) {
        if (context != null) {
            showMessage(context, context.getString(messageId), iconType);
        }
    }

    /**
     * Shows the message in the dialog_message layout with an OK button. iconType 1 shows the
     * smile (success), anything else the crying face. Without a live Activity (an application
     * context, or a finishing activity) the message is shown as a Toast; a null context does
     * nothing.
     */
    public static void showMessage(Context context, String message, int iconType) {
        if (context == null) return;
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_message);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tv_dialogMessage = dialog.findViewById(R.id.tv_dialogMessage);
        ImageView iv_dialogImage = dialog.findViewById(R.id.iv_dialogImage);
        FancyButton btn_okDialog = dialog.findViewById(R.id.btn_okDialog);
        dialog.findViewById(R.id.btn_cancelDialog).setVisibility(View.GONE);
        btn_okDialog.setText(context.getString(R.string.textOkDialog));
        Fonts.applyFontToFancyButton(btn_okDialog, context);

        tv_dialogMessage.setText(message);
        iv_dialogImage.setImageResource(iconType == 1 ? R.drawable.ic_smile : R.drawable.ic_crying);

        btn_okDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The main screen's add button: add an ad, a job, a problem or a request. A guest goes to
     * LoginActivity with the matching typeIntent, which MainActivity routes after login; a
     * signed-in user goes straight to the screen.
     */
    public static void showAddOptionDialog(final Activity activity) {
        final Class<?>[] screens = {AddAdvertiseActivity.class, AddJobActivity.class,
                AddProblemActivity.class, AddRequestActivity.class};
        final String[] types = {Constant.typeAddRent, Constant.typeAddJob,
                Constant.typeAddProblem, Constant.typeAddRequest};
        String[] items = {activity.getString(R.string.textAddRent), activity.getString(R.string.textAddOptionJob),
                activity.getString(R.string.textAddOptionProblem), activity.getString(R.string.textAddOptionRequest)};

        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.textAddOptionsTitle))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, MainActivity.userID == 0 ? LoginActivity.class : screens[which]);
                        // A non-empty type also makes AddAdvertiseActivity's back only close it.
                        intent.putExtra(Constant.typeIntent, types[which]);
                        activity.startActivity(intent);
                    }
                })
                .show();
    }
}
