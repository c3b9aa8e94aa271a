/*
 * Handles the Yes button of the leaderboard prompt, which needs a valid Facebook session before
 * the leaderboard is shown. If the session is already valid, it hides the game dialogs and shows
 * the leaderboard at once. Otherwise it starts authorisation. On success it saves the access token
 * and expiry and shows the leaderboard, while separately fetching the "me" profile to log the
 * player in and send a FacebookInfoMessage to the game server. If authorisation fails or is
 * cancelled, it records a return to competitionMenu.pendingMenu instead.
 */
package com.prirevik.bob;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.prirevik.bob.auth.FacebookInfoMessage;
import com.prirevik.bob.auth.Platform;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

final class LeaderboardPromptYesListener
  implements DialogInterface.OnClickListener
{
  final CompetitionMenu competitionMenu;
  final GameActivity activity;
  final Facebook facebook;

  LeaderboardPromptYesListener(CompetitionMenu competitionMenu, GameActivity activity, Facebook facebook)
  {
    this.competitionMenu = competitionMenu;
    this.activity = activity;
    this.facebook = facebook;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.playClickSound();
    // dismiss does not fire the dialog's cancel listener, so no return to pendingMenu is tracked
    // here; the authorisation failure callbacks below track it instead.
    this.competitionMenu.promptDialog.dismiss();
    if (!this.facebook.isSessionValid())
    {
      // Requests the "email" permission; the profile handler below reads "email" and throws if it
      // is missing.
      this.facebook.authorize(this.activity, new String[] { "email" }, new Facebook.DialogListener()
      {
        public final void onComplete(Bundle paramBundle)
        {
          SharedPreferences.Editor editor = activity.getPreferences().edit();
          editor.putString("Facebook Access Token", facebook.getAccessToken());
          editor.putLong("Facebook Access Expires", facebook.getAccessExpires());
          editor.commit();
          // The profile request is asynchronous, and the leaderboard below is shown without
          // waiting for its result.
          competitionMenu.facebookRunner.request("me", new AsyncFacebookRunner.RequestListener()
          {
            public final void onMalformedURLException(MalformedURLException paramMalformedURLException, Object paramObject)
            {
            }

            public final void onIOException(IOException paramIOException, Object paramObject)
            {
            }

            public final void onFileNotFoundException(FileNotFoundException paramFileNotFoundException, Object paramObject)
            {
            }

            public final void onFacebookError(FacebookError paramFacebookError, Object paramObject)
            {
            }

            public final void onComplete(String response, Object state)
            {
              try
              {
                JSONObject result = new JSONObject(response);
                // onFacebookLogin runs before the remaining fields are read, so it has already
                // happened even if a later getString throws.
                activity.onFacebookLogin(result.getString("id"), result.getString("first_name"), result.getString("last_name"));
                FacebookInfoMessage info = new FacebookInfoMessage();
                info.deviceId = activity.getDeviceId3();
                info.platform = Platform.ANDROID;
                info.name = result.getString("name");
                info.firstName = result.getString("first_name");
                info.lastName = result.getString("last_name");
                // getString throws JSONException for any missing key, such as "username" or
                // "email", and the catch then skips sending the message entirely.
                info.username = result.getString("username");
                info.facebookId = result.getString("id");
                info.email = result.getString("email");
                // The birthday is not taken from the response; it is set to time 0.
                info.birthday.setTime(0L);
                info.gender = result.getString("gender");
                activity.getGruntClient().sendMessage(info);
                return;
              }
              catch (JSONException e)
              {
                e.printStackTrace();
              }
            }
          });
          activity.hideGameDialogs();
          competitionMenu.showLeaderboard(Screen.LEADERBOARD_PROMPT);
        }

        public final void onFacebookError(FacebookError paramFacebookError)
        {
          activity.trackScreenChange(Screen.LEADERBOARD_PROMPT, competitionMenu.pendingMenu);
        }

        public final void onError(DialogError paramDialogError)
        {
          activity.trackScreenChange(Screen.LEADERBOARD_PROMPT, competitionMenu.pendingMenu);
        }

        public final void onCancel()
        {
          activity.trackScreenChange(Screen.LEADERBOARD_PROMPT, competitionMenu.pendingMenu);
        }
      });
      // Returning here keeps the valid-session path below from running before authorisation has
      // finished.
      return;
    }
    this.activity.hideGameDialogs();
    this.competitionMenu.showLeaderboard(Screen.LEADERBOARD_PROMPT);
  }
}
