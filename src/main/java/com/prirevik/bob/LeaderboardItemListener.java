/*
 * Handles a tap on a leaderboard row by preparing a challenge for that row and opening the trial
 * screen. The row's tag, set by LeaderboardAdapter, is matched against challenge descriptions in
 * competitionMenu.competition. The chosen challenge is published through GameActivity's static
 * levelResult, bonusState and bestLevelScore fields.
 */
package com.prirevik.bob;

import android.view.View;
import android.widget.AdapterView;

import com.prirevik.bob.auth.Challenger1Message;
import com.prirevik.bob.auth.Rank;

import java.util.Date;
import java.util.Iterator;

final class LeaderboardItemListener
  implements AdapterView.OnItemClickListener
{
  final CompetitionMenu competitionMenu;

  LeaderboardItemListener(CompetitionMenu competitionMenu)
  {
    this.competitionMenu = competitionMenu;
  }

  public final void onItemClick(AdapterView parent, View view, int position, long id)
  {
    String note = (String)view.getTag();
    // A row whose tag equals GameActivity.facebookId is ignored.
    if (!note.equals(GameActivity.facebookId))
    {
      boolean found = false;
      if (this.competitionMenu.competition != null)
      {
        Iterator received = this.competitionMenu.competition.receivedChallenges.iterator();
        while (true)
        {
          if (!received.hasNext())
            break;
          Challenger1Message challenge = (Challenger1Message)received.next();
          if (challenge.description.equals(note))
          {
            GameActivity.levelResult = challenge;
            GameActivity.bonusState = GameActivity.levelResult.status;
            // A rank of 0 or less leaves bestLevelScore at its previous value.
            if (GameActivity.levelResult.rank.intValue() > 0)
            {
              GameActivity.bestLevelScore = GameActivity.levelResult.rank;
            }
            found = true;
            break;
          }
        }
        // If a challenge with this description was already sent, the tap ends here and the trial
        // is not opened.
        Iterator sent = this.competitionMenu.competition.sentChallenges.iterator();
        while (sent.hasNext())
          if (((Challenger1Message)sent.next()).description.equals(note))
            return;
      }
      if (!found)
      {
        // With no matching received challenge, or no competition loaded, a fresh challenge is
        // built: level 0, started now, expiry 0, rank 0, status Rank.FIRST.
        Challenger1Message challenge = new Challenger1Message();
        challenge.description = note;
        challenge.level = Integer.valueOf(0);
        challenge.startTime = new Date();
        challenge.expiry = Long.valueOf(0L);
        challenge.status = Rank.FIRST;
        challenge.rank = Integer.valueOf(0);
        challenge.name = "";
        GameActivity.levelResult = challenge;
        GameActivity.bonusState = Rank.FIRST;
      }
      this.competitionMenu.hideLeaderboard();
      this.competitionMenu.showTrial(Screen.COMPETE_MENU);
    }
  }
}
