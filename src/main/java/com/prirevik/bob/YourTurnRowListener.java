/*
 * Opens the trial screen for a challenge row whose tag holds a Challenger1Message, carrying over
 * the message's status as bonusState.
 */
package com.prirevik.bob;

import android.view.View;

import com.prirevik.bob.auth.Challenger1Message;

final class YourTurnRowListener
  implements View.OnClickListener
{
  final CompetitionMenu competitionMenu;

  YourTurnRowListener(CompetitionMenu competitionMenu)
  {
    this.competitionMenu = competitionMenu;
  }

  public final void onClick(View view)
  {
    GameActivity.levelResult = (Challenger1Message)view.getTag();
    GameActivity.bonusState = GameActivity.levelResult.status;
    // bestLevelScore is replaced only by a positive rank; with rank 0 the earlier value stays.
    if (GameActivity.levelResult.rank.intValue() > 0)
    {
      GameActivity.bestLevelScore = GameActivity.levelResult.rank;
    }
    this.competitionMenu.hideCompete();
    this.competitionMenu.showTrial(Screen.COMPETE_MENU);
  }
}
