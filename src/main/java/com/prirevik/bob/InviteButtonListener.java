/*
 * Opens Facebook's "apprequests" dialog over the activity when the invite button is clicked,
 * prefilled with a fixed invitation text. The dialog's outcome, whether completed, failed or
 * cancelled, is not acted upon here.
 */
package com.prirevik.bob;

import android.os.Bundle;
import android.view.View;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

final class InviteButtonListener
  implements View.OnClickListener
{
  final CompetitionMenu competitionMenu;
  final Facebook facebook;
  final GameActivity activity;

  InviteButtonListener(CompetitionMenu competitionMenu, Facebook facebook, GameActivity activity)
  {
    this.competitionMenu = competitionMenu;
    this.facebook = facebook;
    this.activity = activity;
  }

  public final void onClick(View paramView)
  {
    Bundle parameters = new Bundle();
    // The request dialog shows this "message" parameter as the invitation text.
    parameters.putString("message", "You've been challenged in the free Android game: Bob vs Bear. Check it out!");
    this.facebook.dialog(this.activity, "apprequests", parameters, new Facebook.DialogListener()
    {
      public final void onComplete(Bundle paramBundle)
      {
      }

      public final void onFacebookError(FacebookError paramFacebookError)
      {
      }

      public final void onError(DialogError paramDialogError)
      {
      }

      public final void onCancel()
      {
      }
    });
  }
}
