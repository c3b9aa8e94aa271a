/*
 * Receives the server's LeaderboardMessage reply and writes it through competitionMenu's shared
 * messageStream into the "leaderboardCache" file. It then hands the reply to updateLeaderboard and
 * closes the connection. A failed save is logged and reported silently without stopping the
 * update.
 */
package com.prirevik.bob;

import android.content.Context;

import com.prirevik.bob.auth.LeaderboardMessage;
import com.prirevik.grunt.translate.GruntConnection;
import com.prirevik.grunt.translate.GruntListener;
import com.prirevik.grunt.translate.GruntMessage;

import java.io.FileOutputStream;
import java.io.IOException;

import org.acra.ErrorReporter;

final class LeaderboardResponseHandler
  implements GruntListener
{
  final CompetitionMenu competitionMenu;

  LeaderboardResponseHandler(CompetitionMenu competitionMenu)
  {
    this.competitionMenu = competitionMenu;
  }

  public final void onReceive(GruntConnection connection, GruntMessage reply)
  {
    final LeaderboardMessage leaderboard = (LeaderboardMessage)reply;
    try
    {
      // MODE_PRIVATE replaces any earlier contents, so the file holds only the latest leaderboard.
      FileOutputStream output = this.competitionMenu.activity.openFileOutput("leaderboardCache", Context.MODE_PRIVATE);
      try
      {
        // reset comes first because messageStream is also used by FriendsRequestListener's reply
        // handler, so only this message's bytes are written.
        this.competitionMenu.messageStream.reset();
        leaderboard.writeAll(this.competitionMenu.messageStream);
        output.write(this.competitionMenu.messageStream.toByteArray());
      }
      finally
      {
        output.close();
      }
    }
    catch (IOException e)
    {
      this.competitionMenu.activity.error("Compete", "Failed to save message: " + leaderboard.getFullName(), e);
      ErrorReporter.getInstance().handleSilentException(e);
    }
    this.competitionMenu.updateLeaderboard(leaderboard);
    connection.close();
  }
}
