/*
 * Posts and cancels the app's push notifications, each identified by a tag and an id, where the id
 * is the type number: 1 for the grouped friend-online notice, 2 greeting, 3 friend request, 4
 * friend accepted, 5 acquaintance suggestion. The tag is the sender's user id, except for type 1,
 * whose tag joins the ids of the users listed. The users in the online notice are kept as Gson
 * JSON in the notification preferences under "friend_online", so the next add or cancel can
 * rebuild that tag. Tapping a notification opens SplashActivity with MainActivity as its parent,
 * carrying the user id and type.
 */
package com.garvaren.lit.Utility;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvaren.lit.App;
import com.garvaren.lit.BroadcastReceiver.NotificationDismissedReceiver;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.Model.UserModelORM;
import com.garvaren.lit.R;
import com.garvaren.lit.View.Main.MainActivity;
import com.garvaren.lit.View.SplashActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class NotificationHelper {

	/**
	 * type is compared with equals, so it must not be null; an unknown type does nothing.
	 */
	public static void showNotification(Context context, String type, String userId, String username) {
		if (type.equals("friend_online")) {
			// Cancel all previous friend_online notifications, but do not clear stored online users
			cancelOnlineNotifications(context, false);

			// The old grouped notice is cancelled first because the tag changes with the list of
			// users, so posting under the new tag would not replace it.
			addOnlineNotification(context, userId, username);

		} else if (type.equals("user_said_hi")) {
			// Greeting notifications should be tagged with greeting sender's user ID
			cancelNotification(context, userId, 2);
			showSplashNotification(
					context,
					"\uD83D\uDC4A " + context.getString(R.string.user_said_hi, username),
					userId,
					2
			);

			// Record that this user greeted you
			SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.notification_preferences), Context.MODE_PRIVATE);
			// The set from getStringSet is copied before adding, since Android does not allow
			// changing the returned instance.
			Set<String> greetedBy = new HashSet<>(pref.getStringSet("friend_greeting", new HashSet<String>()));
			greetedBy.add(userId);
			pref.edit().putStringSet("friend_greeting", greetedBy).apply();

		} else if (type.equals("friend_request")) {
			// Replace previous friend_request notifications sent by the same user
			cancelNotification(context, userId, 3);
			showSplashNotification(
					context,
					context.getString(R.string.friend_request, username) + " \uD83D\uDC40",
					userId, 3
			);

		} else if (type.equals("friend_accepted")) {
			PushTopicManager.getInstance().subscribeFriendsTopicById(userId);

			// Replace previous friend_accepted notifications involving the same friend
			cancelNotification(context, userId, 4);
			showSplashNotification(
					context,
					"\uD83D\uDC4C " + context.getString(R.string.friend_accepted, username),
					userId, 4
			);
		} else if (type.equals("suggestion_acquaintance_facebook")) {
			List<UserModelORM> userModelORM = UserModelORM.find(UserModelORM.class, "auth_id=?", userId);

			if (userModelORM.size() == 0) {
				UserModel user = new UserModel(userId, username);
			}

			cancelNotification(context, userId, 5);
			// Unlike the other types, this notice is posted later, from a background avatar
			// download, and not at all if the download fails.
			showAvatarNotification(context, "\uD83E\uDD17 " + context.getString(R.string.suggestion_acquaintance_facebook, username), userId, 5);
		}
	}

	/**
	 * The extras identify the dismissed notice to NotificationDismissedReceiver; callers pass the
	 * type as notificationId and the tag second.
	 */
	private static PendingIntent buildDismissIntent(Context context, int notificationId, String notificationTag) {
		Intent dismissIntent = new Intent(context, NotificationDismissedReceiver.class);
		dismissIntent.putExtra("notificationId", notificationId);
		dismissIntent.putExtra("notificationTag", notificationTag);
		// The request code is the notification's own (tag and id), so each one keeps its own extras.
		return PendingIntent.getBroadcast(context.getApplicationContext(), (notificationTag + notificationId).hashCode(), dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Returns a fresh empty ArrayList when nothing is stored; otherwise Gson builds an ArrayList
	 * from the JSON, so callers can add and remove entries either way.
	 */
	public static List<OnlineUser> getCurrentlyDisplayedOnlineUsers(Context context) {
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.notification_preferences), Context.MODE_PRIVATE);
		String onlineUserString = pref.getString("friend_online", null);

		Logger.info("FCM Notification, LitNotificationManager", "getCurrentlyDisplayedOnlineUsers: " + onlineUserString);

		return (onlineUserString != null) ? new Gson().fromJson(onlineUserString, new TypeToken<List<OnlineUser>>() {
		}.getType()) : new ArrayList<OnlineUser>();
	}

	/**
	 * commit writes synchronously, so the list is on disk before the notice using it is posted.
	 */
	public static void saveOnlineUsers(Context context, List<OnlineUser> users) {
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.notification_preferences), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		String json = new Gson().toJson(users, new TypeToken<List<OnlineUser>>() {
		}.getType());
		editor.putString("friend_online", json);
		editor.commit();
	}

	public static void cancelOnlineNotifications(Context context, boolean clearDisplayedOnlineUsers) {
		// The tag is rebuilt exactly as addOnlineNotification builds it, each id followed by ", ",
		// so the stored list order must be preserved; for stored ids b then a the tag is "b, a, ".
		// An empty list gives an empty tag.
		String tag = "";
		List<OnlineUser> users = getCurrentlyDisplayedOnlineUsers(context);
		for (OnlineUser user : users) {
			tag += user.getUserId() + ", ";
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(tag, 1);

		// Clear the stored online users
		if (clearDisplayedOnlineUsers) {
			SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.notification_preferences), Context.MODE_PRIVATE);
			// Storing null removes the key, so the next read returns an empty list.
			pref.edit().putString("friend_online", null).apply();
		}
	}

	/**
	 * Same as cancelNotification with the fixed greeting id 2; the next two methods use 4 and 3.
	 */
	public static void cancelGreetingNotification(Context context, String senderUserId) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(senderUserId, 2);
	}

	public static void cancelFriendAcceptedNotification(Context context, String senderUserId) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(senderUserId, 4);
	}

	public static void cancelFriendRequestNotification(Context context, String senderUserId) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(senderUserId, 3);
	}

	/**
	 * A user already listed returns early, so neither the stored list nor the notification
	 * changes.
	 */
	private static void addOnlineNotification(Context context, String userId, String username) {
		List<OnlineUser> users = getCurrentlyDisplayedOnlineUsers(context);
		OnlineUser u = new OnlineUser(userId, username);
		for (OnlineUser user : users) {
			if (user.getUserId().equals(userId)) {
				// Prevent users from reappearing
				return;
			}
		}

		// Index 2 is the oldest because new users are inserted at index 0; with stored c, b, a,
		// adding d removes a and gives d, c, b.
		if (users.size() > 2) {
			// Keep 3 most recent users
			users.remove(users.get(2));
		}
		users.add(0, u);

		// The ids go into the tap intent as "user_ids", newest first.
		ArrayList<String> userIds = new ArrayList<>();
		for (int i = 0; i < users.size(); i++) {
			userIds.add(users.get(i).getUserId());
		}

		String message = "";
		String tag = "";
		for (OnlineUser user : users) {
			message += user.getUsername() + ", ";
			tag += user.getUserId() + ", ";
		}
		// Only the message loses its trailing ", "; the tag keeps it to match
		// cancelOnlineNotifications. For users A then B the message is "A, B" and the tag "idA,
		// idB, ".
		message = message.substring(0, message.length() - 2);

		// Saved before posting so a later cancel can rebuild this tag.
		saveOnlineUsers(context, users);
		showGroupedNotification(context, "\uD83C\uDF89 " + context.getString(R.string.friend_online, message), tag, userIds, 1);
	}

	/**
	 * notificationType doubles as the notification id, paired with the sender's id as tag.
	 */
	public static void cancelNotification(Context context, String senderUserId, int notificationType) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(senderUserId, notificationType);
	}

	/**
	 * Posts the single-user notice under tag userId and id notificationType, so a later notice
	 * with the same pair replaces it; dismissing it sends the delete broadcast built above.
	 */
	private static void showSplashNotification(Context context, String message, String userId, int notificationType) {

		Intent intent = new Intent(context, SplashActivity.class);
		intent.putExtra("user_id", userId);
		intent.putExtra("notification_type", notificationType);
		intent.putExtra("is_push_notification", true);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(intent);
		// The request code is the notification's own (tag and id), so each one keeps its own extras.
		PendingIntent pi = stackBuilder.getPendingIntent((userId + notificationType).hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(context.getResources().getString(R.string.app_name))
				.setContentText(message)
				.setSmallIcon(R.drawable.ic_push_noti)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setColor(App.getAppContext().getResources().getColor(R.color.pink))
				.setContentIntent(pi)
				.setDeleteIntent(buildDismissIntent(context, notificationType, userId))
				.setAutoCancel(true)
				.setVibrate(new long[]{50, 130});

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(userId, notificationType, builder.build());

	}



	/**
	 * The tap intent and builder are prepared on the calling thread; the avatar is fetched on an
	 * AsyncTask worker and the notice is posted from onPostExecute. No delete intent is set, so
	 * dismissing this notice sends no broadcast.
	 */
	public static void showAvatarNotification(final Context context, final String message, final String userId, final int notificationType) {
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		Intent intent = new Intent(context, SplashActivity.class);
		intent.putExtra("user_id", userId);
		intent.putExtra("notification_type", notificationType);
		intent.putExtra("is_push_notification", true);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(intent);
		final PendingIntent pi = stackBuilder.getPendingIntent((userId + notificationType).hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);

		AsyncTask<Bitmap, Integer, Bitmap> task = new AsyncTask<Bitmap, Integer, Bitmap>() {
			protected Bitmap downloadAvatar(Bitmap... params) {
				Bitmap bm = null;
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				try {
					// get blocks the worker until a 100 by 100 bitmap of the user's avatar from
					// the API server arrives; on failure the error is logged and null is returned.
					bm = Glide
								.with(context)
								.load(ServerConfig.apiUrl + "/1/user/" + userId + "/avatar.jpg")
								.asBitmap()
								.into(100, 100)
								.get();
				}
				catch (ExecutionException e) {
					Logger.error("FCM Notification, LitNotificationManager", e.getMessage());
				}
				catch (InterruptedException e) {
					Logger.error("FCM Notification, LitNotificationManager", e.getMessage());
				}
				return bm;
			}

			protected Bitmap doInBackground(Bitmap... params) {
				return downloadAvatar(params);
			}

			protected void postAvatarNotification(Bitmap img) {
				// With no bitmap nothing is posted.
				if (img != null) {
					builder.setContentTitle(context.getString(R.string.app_name))
							.setContentText(message)
							.setSmallIcon(R.drawable.ic_logo_white)
							.setColor(App.getAppContext().getResources().getColor(R.color.pink))
							.setLargeIcon(ImageUtils.prepareAvatar(img))
							.setContentIntent(pi)
							.setAutoCancel(true)
							.setDefaults(3);
					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(userId, notificationType, builder.build());
				}
			}

			@Override
			protected void onPostExecute(Bitmap img) {
				postAvatarNotification(img);
			}
		};

		task.execute();

	}

	/**
	 * userId here is the joined tag from addOnlineNotification; it names the notification, seeds
	 * the request code and fills the dismiss extras, while the individual ids travel as
	 * "user_ids".
	 */
	private static void showGroupedNotification(Context context, String message, String userId, ArrayList<String> userIds, int notificationType) {

		Intent intent = new Intent(context, SplashActivity.class);
		intent.putExtra("user_ids", userIds);
		intent.putExtra("notification_type", notificationType);
		intent.putExtra("is_push_notification", true);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(intent);
		PendingIntent pi = stackBuilder.getPendingIntent((userId + notificationType).hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(context.getResources().getString(R.string.app_name))
				.setContentText(message)
				.setSmallIcon(R.drawable.ic_push_noti)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setColor(App.getAppContext().getResources().getColor(R.color.pink))
				.setContentIntent(pi)
				.setDeleteIntent(buildDismissIntent(context, notificationType, userId))
				.setAutoCancel(true)
				.setVibrate(new long[]{50, 130});

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(userId, notificationType, builder.build());
	}


}
