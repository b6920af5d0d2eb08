/*
 * Hosts the app's screens as fragments swapped into the single container R.id.fragmentMain, and
 * picks the first one at launch from intent extras. The screen last put in place is kept in the
 * static Data1.fragmentMain. Back navigation depends on the static screen code
 * SharedPreferencesName.c_frag and on static flags read from Package, UserCart, Offers and OTP,
 * not on the fragment back stack. Many transactions are posted to a Handler so they run after the
 * current callback returns. Analytics and crash reporting start here, and a device token delivered
 * through the InterFaceToUpdateDeviceToken callback is written to preferences.
 */
package com.brirovik;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RemoteViews;

import com.brirovik.config.Config;
import com.brirovik.fragments.HomeSelect;
import com.brirovik.fragments.LoginOrRegister;
import com.brirovik.fragments.LoginScreen;
import com.brirovik.fragments.MyBookings;
import com.brirovik.fragments.OTP;
import com.brirovik.fragments.Offers;
import com.brirovik.fragments.Package;
import com.brirovik.fragments.Profile;
import com.brirovik.fragments.RegisterScreen;
import com.brirovik.fragments.Servicedetail;
import com.brirovik.fragments.UserCart;
import com.brirovik.gcm.InterFaceToUpdateDeviceToken;
import com.brirovik.gcm.RegisterGcm;
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;
import com.brirovik.utils.Data1;
import com.brirovik.utils.DialogPopupTwoButtons;
import com.brirovik.utils.UIL_Image_options;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends FragmentActivity implements InterFaceToUpdateDeviceToken {


    /**
     * Created in onCreate with this activity in both argument positions; the activity also takes
     * the token callback through ongetDeviceId.
     */
    RegisterGcm registerGcm;
    /**
     * Notification flag passed on to LoginOrRegister as "flag". 300 is also the fallback when the
     * intent carries no "flag" extra, so the two defaults agree.
     */
    int noty_flag = 300;
    /**
     * Booking id passed on to LoginOrRegister. It becomes null when the launching intent has no
     * "booking_id" extra, because getStringExtra returns null for a missing key.
     */
    String booking_id = "";


    /**
     * Static, so it is loaded again and replaced on every onCreate and can be reached without an
     * instance.
     */
    public static Animation shake; // For
    // Animation

    public MainActivity() {

    }

    /**
     * Picks the first screen from the integer extra "bookings": 100 shows MyBookings, 200
     * HomeSelect and 300 UserCart. Any other value, including the default 0 when the extra is
     * absent, falls through to the login-or-register screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIL_Image_options.init(getApplicationContext());

        registerGcm = new RegisterGcm(MainActivity.this, MainActivity.this);

        shake = AnimationUtils.loadAnimation(this, R.anim.shake);


        try {
            // A failure to start crash reporting is swallowed, so it cannot stop the activity from
            // starting.
            Fabric.with(this, new Crashlytics());
        } catch (Exception e) {

        }


        try {
            if (getIntent().getIntExtra("bookings", 0) == 100) {
                Data1.fragmentMain = new MyBookings();
                // This transaction is committed before setContentView. That works because commit
                // only schedules it, and by the time it executes the layout holding
                // R.id.fragmentMain is in place.
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                        .replace(R.id.fragmentMain, Data1.fragmentMain, "bookings")
                        .commit();
            } else if (getIntent().getIntExtra("bookings", 0) == 200) {
                Data1.fragmentMain = new HomeSelect();
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                        .replace(R.id.fragmentMain, Data1.fragmentMain, "bookings")
                        .commit();
            } else if (getIntent().getIntExtra("bookings", 0) == 300) {
                Data1.fragmentMain = new UserCart();
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                        .replace(R.id.fragmentMain, Data1.fragmentMain, "cart")
                        .commit();
            } else {
                showLoginOrRegister();
            }
        } catch (Exception e) {
            // If reading the intent throws, the user goes to the login-or-register screen, as in
            // the default branch.
            e.printStackTrace();
            showLoginOrRegister();
        }

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any notification shown under id 100 each time the activity is created.
        mNotificationManager.cancel(100);

        setContentView(R.layout.activity_main);


        try {
            // These extras are read after showLoginOrRegister was called above. That still works
            // because that method only posts its work: the posted Runnable runs after onCreate
            // returns and sees the values read here.
            noty_flag = getIntent().getIntExtra("flag", 300);
            booking_id = getIntent().getStringExtra("booking_id");

        } catch (Exception e) {

        }

        Data1.ChangeStatusBarColor(this);


    }


    @Override
    public void onStart() {
        super.onStart();
        // Opens an analytics session on each start, paired with onEndSession in onStop, then logs
        // a start event.
        FlurryAgent.onStartSession(this, Config.getFlurryApiKey());
        FlurryAgent.onEvent("APP STARTED>>");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Because super is not called, the fragment manager's state is not placed in the bundle, so a
     * recreated activity rebuilds its screen only from the intent handling in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved
    }


    /**
     * Posts the swap instead of committing it at once, so it runs after the current callback ends.
     * The fragment gets noty_flag under "flag" and booking_id under "booking_id" as they are when
     * the Runnable runs, not when this method is called.
     */
    private void showLoginOrRegister() {

        new Handler().post(new Runnable() {
            public void run() {

                try {
                    // Stored in the static slot before the transaction, replacing whatever screen
                    // was recorded there.
                    Data1.fragmentMain = new LoginOrRegister();
                    Bundle b = new Bundle();
                    b.putInt("flag", noty_flag);
                    b.putString("booking_id", booking_id);
                    Data1.fragmentMain.setArguments(b);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, Data1.fragmentMain, "loginOrRegister")
                            .commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Only forwards to super, which lets the support library deliver results to fragments that
     * started a request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy with the application context, which outlives this activity.
        Data1.checkLeak(getApplicationContext());
    }

    /**
     * super.onBackPressed is never called, so the system default of finishing the activity does
     * not run here. Leaving the app goes only through the two-button dialog of code 0. A code with
     * no case (13, anything above 14, or a negative value) makes back do nothing.
     */
    @Override
    public void onBackPressed() {
        Log.e("value", "frag value" + SharedPreferencesName.c_frag);

        switch (SharedPreferencesName.c_frag) {


            // Code 1 returns to LoginOrRegister with "otp_chk" set to 1. This instance is not
            // stored in Data1.fragmentMain.
            case 1:
                new Handler().post(new Runnable() {
                    public void run() {
                        try {
                            LoginOrRegister fragmentMain = new LoginOrRegister();
                            Bundle b = new Bundle();
                            b.putInt("otp_chk", 1);
                            fragmentMain.setArguments(b);
                            getSupportFragmentManager().beginTransaction().
                                    setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right).replace(R.id.fragmentMain, fragmentMain).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            // Code 2 returns to the login screen.
            case 2:
                new Handler().post(new Runnable() {
                    public void run() {
                        try {
                            getSupportFragmentManager().beginTransaction().
                                    setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                                    .replace(R.id.fragmentMain, new LoginScreen()).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                break;
            // Code 3 returns to the cart. The code is set to 3, which it already holds, so another
            // back press repeats the same move unless something else changes it.
            case 3:
                SharedPreferencesName.c_frag = 3;
                new Handler().post(new Runnable() {
                    public void run() {
                        try {
                            getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                                    .replace(R.id.fragmentMain, new UserCart()).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                break;
            // Code 4 writes empty strings to nine t_-prefixed preference values, then returns to
            // LoginOrRegister with "otp_chk" set to 1.
            case 4:
                Data1.fragmentMain = new LoginOrRegister();
                // Declared final so the posted Runnable can capture it.
                final Bundle b = new Bundle();
                b.putInt("otp_chk", 1);
                Prefs.with(MainActivity.this).save(com.brirovik.sharedpreferences.SharedPreferencesName.t_F_NAME, "");
                Prefs.with(MainActivity.this).save(com.brirovik.sharedpreferences.SharedPreferencesName.t_L_NAME, "");
                Prefs.with(MainActivity.this).save(com.brirovik.sharedpreferences.SharedPreferencesName.t_EMAIL, "");
                Prefs.with(MainActivity.this).save(com.brirovik.sharedpreferences.SharedPreferencesName.t_PWD, "");
                Prefs.with(MainActivity.this).save(com.brirovik.sharedpreferences.SharedPreferencesName.t_MOBILE, "");
                Prefs.with(MainActivity.this).save(com.brirovik.sharedpreferences.SharedPreferencesName.t_REF, "");
                Prefs.with(MainActivity.this).save(com.brirovik.sharedpreferences.SharedPreferencesName.t_P_PIC, "");
                Prefs.with(MainActivity.this).save(com.brirovik.sharedpreferences.SharedPreferencesName.t_CITY, "");
                Prefs.with(MainActivity.this).save(com.brirovik.sharedpreferences.SharedPreferencesName.t_AGE, "");

                new Handler().post(new Runnable() {
                    public void run() {
                        // The Runnable reads the static slot when it runs, not when it is posted;
                        // if the slot is null by then, nothing is shown.
                        if (Data1.fragmentMain != null) {
                            try {
                                Data1.fragmentMain.setArguments(b);
                                getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                                        .replace(R.id.fragmentMain, Data1.fragmentMain).commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                break;
            // Code 5: when OTP.backChk is 0, back leads to the registration screen; for any other
            // value it leads to LoginOrRegister, here without arguments.
            case 5:
                if (OTP.backChk == 0) {


                    new Handler().post(new Runnable() {
                        public void run() {
                            Data1.fragmentMain = new RegisterScreen();
                            if (Data1.fragmentMain != null) {
                                try {
                                    getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                                            .replace(R.id.fragmentMain, Data1.fragmentMain).commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });


                } else {

                    new Handler().post(new Runnable() {
                        public void run() {

                            Data1.fragmentMain = new LoginOrRegister();
                            if (Data1.fragmentMain != null) {
                                try {
                                    getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                                            .replace(R.id.fragmentMain, Data1.fragmentMain)
                                            .commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                }

                break;

            // Code 6 returns to the home selection with a fade instead of a slide.
            case 6:
                new Handler().post(new Runnable() {
                    public void run() {
                        try {
                            getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                    .replace(R.id.fragmentMain, new HomeSelect()).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;

            // Code 7 pops one back-stack entry and switches the code to 14. If nothing else
            // changes the code, presses go 7 → 14 → 6: two pops, then the home screen.
            case 7:
                getSupportFragmentManager().popBackStack();
                SharedPreferencesName.c_frag = 14;
                break;


            // Code 8: if Package.key is 1, the pop and the switch to code 9 are posted together.
            // Otherwise home is shown at once with a right-to-left slide.
            case 8:
                if (Package.key == 1) {
                    new Handler().post(new Runnable() {
                        public void run() {
                            try {
                                getSupportFragmentManager().popBackStack();
                                SharedPreferencesName.c_frag = 9;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    try {
                        getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                                .replace(R.id.fragmentMain, new HomeSelect())
                                .commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Code 9 returns to the cart.
            case 9:

                new Handler().post(new Runnable() {
                    public void run() {
                        try {
                            getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                                    .replace(R.id.fragmentMain, new UserCart()).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;


            // Code 10: when UserCart.key is 1 or UserCart.makeup is positive, the service detail
            // reopens with the saved makeup and position. The values go into the bundle before the
            // three statics are reset to 0, so the next back press from code 10 goes home.
            // Example: key 0, makeup 2, position 5 gives a Servicedetail with makeup 2 and
            // position 5.
            case 10:
                if (UserCart.key == 1 || UserCart.makeup > 0) {
                    Servicedetail fragment = new Servicedetail();
                    Bundle bundle = new Bundle();
                    bundle.putInt("makeup", UserCart.makeup);
                    bundle.putInt("position", UserCart.position);
                    UserCart.key = 0;
                    UserCart.makeup = 0;
                    UserCart.position = 0;
                    fragment.setArguments(bundle);
                    try {
                        getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                .replace(R.id.fragmentMain, fragment, "service_detail")
                                .commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Otherwise the statics are cleared anyway and home is shown.
                    new Handler().post(new Runnable() {
                        public void run() {
                            try {
                                UserCart.key = 0;
                                UserCart.makeup = 0;
                                UserCart.position = 0;
                                getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                        .replace(R.id.fragmentMain, new HomeSelect()).commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                break;

            // Code 11 follows Offers.key: 1 pops and switches to code 9, and 3 goes home. 2
            // reopens the service detail with the offer's makeup and position, copying them before
            // the reset. Any other key value makes back do nothing.
            case 11:
                if (Offers.key == 1) {
                    new Handler().post(new Runnable() {
                        public void run() {
                            try {
                                getSupportFragmentManager().popBackStack();
                                SharedPreferencesName.c_frag = 9;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                } else if (Offers.key == 3) {
                    try {
                        getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                                .replace(R.id.fragmentMain, new HomeSelect())
                                .commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (Offers.key == 2) {
                    Servicedetail fragment = new Servicedetail();
                    Bundle bundle = new Bundle();
                    bundle.putInt("makeup", Offers.makeup);
                    bundle.putInt("position", Offers.position);
                    Offers.key = 0;
                    Offers.makeup = 0;
                    Offers.position = 0;
                    fragment.setArguments(bundle);

                    try {
                        getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                .replace(R.id.fragmentMain, fragment, "service_detail")
                                .commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;


            // Code 12 returns to the profile screen.
            case 12:
                new Handler().post(new Runnable() {
                    public void run() {
                        try {
                            getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                                    .replace(R.id.fragmentMain, new Profile()).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            // Code 14 pops right away and switches the code to 6.
            case 14:
                try {
                    getSupportFragmentManager().popBackStack();
                    SharedPreferencesName.c_frag = 6;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Code 0 offers the exit dialog only when the framework manager from
            // getFragmentManager has an empty back stack; the transactions elsewhere use the
            // support manager.
            case 0:


                if (getFragmentManager().getBackStackEntryCount() == 0) {

                    new DialogPopupTwoButtons().alertPopup(MainActivity.this, "EXIT APPLICATION!", "Do you really want to exit the Application?", true,
                            19);

                }
                break;
            default:

                break;
        }

    }


    /**
     * Stores the token string received through InterFaceToUpdateDeviceToken under DEVICE_TOKEN.
     */
    @Override
    public void ongetDeviceId(String result) {
        Prefs.with(MainActivity.this).save(com.brirovik.sharedpreferences.SharedPreferencesName.DEVICE_TOKEN, result);
    }

    /**
     * Takes a View, so it fits a layout click handler. It records the cart as the current fragment
     * at once, but swaps it in only after posting.
     */
    public void toCart(View v) {
        Data1.fragmentMain = new UserCart();

        new Handler().post(new Runnable() {
            public void run() {
                try {
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                            .replace(R.id.fragmentMain, Data1.fragmentMain, "cart")
                            .commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as toCart for the package screen. It reuses the tag "cart", so a lookup by that
     * tag finds whichever of the cart, package or home screen these handlers committed last.
     */
    public void topackage(View v) {
        Data1.fragmentMain = new Package();

        new Handler().post(new Runnable() {
            public void run() {
                try {
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                            .replace(R.id.fragmentMain, Data1.fragmentMain, "cart")
                            .commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Home counterpart of toCart, also tagged "cart".
     */
    public void home(View v) {
        Data1.fragmentMain = new HomeSelect();

        new Handler().post(new Runnable() {
            public void run() {
                try {
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                            .replace(R.id.fragmentMain, Data1.fragmentMain, "cart")
                            .commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds and shows a notification that reopens this activity. FLAG_ACTIVITY_SINGLE_TOP reuses
     * an instance already on top instead of stacking a new one. FLAG_UPDATE_CURRENT updates an
     * existing matching PendingIntent with request code 0 instead of creating another.
     */
    void showNoti() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this);


        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);


        builder.setSmallIcon(R.drawable.ic_launcher);

        // Auto-cancel removes the notification once it is tapped.
        builder.setAutoCancel(true);

        Notification n = builder.build();
        // The custom layout replaces the builder's standard content by being assigned to
        // contentView on the built notification, with fixed title and text.
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.push_notification);
        contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
        contentView.setTextViewText(R.id.title, "Custom notification");
        contentView.setTextViewText(R.id.text, "This is a custom layout");
        // Set the notification contents
        n.contentView = contentView;

        // If the notification is invoked on a device running API level 16 or
        // higher,
        // add an expanded view.


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.push_notification);
            expandedView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
            expandedView.setTextViewText(R.id.title, "Custom notification");
            expandedView.setTextViewText(R.id.text, "This is a custom layout");
            n.bigContentView = expandedView;
        }

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted under id 0, so a repeat call replaces the earlier notification. It is separate
        // from id 100, which onCreate clears.
        nm.notify(0, n);

    }

}
