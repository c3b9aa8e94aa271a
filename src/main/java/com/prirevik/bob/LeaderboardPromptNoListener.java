/*
 * Handles the prompt's No button with a click sound and a cancel of the dialog.
 */
package com.prirevik.bob;

import android.content.DialogInterface;

final class LeaderboardPromptNoListener
  implements DialogInterface.OnClickListener
{
  final CompetitionMenu competitionMenu;
  final GameActivity activity;

  LeaderboardPromptNoListener(CompetitionMenu competitionMenu, GameActivity activity)
  {
    this.competitionMenu = competitionMenu;
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.playClickSound();
    // cancel, unlike dismiss, also runs the dialog's cancel listener if one is set.
    dialog.cancel();
  }
}
