package com.prirevik.bob;

import android.view.View;

final class TrialStartListener
  implements View.OnClickListener
{
  final CompetitionMenu competitionMenu;
  final GameActivity activity;

  TrialStartListener(CompetitionMenu competitionMenu, GameActivity activity)
  {
    this.competitionMenu = competitionMenu;
    this.activity = activity;
  }

  /**
   * Play button: a click, the dialog closes, and the game is resumed before play starts.
   */
  public final void onClick(View paramView)
  {
    this.activity.playClickSound();
    this.competitionMenu.trialDialog.cancel();
    this.activity.resumeGameEngine();
    this.activity.trackScreenChange(Screen.TRIAL_MENU, Screen.GAME);
    this.activity.startPlay();
  }
}
