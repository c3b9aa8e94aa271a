package com.prirevik.bob;

import android.content.DialogInterface;

final class CompetitionMenu$12
  implements DialogInterface.OnCancelListener
{
  final CompetitionMenu competitionMenu;
  final GameActivity activity;

  CompetitionMenu$12(CompetitionMenu competitionMenu, GameActivity activity)
  {
    this.competitionMenu = competitionMenu;
    this.activity = activity;
  }

  /**
   * Cancelling the leaderboard prompt records a move back to the menu held in pendingMenu.
   */
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.activity.trackScreenChange(Screen.LEADERBOARD_PROMPT, this.competitionMenu.pendingMenu);
  }
}
