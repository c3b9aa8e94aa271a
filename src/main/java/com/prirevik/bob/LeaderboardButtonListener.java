/*
 * Switches from the compete screen to the leaderboard when the leaderboard button is clicked. It
 * hides compete first and passes Screen.COMPETE_MENU to showLeaderboard.
 */
package com.prirevik.bob;

import android.view.View;

final class LeaderboardButtonListener
  implements View.OnClickListener
{
  final CompetitionMenu competitionMenu;

  LeaderboardButtonListener(CompetitionMenu competitionMenu)
  {
    this.competitionMenu = competitionMenu;
  }

  public final void onClick(View paramView)
  {
    this.competitionMenu.hideCompete();
    this.competitionMenu.showLeaderboard(Screen.COMPETE_MENU);
  }
}
