/*
 * Handles the OK button on competitionMenu's completed dialog. It plays the click sound, cancels
 * the dialog, then opens the compete screen, passing Screen.COMPLETED_MENU to showCompete.
 */
package com.prirevik.bob;

import android.view.View;

final class CompletedOkListener
  implements View.OnClickListener
{
  final CompetitionMenu competitionMenu;
  final GameActivity activity;

  CompletedOkListener(CompetitionMenu competitionMenu, GameActivity activity)
  {
    this.competitionMenu = competitionMenu;
    this.activity = activity;
  }

  /**
   * Leaves the completed dialog for the compete screen.
   */
  public final void onClick(View paramView)
  {
    this.activity.playClickSound();
    this.competitionMenu.completedDialog.cancel();
    this.competitionMenu.showCompete(Screen.COMPLETED_MENU);
  }
}
