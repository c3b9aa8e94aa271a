/*
 * Opens the trial screen for a challenge row whose tag holds a Challenger1Message. Unlike
 * YourTurnRowListener, it always sets bonusState to Rank.FIRST and leaves bestLevelScore
 * untouched.
 */
package com.prirevik.bob;

import android.view.View;

import com.prirevik.bob.auth.Challenger1Message;
import com.prirevik.bob.auth.Rank;

final class RunnerRowListener
  implements View.OnClickListener
{
  final CompetitionMenu competitionMenu;

  RunnerRowListener(CompetitionMenu competitionMenu)
  {
    this.competitionMenu = competitionMenu;
  }

  public final void onClick(View view)
  {
    GameActivity.levelResult = (Challenger1Message)view.getTag();
    GameActivity.bonusState = Rank.FIRST;
    this.competitionMenu.hideCompete();
    this.competitionMenu.showTrial(Screen.COMPETE_MENU);
  }
}
