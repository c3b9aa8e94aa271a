package com.prirevik.bob;

import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirevik.bob.auth.Challenger1Message;
import com.prirevik.bob.auth.Score;

import java.util.Iterator;

/**
 * Adapter for leaderboard rows backed by competitionMenu.leaderboardEntries. The list position also serves as
 * the item id.
 */
final class LeaderboardAdapter extends BaseAdapter
{
  final CompetitionMenu competitionMenu;

  LeaderboardAdapter(CompetitionMenu competitionMenu)
  {
    this.competitionMenu = competitionMenu;
  }

  public final int getCount()
  {
    return this.competitionMenu.leaderboardEntries.size();
  }

  public final Object getItem(int paramInt)
  {
    return this.competitionMenu.leaderboardEntries.get(paramInt);
  }

  public final long getItemId(int paramInt)
  {
    return paramInt;
  }

  public final boolean areAllItemsEnabled()
  {
    return true;
  }

  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    // Ranks come from list order, so position 0 is shown as rank 1.
    Score localScore = (Score)this.competitionMenu.leaderboardEntries.get(paramInt);
    // Visibility and typefaces are set only when a row is first
    // inflated. Recycled rows get only their text and icons updated below.
    if (paramView == null)
    {
      paramView = this.competitionMenu.inflater.inflate(R.layout.player_row, null);
      paramView.findViewById(R.id.profileIcon).setVisibility(View.INVISIBLE);
      paramView.findViewById(R.id.rank).setVisibility(View.VISIBLE);
      paramView.findViewById(R.id.challenge).setVisibility(View.VISIBLE);
      ((TextView)paramView.findViewById(R.id.rank)).setTypeface(this.competitionMenu.typeface);
      ((TextView)paramView.findViewById(R.id.playerName)).setTypeface(this.competitionMenu.typeface);
      ((TextView)paramView.findViewById(R.id.highScore)).setTypeface(this.competitionMenu.typeface);
      ((TextView)paramView.findViewById(R.id.time)).setTypeface(this.competitionMenu.typeface);
    }
    ((TextView)paramView.findViewById(R.id.rank)).setText(String.valueOf(paramInt + 1));
    ((TextView)paramView.findViewById(R.id.playerName)).setText(localScore.playerName);
    ((TextView)paramView.findViewById(R.id.highScore)).setText(String.valueOf(localScore.score));
    long l = System.currentTimeMillis();
    TextView localTextView = (TextView)paramView.findViewById(R.id.time);
    CharSequence localCharSequence;
    // A score dated later than this device's clock is shown as "just now" instead of as a future
    // time span.
    if (localScore.date.getTime() > l)
      localCharSequence = "just now";
    else
      localCharSequence = DateUtils.getRelativeTimeSpanString(localScore.date.getTime(), l, 0L, DateUtils.FORMAT_ABBREV_ALL);
    localTextView.setText(localCharSequence);
    // The item click listener reads this tag back as a String note.
    paramView.setTag(localScore.note);
    // A player who already has a pending challenge from us cannot be challenged again
    boolean bool = false;
    // With no competition loaded, no sent challenges are known, so every other player can be
    // challenged.
    if (this.competitionMenu.competition != null)
    {
      Iterator localIterator = this.competitionMenu.competition.sentChallenges.iterator();
      while (localIterator.hasNext())
      {
        Challenger1Message localChallenger1Message = (Challenger1Message)localIterator.next();
        if (localChallenger1Message.description.equals(localScore.note))
        {
          bool = true;
          break;
        }
      }
    }
    // The player's own row never offers a challenge. INVISIBLE keeps the row layout unchanged.
    if ((localScore.note.equals(GameActivity.facebookId)) || (bool))
    {
      paramView.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
      paramView.findViewById(R.id.challenge).setVisibility(View.INVISIBLE);
    }
    else
    {
      paramView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
      paramView.findViewById(R.id.challenge).setVisibility(View.VISIBLE);
    }
    return paramView;
  }
}
