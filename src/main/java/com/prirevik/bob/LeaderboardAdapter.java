/*
 * Builds leaderboard rows for a list view from competitionMenu.leaderboardEntries, a list of Score
 * objects. Each row shows rank, player name, score and a relative time. It stores the score's note
 * as its view tag so LeaderboardItemListener can tell which row was tapped. The challenge arrow is
 * hidden when the note equals GameActivity.facebookId or matches the description of a sent
 * challenge in competitionMenu.competition.
 */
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

  public final Object getItem(int position)
  {
    return this.competitionMenu.leaderboardEntries.get(position);
  }

  public final long getItemId(int position)
  {
    return position;
  }

  public final boolean areAllItemsEnabled()
  {
    // Every row reports itself enabled, so taps on hidden-arrow rows also reach
    // LeaderboardItemListener, which filters them itself.
    return true;
  }

  public final View getView(int position, View view, ViewGroup parent)
  {
    Score score = (Score)this.competitionMenu.leaderboardEntries.get(position);
    // Visibility and typefaces are set only when a row is first
    // inflated. Recycled rows get only their text and icons updated below.
    if (view == null)
    {
      view = this.competitionMenu.inflater.inflate(R.layout.player_row, null);
      view.findViewById(R.id.profileIcon).setVisibility(View.INVISIBLE);
      view.findViewById(R.id.rank).setVisibility(View.VISIBLE);
      view.findViewById(R.id.challenge).setVisibility(View.VISIBLE);
      ((TextView)view.findViewById(R.id.rank)).setTypeface(this.competitionMenu.typeface);
      ((TextView)view.findViewById(R.id.playerName)).setTypeface(this.competitionMenu.typeface);
      ((TextView)view.findViewById(R.id.highScore)).setTypeface(this.competitionMenu.typeface);
      ((TextView)view.findViewById(R.id.time)).setTypeface(this.competitionMenu.typeface);
    }
    ((TextView)view.findViewById(R.id.rank)).setText(String.valueOf(position + 1));
    ((TextView)view.findViewById(R.id.playerName)).setText(score.playerName);
    ((TextView)view.findViewById(R.id.highScore)).setText(String.valueOf(score.score));
    long now = System.currentTimeMillis();
    TextView timeView = (TextView)view.findViewById(R.id.time);
    CharSequence time;
    // A date later than now would read as a future time, so it is shown as "just now". Otherwise
    // the span is abbreviated; for example, a score 300000 ms old gives a five-minute span.
    if (score.date.getTime() > now)
      time = "just now";
    else
      time = DateUtils.getRelativeTimeSpanString(score.date.getTime(), now, 0L, DateUtils.FORMAT_ABBREV_ALL);
    timeView.setText(time);
    // LeaderboardItemListener reads this tag back on tap and compares it with facebookId and
    // challenge descriptions.
    view.setTag(score.note);
    // A player who already has a pending challenge from us cannot be challenged again
    boolean challenged = false;
    if (this.competitionMenu.competition != null)
    {
      Iterator iterator = this.competitionMenu.competition.sentChallenges.iterator();
      while (iterator.hasNext())
      {
        Challenger1Message challenge = (Challenger1Message)iterator.next();
        if (challenge.description.equals(score.note))
        {
          challenged = true;
          break;
        }
      }
    }
    // Both branches set visibility explicitly because a recycled row may still carry the other
    // state from the entry it last showed.
    if ((score.note.equals(GameActivity.facebookId)) || (challenged))
    {
      view.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
      view.findViewById(R.id.challenge).setVisibility(View.INVISIBLE);
    }
    else
    {
      view.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
      view.findViewById(R.id.challenge).setVisibility(View.VISIBLE);
    }
    return view;
  }
}
