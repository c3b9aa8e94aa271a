/*
 * Builds the game's modal dialogs for one GameActivity, wires their buttons and tracks screen
 * changes as each one opens and closes. The constructor restores a saved Facebook session, shows a
 * splash at once, and then builds the options, life rings, pause, retry, rate, share and exit
 * dialogs. Each show method records the screen underneath in currentMenu and reports the move to
 * the dialog, and each cancel listener reports the move back to currentMenu. The share prompt
 * reuses the retry dialog's share buttons through performClick, and its channel (shareTarget) is
 * stored in preferences under "Share Prompt" and moves forward each time the prompt is cancelled.
 */
package com.prirevik.bob;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.prirevik.bob.auth.FacebookInfoMessage;
import com.prirevik.bob.auth.LifeRingsAwardedMessage;
import com.prirevik.bob.auth.Platform;
import com.prirevik.bob.billing.BillingService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public final class DialogManager {
    final GameActivity activity;
    final Facebook facebook;
    final AsyncFacebookRunner facebookRunner;
    /**
     * Channel offered by the share prompt. It is loaded from preferences in the constructor and
     * moved forward by the prompt's cancel listener, and the value NONE stops showShare from
     * showing anything.
     */
    ShareTarget shareTarget;
    /**
     * Screen that was showing when the most recent dialog opened. One field serves all dialogs, so
     * every cancel listener returns tracking to whichever screen the last show call stored.
     */
    Screen currentMenu;
    /**
     * This field is not final because dismissSplash clears it; a second dismissSplash call would
     * hit a null reference, so it must run at most once.
     */
    private Dialog splashDialog;
    final Dialog optionsDialog;
    final Dialog lifeRingsDialog;
    final Dialog exitDialog;
    private final Dialog pauseDialog;
    /**
     * Counts pause dialogs actually shown since the last resetPauseCount; a showPause call that is
     * blocked by the retry dialog does not count.
     */
    private int pauseCount;
    final Dialog retryDialog;
    private final Dialog rateDialog;
    private final BillingService billingService;
    final Dialog shareDialog;
    public final Dialog getOptionsDialog() { return this.optionsDialog; }
    public final Dialog getLifeRingsDialog() { return this.lifeRingsDialog; }
    public final Dialog getPauseDialog() { return this.pauseDialog; }
    public final Dialog getRetryDialog() { return this.retryDialog; }
    public final void resetPauseCount() { this.pauseCount = 0; }
    public final int getPauseCount() { return this.pauseCount; }
    /**
     * Uses cancel rather than dismiss; the splash is built non-cancelable, which only blocks the
     * back key and does not stop this programmatic cancel.
     */
    public final void dismissSplash() { this.splashDialog.cancel(); this.splashDialog = null; }
    /**
     * trackScreenChange takes the screen being left and then the screen being entered, here the
     * caller's screen and OPTIONS_MENU.
     */
    public final void showOptions (Screen curMenu) { this.optionsDialog.show(); this.currentMenu = curMenu; this.activity.trackScreenChange(curMenu, Screen.OPTIONS_MENU); }
    public final void showLifeRings (Screen curMenu) { this.lifeRingsDialog.show(); this.currentMenu = curMenu; this.activity.trackScreenChange(curMenu, Screen.LIFE_RINGS_MENU); }
    /**
     * Pause and retry cannot be open together: pause is skipped while retry is up, and showRetry
     * likewise skips while pause is up.
     */
    public final void showPause (Screen curMenu) {
        if (!this.retryDialog.isShowing()) {
            this.pauseDialog.show();
            this.pauseCount += 1;
            this.currentMenu = curMenu;
            this.activity.trackScreenChange(curMenu, Screen.PAUSE_MENU);
        }
    }
    public final void showRetry (Screen currentMenu) {
        if (!this.pauseDialog.isShowing()) {
            this.retryDialog.show();
            this.currentMenu = currentMenu;
            this.activity.trackScreenChange(currentMenu, Screen.RETRY_MENU);
        }
    }
    /**
     * "Rated Token" becomes true when either rate button is pressed, which stops later prompts;
     * closing the prompt with the back key leaves it false, so the prompt can show again.
     */
    public final void showRate (Screen currentMenu) {
        if (!this.activity.getPreferences().getBoolean("Rated Token", false)) { this.currentMenu = currentMenu; this.rateDialog.show(); this.activity.trackScreenChange(currentMenu, Screen.RATE_PROMPT); }
    }
    /**
     * If shareTarget is NONE nothing is shown or tracked, and currentMenu is left unchanged.
     */
    public final void showShare (Screen currentMenu) {
        if (this.shareTarget != ShareTarget.NONE) {
            this.currentMenu = currentMenu;
            this.activity.trackScreenChange(currentMenu, Screen.SHARE_PROMPT);
            this.shareDialog.show();
        }
    }
    public final void showExit (Screen currentMenu) { this.currentMenu = currentMenu; this.exitDialog.show(); this.activity.trackScreenChange(currentMenu, Screen.EXIT_PROMPT); }
    /**
     * Passes the activity result to the Facebook SDK so that an authorize call started by the
     * retry dialog's Facebook button can finish.
     */
    public final void handleFacebookResult (int requestCode, int resultCode, Intent data) { this.facebook.authorizeCallback(requestCode, resultCode, data); }
    public DialogManager(final GameActivity activity, Facebook facebook, final BillingService billingService) {
        super();
        this.activity = activity;
        this.facebook = facebook;
        // With no saved value the code defaults to 0, which ShareTarget.fromCode maps to the
        // starting channel.
        this.shareTarget = ShareTarget.fromCode(this.activity.getPreferences().getInt("Share Prompt", 0));
        this.billingService = billingService;
        this.facebookRunner = new AsyncFacebookRunner(this.facebook);
        // Reads the token and expiry that the Facebook login callback below writes under the same
        // keys.
        String logintoken = this.activity.getPreferences().getString("Facebook Access Token", null);
        long expires = this.activity.getPreferences().getLong("Facebook Access Expires", 0);
        if (logintoken != null) { this.facebook.setAccessToken(logintoken); }
        // An expiry of 0 is the default for a missing value, so it is not applied to the session.
        if (expires != 0) { this.facebook.setAccessExpires(expires); }
        // Asks the SDK to refresh the restored token, with a null listener so no result is
        // delivered here.
        this.facebook.extendAccessToken(this.activity, null);
        // The splash is created and shown before the other dialogs, and its open is tracked as a
        // move from ANDROID to SPLASH.
        this.splashDialog = new Dialog(activity, R.style.SplashScreen);
        this.splashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.splashDialog.setContentView(R.layout.splash);
        this.splashDialog.setCancelable(false);
        this.currentMenu = Screen.ANDROID;
        this.splashDialog.show();
        this.activity.trackScreenChange(this.currentMenu, Screen.SPLASH);
        // A single local variable is reused for each close and purchase button found below.
        Button button;
        this.optionsDialog = new Dialog(activity, R.style.DialogCustom);
        this.optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.optionsDialog.setCancelable(true);
        this.optionsDialog.setContentView(R.layout.options);
        this.optionsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public final void onCancel (DialogInterface dialog) {
                activity.trackScreenChange(Screen.OPTIONS_MENU, DialogManager.this.currentMenu);
            }
        });
        // The close button calls cancel rather than dismiss so the cancel listener above runs and
        // tracking returns to currentMenu; the life rings close button works the same way.
        button = DialogManager.this.optionsDialog.findViewById(R.id.closeButton);
        button.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                activity.playClickSound();
                DialogManager.this.optionsDialog.cancel();
            }
        });
        this.lifeRingsDialog = new Dialog(activity, R.style.DialogCustom);
        this.lifeRingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.lifeRingsDialog.setCancelable(true);
        this.lifeRingsDialog.setContentView(R.layout.life_rings);
        this.lifeRingsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface dialog) {
                activity.trackScreenChange(Screen.LIFE_RINGS_MENU, DialogManager.this.currentMenu);
            }
        });
        button = DialogManager.this.lifeRingsDialog.findViewById(R.id.closeButton);
        button.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                activity.playClickSound();
                DialogManager.this.lifeRingsDialog.cancel();
            }
        });
        // Each cost button sends a fixed product id string to BillingService.requestPurchase, and
        // the dialog stays open while the purchase runs.
        button = DialogManager.this.lifeRingsDialog.findViewById(R.id.cost1);
        button.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                activity.playClickSound();
                DialogManager.this.billingService.requestPurchase("life_ring1");
            }
        });
        button = DialogManager.this.lifeRingsDialog.findViewById(R.id.cost2);
        button.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                activity.playClickSound();
                DialogManager.this.billingService.requestPurchase("life_ring2");
            }
        });
        button = DialogManager.this.lifeRingsDialog.findViewById(R.id.cost3);
        button.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                activity.playClickSound();
                DialogManager.this.billingService.requestPurchase("life_rings3");
            }
        });
        button = DialogManager.this.lifeRingsDialog.findViewById(R.id.cost4);
        button.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                activity.playClickSound();
                DialogManager.this.billingService.requestPurchase("life_ring4");
            }
        });
        button = DialogManager.this.lifeRingsDialog.findViewById(R.id.cost5);
        button.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                activity.playClickSound();
                // The fifth button requests the "ads" product rather than a life ring id.
                DialogManager.this.billingService.requestPurchase("ads");
            }
        });
        // Pause and retry are non-cancelable, so the back key does not close them, and no cancel
        // listener or buttons are set on the pause dialog here.
        this.pauseDialog = new Dialog(activity, R.style.DialogCustom);
        this.pauseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.pauseDialog.setCancelable(false);
        this.pauseDialog.setContentView(R.layout.pause);
        this.retryDialog = new Dialog(activity, R.style.DialogCustom);
        this.retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.retryDialog.setCancelable(false);
        this.retryDialog.setContentView(R.layout.retry);
        // One ACTION_VIEW intent is shared by the four share buttons and the rate button, and each
        // handler sets its own data URI before starting the activity.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        Button emailButton = this.retryDialog.findViewById(R.id.emailButton);
        emailButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                activity.playClickSound();
                activity.trackScreenChange(Screen.RETRY_MENU, Screen.EMAIL);
                intent.setData(Uri.parse("mailto:"));
                // The score is read from the retry dialog's currentScore TextView at click time,
                // so the message carries whatever text that view holds at that moment.
                intent.putExtra(Intent.EXTRA_TEXT, String.format(" I\'ve been playing Bob vs Bear, a free game on Google Play. I just scored %s!  Download it here and see if you can beat me: http://goo.gl/ubi1D", ((TextView)DialogManager.this.retryDialog.findViewById(R.id.currentScore)).getText()));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Free Android game: Bob vs Bear. Check it out!");
                // If no installed app handles the URI, ActivityNotFoundException is swallowed and
                // the click only plays the sound and records the screen change.
                try {
                    activity.startActivity(intent);
                }
                catch(ActivityNotFoundException e) {
                }
            }
        });
        Button smsButton = this.retryDialog.findViewById(R.id.smsButton);
        smsButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                activity.playClickSound();
                activity.trackScreenChange(Screen.RETRY_MENU, Screen.SMS);
                intent.setData(Uri.parse("sms:"));
                // "sms_body" is the extra key that messaging apps read for the prefilled text of
                // an "sms:" view intent.
                intent.putExtra("sms_body", "I\'ve been playing Bob vs Bear, a free game on Google Play. Check it out at: goo.gl/74Fhx");
                try {
                    activity.startActivity(intent);
                }
                catch(ActivityNotFoundException e) {
                }
            }
        });
        Button facebookButton = this.retryDialog.findViewById(R.id.facebookButton);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                activity.playClickSound();
                activity.trackScreenChange(Screen.RETRY_MENU, Screen.FACEBOOK);
                Bundle feedParameters;
                // Without a valid session the user is first sent through authorize with the
                // "email" permission, and the feed post happens in onComplete; with a session the
                // else branch posts straight away.
                if(!DialogManager.this.facebook.isSessionValid()) {
                    DialogManager.this.facebook.authorize(activity, new String[]{"email"}, new DialogListener() {
                        // If login is cancelled or fails, nothing is saved or posted, and the
                        // callbacks here and below are empty.
                        public final void onCancel() {
                        }

                        public final void onComplete(Bundle values) {
                            // The new token and expiry are saved so the constructor can restore
                            // the session on the next launch.
                            SharedPreferences.Editor editor = activity.getPreferences().edit();
                            editor.putString("Facebook Access Token", DialogManager.this.facebook.getAccessToken());
                            editor.putLong("Facebook Access Expires", DialogManager.this.facebook.getAccessExpires());
                            editor.commit();
                            // AsyncFacebookRunner runs the "me" request on its own thread, so this
                            // callback does not run on the UI thread.
                            DialogManager.this.facebookRunner.request("me", new RequestListener() {
                                public final void onComplete(String response, Object state) {
                                    try {
                                        JSONObject result = new JSONObject(response);
                                        // Each getString throws JSONException when its key is
                                        // missing. For example, if "username" is absent,
                                        // onFacebookLogin has already run but the
                                        // FacebookInfoMessage is never sent.
                                        activity.onFacebookLogin(result.getString("id"), result.getString("first_name"), result.getString("last_name"));

                                        FacebookInfoMessage facebookMessage = new FacebookInfoMessage();
                                        facebookMessage.deviceId = activity.getDeviceId3();
                                        facebookMessage.platform = Platform.ANDROID;
                                        facebookMessage.name = result.getString("name");
                                        facebookMessage.firstName = result.getString("first_name");
                                        facebookMessage.lastName = result.getString("last_name");
                                        facebookMessage.username = result.getString("username");
                                        facebookMessage.facebookId = result.getString("id");
                                        facebookMessage.email = result.getString("email");
                                        // The birthday is set to time 0 rather than read from the
                                        // response.
                                        facebookMessage.birthday.setTime(0);
                                        facebookMessage.gender = result.getString("gender");

                                        activity.getGruntClient().sendMessage(facebookMessage);
                                    }
                                    catch(JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Request errors are ignored, so neither onFacebookLogin nor the
                                // info message happens on failure.
                                public final void onFacebookError(FacebookError e, Object state) {
                                }

                                public final void onFileNotFoundException(FileNotFoundException e, Object state) {
                                }

                                public final void onIOException(IOException e, Object state) {
                                }

                                public final void onMalformedURLException(MalformedURLException e, Object state) {
                                }
                            });
                            // Post the current score to the user's feed
                            Bundle parameters = new Bundle();
                            // The feed dialog opens straight after the "me" request is queued,
                            // without waiting for it, so posting does not depend on the profile
                            // request succeeding.
                            parameters.putString("link", "http://goo.gl/XCLZs");
                            parameters.putString("picture", "http://game.example/img/icon_96.png");
                            parameters.putString("name", "Bob vs Bear - Free");
                            parameters.putString("caption", "Android App");
                            parameters.putString("description",  String.format("I just scored %s! How long can Bob outrun that angry bear? Play the free game on your Android phone to find out!", ((TextView)DialogManager.this.retryDialog.findViewById(R.id.currentScore)).getText()));
                            // All four feed callbacks are empty, so whether the post went through
                            // is not tracked or reported.
                            DialogManager.this.facebook.dialog(activity, "feed", parameters, new DialogListener() {
                                public void onCancel() { }
                                public void onComplete(Bundle values) { }
                                public void onError(DialogError e) { }
                                public void onFacebookError(FacebookError e) { }

                            });
                        }

                        public final void onError(DialogError e) {
                        }

                        public final void onFacebookError(FacebookError e) {
                        }
                    });
                }
                else {
                    // Post the current score to the user's feed
                    feedParameters = new Bundle();
                    // These are the same feed parameters as in the login branch, built here for a
                    // session that is already valid.
                    feedParameters.putString("link", "http://goo.gl/XCLZs");
                    feedParameters.putString("picture", "http://game.example/img/icon_96.png");
                    feedParameters.putString("name", "Bob vs Bear - Free");
                    feedParameters.putString("caption", "Android App");
                    feedParameters.putString("description", String.format("I just scored %s! How long can Bob outrun that angry bear? Play the free game on your Android phone to find out!", ((TextView)DialogManager.this.retryDialog.findViewById(R.id.currentScore)).getText()));
                    DialogManager.this.facebook.dialog(activity, "feed", feedParameters, new DialogListener() { @Override public void onCancel() { } @Override public void onComplete(Bundle values) { } @Override public void onError(DialogError e) { } @Override public void onFacebookError(FacebookError e) { } });
                }
            }
        });
        Button twitterButton = this.retryDialog.findViewById(R.id.twitterButton);
        twitterButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                activity.playClickSound();
                activity.trackScreenChange(Screen.RETRY_MENU, Screen.TWITTER);
                // The tweet text is URI-encoded with Uri.encode before being placed in the text
                // parameter, and a fixed url parameter is appended after it.
                intent.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(String.format("Just scored %s on Bob vs Bear! #BobvsBear You can get the free game on Google Play here", ((TextView)DialogManager.this.retryDialog.findViewById(R.id.currentScore)).getText())) + "&url=http://goo.gl/GTy64"));
                try {
                    activity.startActivity(intent);
                }
                catch(ActivityNotFoundException e) {
                }
            }
        });
        // The rate prompt is an AlertDialog titled with an offer of 5 free life rings.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Receive 5 life rings free by giving Bob vs Bear a 5-star rating on Google Play! Rate now!");
        // An icon resource of 0 shows no icon; the exit prompt does the same.
        builder.setIcon(0);
        builder.setCancelable(true);
        // Accepting saves the rated flag first, then sends a LifeRingsAwardedMessage with count 5,
        // the device id as ringId and the platform as reason, and updates the activity's ring
        // count.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                activity.playClickSound();
                SharedPreferences.Editor editor = activity.getPreferences().edit();
                editor.putBoolean("Rated Token", true);
                editor.commit();
                LifeRingsAwardedMessage ringsMsg = new LifeRingsAwardedMessage();
                ringsMsg.count = 5;
                ringsMsg.ringId = activity.getDeviceId3();
                ringsMsg.reason = Platform.ANDROID;
                activity.getGruntClient().sendMessage(ringsMsg);
                activity.onLifeRingsChanged(5, 0);
                activity.trackScreenChange(Screen.RATE_PROMPT, Screen.ANDROID);
                // Opens the app's store details page through a "market:" URI; if no store app is
                // present, the exception is swallowed.
                intent.setData(Uri.parse("market://details?id=com.prirevik.bob"));
                try {
                    activity.startActivity(intent);
                }
                catch(ActivityNotFoundException e) {
                }

                // Dismiss, not cancel, so the cancel listener does not also record a return to
                // currentMenu after the move to ANDROID tracked above.
                dialog.dismiss();
            }

        });
        // Declining also sets "Rated Token", so the prompt will not show again, and it then
        // cancels so tracking returns to currentMenu.
        builder.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                activity.playClickSound();
                SharedPreferences.Editor editor = activity.getPreferences().edit();
                editor.putBoolean("Rated Token", true);
                editor.commit();
                dialog.cancel();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface dialog) {
                activity.trackScreenChange(Screen.RATE_PROMPT, currentMenu);
            }
        });
        this.rateDialog = builder.create();
        // The title and icon are taken from shareTarget at build time; the cancel listener updates
        // them later when the channel moves on.
        builder = new AlertDialog.Builder(activity).setTitle(String.format("You just got a high score! Would you like to share it via %s?", this.shareTarget.getLabel())).setIcon(this.shareTarget.getIconResId());
        builder.setCancelable(true);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                activity.playClickSound();
                // Each case clicks the matching retry dialog button, so sharing from this prompt
                // runs the same code and the same RETRY_MENU tracking as the retry screen. There
                // is no case for NONE, because showShare never opens the prompt in that state.
                switch(DialogManager.this.shareTarget) {
                    case FACEBOOK: {
                        facebookButton.performClick();
                        break;
                    }
                    case TWITTER: {
                        twitterButton.performClick();
                        break;
                    }
                    case SMS: {
                        smsButton.performClick();
                        break;
                    }
                    case EMAIL: {
                        emailButton.performClick();
                        break;
                    }
                }
                // Dismiss skips the cancel listener, so accepting keeps the same share channel for
                // next time and does not record a move away from SHARE_PROMPT.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                activity.playClickSound();
                // Cancelling here runs the cancel listener below, which moves the prompt on to the
                // next channel.
                dialog.cancel();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public final void onCancel (DialogInterface dialog) {
                // Move on to the next share target so the next prompt offers a different one
                if (DialogManager.this.shareTarget.getCode() + 1 < ShareTarget.count()) {
                    DialogManager.this.shareTarget = ShareTarget.fromCode(DialogManager.this.shareTarget.getCode() + 1);
                    SharedPreferences.Editor editor = activity.getPreferences().edit();
                    editor.putInt("Share Prompt", DialogManager.this.shareTarget.getCode());
                    editor.commit();
                    // The dialog already exists, so its title and icon are changed in place to
                    // match the new channel.
                    DialogManager.this.shareDialog.setTitle(String.format("You just got a high score! Would you like to share it via %s?", DialogManager.this.shareTarget.getLabel()));
                    ((AlertDialog)DialogManager.this.shareDialog).setIcon(DialogManager.this.shareTarget.getIconResId());
                }
                // The return to currentMenu is tracked whether or not the channel changed.
                activity.trackScreenChange(Screen.SHARE_PROMPT, DialogManager.this.currentMenu);
            }
        });
        this.shareDialog = builder.create();
        builder = new AlertDialog.Builder(activity).setTitle("Are you sure you want to exit?");
        builder.setIcon(0);
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public final void onClick (DialogInterface dialog, int which) {
                activity.playClickSound();
                activity.trackScreenChange(Screen.EXIT_PROMPT, Screen.ANDROID);
                // Dismiss, not cancel, keeps the cancel listener from tracking a return to the
                // menu before finish closes the activity.
                DialogManager.this.exitDialog.dismiss();
                activity.finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                activity.playClickSound();
                // "No" cancels so the cancel listener below records the return to the screen the
                // exit prompt opened over.
                dialog.cancel();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public final void onCancel (DialogInterface dialog) {
                activity.trackScreenChange(Screen.EXIT_PROMPT, DialogManager.this.currentMenu);
            }
        });
        // The exit dialog is the last field assigned, after the share prompt whose buttons depend
        // on the retry dialog built earlier in this constructor.
        this.exitDialog = builder.create();
    }
}
