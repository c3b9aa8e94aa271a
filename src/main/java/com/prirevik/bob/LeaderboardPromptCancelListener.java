/*
 * When the leaderboard prompt dialog is cancelled, records through trackScreenChange a move from
 * Screen.LEADERBOARD_PROMPT back to competitionMenu.pendingMenu.
 */
package com.prirevik.bob;

import android.content.DialogInterface;

final class LeaderboardPromptCancelListener
  implements DialogInterface.OnCancelListener
{
  final CompetitionMenu competitionMenu;
  final GameActivity activity;

  LeaderboardPromptCancelListener(CompetitionMenu competitionMenu, GameActivity activity)
  {
    this.competitionMenu = competitionMenu;
    this.activity = activity;
  }

  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.activity.trackScreenChange(Screen.LEADERBOARD_PROMPT, this.competitionMenu.pendingMenu);
  }
}
