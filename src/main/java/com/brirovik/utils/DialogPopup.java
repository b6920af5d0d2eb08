/*
 * Builds and shows a translucent, full-window message dialog from custom_message_dialog, with a
 * title, a message that scrolls past a height cap and one OK button. alertPopup creates the
 * dialog, keeps it in the dialog field and wires the button. The OK listener dismisses that same
 * dialog and then acts on the type code: it stores a new fragment in Data1.fragmentMain for
 * openScreen to swap into R.id.fragmentMain, starts a store or registration flow, or ends the
 * activity.
 */
package com.brirovik.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brirovik.R;
import com.brirovik.font.Fonts;
import com.brirovik.fragments.HomeSelect;
import com.brirovik.fragments.ProfileEdit;

import rmn.androidscreenlibrary.ASSL;

/**
 * Shows a one-button message dialog and runs the OK action picked by the type code. Each instance
 * shows at most one dialog, like DialogPopupTwoButtons.
 */
public class DialogPopup {

    /**
     * Set once by alertPopup and read by the OK listener to dismiss; nothing here sets it back to
     * null.
     */
    private Dialog dialog;

    /**
     * The type codes on OK: 2 opens the store page, 7 (booking made) goes back to HomeSelect, 9
     * opens ProfileEdit, 10 opens the Facebook registration. Any other code (0, 12, the server's
     * flags) only closes the popup. The finish flag closes the activity after the types that open
     * no screen.
     */
    public void alertPopup(final FragmentActivity activity, String title, String message, final boolean finish, final int type) {

        // Because the field is never cleared, a second call on the same instance shows nothing,
        // even after the first dialog was dismissed.
        if (dialog == null) {
            try {
                // Only an empty title gets the default; equalsIgnoreCase on the literal returns
                // false for null, so a null title is passed on unchanged.
                if ("".equalsIgnoreCase(title)) {
                    title = "Alert";
                }
                dialog = new Dialog(activity,
                        android.R.style.Theme_Translucent_NoTitleBar);

                dialog.getWindow().getAttributes().windowAnimations = R.style.com_facebook_loginview_default_style;
                // The layout has to be set before the findViewById calls below, which return null
                // otherwise.
                dialog.setContentView(R.layout.custom_message_dialog);
                FrameLayout rv = (FrameLayout) dialog.findViewById(R.id.rv);
                new ASSL(activity, rv, 1134, 720, true);

                // With FLAG_DIM_BEHIND the screen behind the dialog is darkened by the 0.6 dim
                // amount.
                dialog.getWindow().getAttributes().dimAmount = 0.6f;
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                // Closes only through its button.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                TextView textHead = (TextView) dialog.findViewById(R.id.textHead);
                textHead.setTypeface(Fonts.GetTypeface(activity, Fonts.TypefaceType.Book));

                TextView textMessage = (TextView) dialog.findViewById(R.id.textMessage);
                textMessage.setTypeface(Fonts.GetTypeface(activity, Fonts.TypefaceType.Light));
                textMessage.setMovementMethod(new ScrollingMovementMethod());
                // The cap is 800 times ASSL.Yscale(); a longer message scrolls inside the field
                // through the movement method set above.
                textMessage.setMaxHeight((int) (800f * ASSL.Yscale()));

                textHead.setText(title);
                textMessage.setText(message);


                Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                btnOk.setTypeface(Fonts.GetTypeface(activity, Fonts.TypefaceType.Light));
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Dismissed before any branch runs, so the popup is gone before a new
                        // fragment, the store page or the finish takes over.
                        dialog.dismiss();
                        // finish is read only in the last branch: alertPopup(a, t, m, true, 9)
                        // opens ProfileEdit and leaves the activity running, while the same call
                        // with type 2 opens the store page and then finishes.
                        if (type == 7) {
                            // The booking is made and the cart already cleared by BookCart.
                            Data1.fragmentMain = new HomeSelect();
                            // openScreen reads Data1.fragmentMain, so it is assigned first.
                            openScreen(activity);
                        } else if (type == 9) {
                            Data1.fragmentMain = new ProfileEdit();
                            openScreen(activity);
                        } else if (type == 10) {
                            FacebookUtils.Register(activity);
                        } else {
                            if (type == 2) {
                                final String appPackageName = activity.getPackageName();
                                try {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id="
                                                    + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    // No store app: the web page instead.
                                    activity.startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id="
                                                    + appPackageName)));
                                }
                            }
                            if (finish) {
                                activity.finish();
                                // moveTaskToBack(true) also sends the task to the background, even
                                // when this activity is not its root.
                                activity.moveTaskToBack(true);
                            }
                        }
                    }
                });

                dialog.show();

            } catch (Exception e) {
                // Any failure while building the dialog is only printed; the caller gets no popup
                // and no sign of the failure.
                e.printStackTrace();
            }

        }

    }

    private void openScreen(FragmentActivity activity) {
        try {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in,
                            android.R.anim.fade_out)
                    .replace(R.id.fragmentMain, Data1.fragmentMain)
                    .commit();
        } catch (Exception e) {
            // commit throws IllegalStateException once the activity has saved its state; the error
            // is printed and the current screen stays.
            e.printStackTrace();
        }
    }

}
