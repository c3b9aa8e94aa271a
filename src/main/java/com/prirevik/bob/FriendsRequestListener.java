/*
 * Turns a Facebook friends-list response into a competition request for the game server and caches
 * the server's answer. onComplete reads each entry of the response's "data" array into a
 * FacebookFriend and sends a CompetitionRequest through the activity's Grunt client. An inner
 * listener receives the CompetitionMessage reply and writes it through competitionMenu's shared
 * messageStream into the "competitionCache" file. Only then does competitionMenu.updateCompetition
 * show it.
 */
package com.prirevik.bob;

import android.content.Context;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.prirevik.bob.auth.CompetitionMessage;
import com.prirevik.bob.auth.CompetitionRequest;
import com.prirevik.bob.auth.FacebookFriend;
import com.prirevik.bob.auth.Platform;
import com.prirevik.grunt.translate.GruntConnection;
import com.prirevik.grunt.translate.GruntListener;
import com.prirevik.grunt.translate.GruntMessage;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.LinkedList;

import org.acra.ErrorReporter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FriendsRequestListener
  implements AsyncFacebookRunner.RequestListener
{
  final CompetitionMenu competitionMenu;

  FriendsRequestListener(CompetitionMenu competitionMenu)
  {
    this.competitionMenu = competitionMenu;
  }

  public final void onMalformedURLException(MalformedURLException paramMalformedURLException, Object paramObject)
  {
  }

  public final void onIOException(IOException paramIOException, Object paramObject)
  {
  }

  public final void onFileNotFoundException(FileNotFoundException paramFileNotFoundException, Object paramObject)
  {
  }

  public final void onFacebookError(FacebookError paramFacebookError, Object paramObject)
  {
  }

  public final void onComplete(String response, Object state)
  {
    try
    {
      // The response must be a JSON object with a "data" array whose entries each carry "id" and
      // "name". Any missing key throws JSONException, which is only printed, so no request is sent
      // at all.
      JSONObject result = new JSONObject(response);
      CompetitionRequest request = new CompetitionRequest();
      request.deviceId = this.competitionMenu.activity.getDeviceId3();
      request.platform = Platform.ANDROID;
      request.friends = new LinkedList();
      JSONArray data = result.getJSONArray("data");
      for (int i = 0; i < data.length(); i++)
      {
        JSONObject entry = data.getJSONObject(i);
        FacebookFriend friend = new FacebookFriend();
        friend.id = entry.getString("id");
        friend.name = entry.getString("name");
        request.friends.add(friend);
      }
      // CompetitionMessage.class is passed as the expected reply type, matching the cast in
      // onReceive.
      this.competitionMenu.activity.getGruntClient().sendMessageWithListener(request, false, new GruntListener()
      {
        public final void onReceive(GruntConnection connection, GruntMessage reply)
        {
          final CompetitionMessage competition = (CompetitionMessage)reply;
          try
          {
            // MODE_PRIVATE overwrites "competitionCache" with only the latest message.
            FileOutputStream output = competitionMenu.activity.openFileOutput("competitionCache", Context.MODE_PRIVATE);
            try
            {
              // reset comes first because messageStream is also used by
              // LeaderboardResponseHandler, so that only this message's bytes reach the file.
              competitionMenu.messageStream.reset();
              competition.writeAll(competitionMenu.messageStream);
              output.write(competitionMenu.messageStream.toByteArray());
            }
            finally
            {
              output.close();
            }
          }
          catch (IOException e)
          {
            // A failed save is logged and reported silently but does not stop the update below, so
            // the screen still shows the fresh reply.
            competitionMenu.activity.error("Compete", "Failed to save message: " + competition.getFullName(), e);
            ErrorReporter.getInstance().handleSilentException(e);
          }
          competitionMenu.updateCompetition(competition);
          // The connection is closed only after the reply has been cached and shown.
          connection.close();
        }
      }
      , CompetitionMessage.class);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
}
