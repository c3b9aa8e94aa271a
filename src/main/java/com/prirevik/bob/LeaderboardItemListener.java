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

  /**
   * On a row click, the player's own row does nothing. A challenge received from that player is
   * opened. A player already challenged is ignored. Otherwise a new challenge is started.
   */
  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    String str = (String)paramView.getTag();
    // The tag is the score note set by the adapter.
    if (!str.equals(GameActivity.facebookId))
    {
      boolean bool = false;
      if (this.competitionMenu.competition != null)
      {
        Iterator localIterator1 = this.competitionMenu.competition.receivedChallenges.iterator();
        while (true)
        {
          if (!localIterator1.hasNext())
            break;
          Challenger1Message localChallenger12 = (Challenger1Message)localIterator1.next();
          // Only the first received challenge from this player is used.
          if (localChallenger12.description.equals(str))
          {
            GameActivity.levelResult = localChallenger12;
            GameActivity.bonusState = GameActivity.levelResult.status;
            if (GameActivity.levelResult.rank.intValue() > 0)
            {
              GameActivity.bestLevelScore = GameActivity.levelResult.rank;
            }
            bool = true;
            break;
          }
        }
        // Any pending challenge already sent to this player ends the click with no screen change.
        Iterator localIterator2 = this.competitionMenu.competition.sentChallenges.iterator();
        while (localIterator2.hasNext())
          if (((Challenger1Message)localIterator2.next()).description.equals(str))
            return;
      }
      if (!bool)
      {
        // A new challenge has level, expiry and rank set to 0, status FIRST, an empty name, and
        // starts now.
        Challenger1Message localChallenger1Message = new Challenger1Message();
        localChallenger1Message.description = str;
        localChallenger1Message.level = Integer.valueOf(0);
        localChallenger1Message.startTime = new Date();
        localChallenger1Message.expiry = Long.valueOf(0L);
        localChallenger1Message.status = Rank.FIRST;
        localChallenger1Message.rank = Integer.valueOf(0);
        localChallenger1Message.name = "";
        GameActivity.levelResult = localChallenger1Message;
        GameActivity.bonusState = Rank.FIRST;
      }
      this.competitionMenu.hideLeaderboard();
      this.competitionMenu.showTrial(Screen.COMPETE_MENU);
    }
  }
}
