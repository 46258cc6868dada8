/*
 * Subclasses supply fetchTimeline, which runs on the worker thread with the client built in
 * doInBackground. It can convert a response with toResults and record a failure with onError.
 * onPostExecute then runs on the main thread: it snapshots the shared map, adds any recorded
 * error, and calls onResults once.
 */
package com.mivorio.dev19570.app143270;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Fetches a Twitter timeline in the background with the four OAuth 1.0a strings (consumer key and
 * secret, access token and secret) and hands the results to TimelineParams.onResults: a list of
 * maps (id, text, created_at, name, screen_name, profile_image_url), a copy of the shared map (with
 * "error" set to the TwitterException if the request failed), the flag and the paging.
 */
abstract class TimelineTask extends AsyncTask<String, Void, List> implements CancelableTask {
	/**
	 * The concurrent map is read only at post time, and only a copy is passed on.
	 */
	private final ConcurrentHashMap map;
	private final TimelineParams params;
	private final String consumerKey, consumerSecret, accessToken, accessTokenSecret;
	final Paging paging;
	private final boolean flag;
	/**
	 * Written through onError during the background work and read in onPostExecute; AsyncTask
	 * makes those background writes visible there.
	 */
	private TwitterException error;

	TimelineTask(ConcurrentHashMap map, TimelineParams params, String consumerKey, String consumerSecret,
			String accessToken, String accessTokenSecret, Paging paging, boolean flag) {
		this.map = map;
		this.params = params;
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.accessToken = accessToken;
		this.accessTokenSecret = accessTokenSecret;
		this.paging = paging;
		this.flag = flag;
	}

	public abstract List fetchTimeline(Twitter twitter, String... args);

	@Override
	protected List doInBackground(String... args) {
		// A new client is built for each run, configured with just the four OAuth strings.
		Twitter twitter = new TwitterFactory(new ConfigurationBuilder().setOAuthConsumerKey(consumerKey)
				.setOAuthConsumerSecret(consumerSecret).setOAuthAccessToken(accessToken)
				.setOAuthAccessTokenSecret(accessTokenSecret).build()).getInstance();
		return fetchTimeline(twitter, args);
	}

	@Override
	protected void onPostExecute(List results) {
		// "error" goes only into the copy, so the shared map never keeps an error from an earlier
		// run.
		HashMap copy = new HashMap(map);
		if (error != null) {
			copy.put("error", error);
		}
		params.onResults(results, copy, flag, paging);
	}

	void onError(TwitterException e) {
		error = e;
	}

	/** One map per status; null when there is no timeline. */
	List toResults(ResponseList timeline, Twitter twitter) {
		if (timeline == null) {
			// No timeline gives null; an empty timeline gives an empty list.
			return null;
		}
		List results = new ArrayList();
		for (Object item : timeline) {
			twitter4j.Status status = (twitter4j.Status) item;
			HashMap result = new HashMap();
			result.put("id", status.getId());
			result.put("text", status.getText());
			result.put("created_at", status.getCreatedAt());
			User user = status.getUser();
			// A status without a user gets only id, text and created_at.
			if (user != null) {
				result.put("name", user.getName());
				result.put("screen_name", user.getScreenName());
				result.put("profile_image_url", user.getProfileImageURL());
			}
			results.add(result);
		}
		return results;
	}
}
