/*
 * Receives push messages and keeps only those that carry a push_id and the expected
 * necessary_token marker. If the Unity game is in the foreground, the payload goes to it as JSON
 * through GCMManager. Otherwise a system notification is built. That path reads display options
 * into NotificationViewData, renders them into custom RemoteViews for the normal and, optionally,
 * the expanded layout, and posts the result with a PendingIntent that reopens MainActivity
 * carrying the same JSON.
 */
package com.valtavik.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.valtavik.activities.MainActivity;
import com.valtavik.main.R;
import com.valtavik.utils.HWUtils;
import com.valtavik.utils.Log;
import com.valtavik.utils.Utils;
import com.google.android.gms.gcm.GcmListenerService;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONObject;

public class CasionGcmListenerService extends GcmListenerService
{
	@Override
	public void onMessageReceived(final String _From, final Bundle _Data)
	{
		final Context context = getBaseContext();
		// Checks run in order: null or empty data, then a missing push_id, then a necessary_token
		// that must equal "i-am-retargeting" ignoring case. Calling equalsIgnoreCase on the
		// literal keeps a missing (null) token from throwing.
		if (_Data != null && !_Data.isEmpty())
		{
			if (!_Data.containsKey("push_id"))
				Log.d("_push_id is missing!");
			else if (!"i-am-retargeting".equalsIgnoreCase(_Data.getString("necessary_token")))
				Log.d("necessary_token is missing or necessary_token != i-am-retargeting. It's not our push, so skip it!");
			else
				createNotification(_Data, context);
		}
		else
		{
			Log.d("_Data is empty or null");
		}
	}

	/**
	 * This callback and the two upstream-message callbacks below only log.
	 */
	@Override
	public void onDeletedMessages()
	{
		Log.d("xxx Deleted messages on server");
	}

	@Override
	public void onMessageSent(String _MessageId)
	{
		Log.d("xxx Upstream message sent. Id = " + _MessageId);
	}

	@Override
	public void onSendError(String _MessageId, String _Error)
	{
		Log.d("xxx Upstream message send error. Id = " + _MessageId + ";error" + _Error);
	}

	private void createNotification(final Bundle _Body, final Context _Context)
	{
		// A foreground game gets the payload directly and no system notification is shown.
		if (UnityPlayer.currentActivity != null && HWUtils.isAppInForeground(_Context))
		{
			GCMManager.invokeNotification(jsonize(_Body));
		}
		else
		{
			// Nothing is posted unless GCMManager.createNotificationChannel returns true.
			if (!GCMManager.createNotificationChannel(_Context)) return;

			// push_id serves as both the notification ID and the PendingIntent request code, so a
			// repeated push_id replaces the earlier notification. The long-to-int cast keeps only
			// the low 32 bits (4294967297 becomes 1). A non-numeric push_id throws
			// NumberFormatException.
			final int notificationId = (int)Long.parseLong(_Body.getString("push_id", "0"));
			Intent notificationIntent = new Intent(_Context.getApplicationContext(), MainActivity.class);
			notificationIntent.putExtra(GCMManager.NOTIFICATION_EXTRA, jsonize(_Body));

			// FLAG_CANCEL_CURRENT drops an earlier PendingIntent with the same request code, so
			// the new extras are used.
			final PendingIntent contentIntent = PendingIntent.getActivity(_Context, notificationId, notificationIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			NotificationViewData defaultPushViewData = new NotificationViewData();
			// The app_name string is the fallback title passed to ParseData for the normal view.
			defaultPushViewData.Title = _Context.getString(_Context.getResources().getIdentifier("app_name", "string", _Context.getPackageName()));

			final NotificationViewData pushData = NotificationViewData.ParseData(_Context, _Body, false, defaultPushViewData);
			final RemoteViews contentView = createView(_Context, pushData, false);

			RemoteViews contentViewBig = null;
			if (Utils.getBoolean(_Body, "bigview_enabled", true))
			{
				// The big view is parsed with pushData as its defaults, where the normal view got
				// the app-name defaults.
				NotificationViewData bigPushData = NotificationViewData.ParseData(_Context, _Body, true, pushData);
				contentViewBig = createView(_Context, bigPushData, true);
			}

			int defaults = 0;
			if (Utils.getBoolean(_Body, "vibrate", true)) defaults |= NotificationCompat.DEFAULT_VIBRATE;
			// Sound is requested only when some default URI exists; getSoundUri tries
			// notification, then alarm, then ringtone.
			if (Utils.getBoolean(_Body, "sound", true) && getSoundUri() != null) defaults |= NotificationCompat.DEFAULT_SOUND;

			// smallIcon names a drawable resource, defaulting to notification_icon; getIdentifier
			// returns 0 when no such resource exists.
			int icon = _Context.getResources()
					.getIdentifier(Utils.getString(_Body, "smallIcon", "notification_icon"), "drawable",
							_Context.getPackageName());

			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(_Context, GCMManager.MAIN_NOTIFICATION_CHANNEL)
						.setContentIntent(contentIntent)
						.setContent(contentView)
						.setContentTitle(pushData.Title)
						.setContentText(pushData.Text)
						.setSmallIcon(icon)
						.setDefaults(defaults)
						.setAutoCancel(true);

			int priority = Utils.getInt(_Body, "priority", 0);
			// Values outside the PRIORITY_MIN..PRIORITY_MAX range are ignored and the default
			// priority stays.
			if (priority >= NotificationCompat.PRIORITY_MIN && priority <= NotificationCompat.PRIORITY_MAX) mBuilder.setPriority(priority);

			final String tickerText = Utils.getString(_Body, "tickerText", "");
			if (tickerText != null && !tickerText.isEmpty()) mBuilder.setTicker(tickerText, contentView);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				// Without a separate big view, the normal view is reused for the expanded layout
				// on API 16 and above.
				if (contentViewBig != null)
				{
					mBuilder.setCustomBigContentView(contentViewBig);
				}
				else
				{
					mBuilder.setCustomBigContentView(contentView);
				}
			}

			final NotificationManager mNotificationManager = (NotificationManager)_Context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(notificationId, mBuilder.build());
		}
	}

	/**
	 * A hidden title or text is made INVISIBLE rather than GONE, so it keeps its space in the
	 * layout. Sizes, icon width and padding are applied only when non-negative; negative values
	 * leave the layout's own setting.
	 */
	private RemoteViews createView(final Context _Context, final NotificationViewData _Data, boolean _BigView)
	{
		Log.d("xxx " + String.format("notification identifier %scustom_notification_view", _BigView ? "big" : ""));

		RemoteViews views = new RemoteViews(_Context.getPackageName(), _BigView ? R.layout.big_custom_notification_view : R.layout.custom_notification_view);
		if (!_Data.TitleHide)
		{
			views.setTextViewText(R.id.notification_title, _Data.Title);
			views.setTextColor(R.id.notification_title, _Data.TitleColor);
			if (_Data.TitleSize >= 0) views.setFloat(R.id.notification_title, "setTextSize", _Data.TitleSize);
		}
		else
		{
			views.setViewVisibility(R.id.notification_title, View.INVISIBLE);
		}

		if (!_Data.TextHide)
		{
			views.setTextViewText(R.id.notification_text, _Data.Text);
			views.setTextColor(R.id.notification_text, _Data.TextColor);
			// TextMaxLines of 1 forces a single line, above 1 sets a line cap, and 0 or less just
			// turns single-line off.
			views.setBoolean(R.id.notification_text, "setSingleLine", _Data.TextMaxLines == 1);
			if (_Data.TextMaxLines > 1) views.setInt(R.id.notification_text, "setMaxLines", _Data.TextMaxLines);
			if (_Data.TextSize >= 0) views.setFloat(R.id.notification_text, "setTextSize", _Data.TextSize);
		}
		else
		{
			views.setViewVisibility(R.id.notification_text, View.INVISIBLE);
		}

		views.setImageViewBitmap(R.id.notification_icon, _Data.Icon);
		if (_Data.IconMaxWidth >= 0)
		{
			// Icon width and padding are in dp, so 48 dp at density 2.0 gives 96 px.
			final int maxWidth = (int)dpToPx(_Context, _Data.IconMaxWidth);
			views.setInt(R.id.notification_icon, "setMaxWidth", maxWidth);
		}

		if (_Data.IconPadding >= 0)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				final int padding = (int)dpToPx(_Context, _Data.IconPadding);
				views.setViewPadding(R.id.notification_icon, padding, padding, padding, padding);
			}
		}

		// All three background slots start hidden so at most one shows. The position defaults to
		// right unless BackgroundPos is "center" or "left", ignoring case.
		views.setViewVisibility(R.id.notification_background_left, View.INVISIBLE);
		views.setViewVisibility(R.id.notification_background_center, View.INVISIBLE);
		views.setViewVisibility(R.id.notification_background_right, View.INVISIBLE);

		if (_Data.Background != null)
		{
			int backID = R.id.notification_background_right;
			if (_Data.BackgroundPos != null)
			{
				if (_Data.BackgroundPos.equalsIgnoreCase("center"))
				{
					backID = R.id.notification_background_center;
				}
				else if (_Data.BackgroundPos.equalsIgnoreCase("left"))
				{
					backID = R.id.notification_background_left;
				}
			}

			views.setViewVisibility(backID, View.VISIBLE);
			views.setImageViewBitmap(backID, _Data.Background);
		}

		views.setInt(R.id.notification_layout, "setBackgroundColor", _Data.LayoutColor);

		return views;
	}

	private Uri getSoundUri()
	{
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if (soundUri == null)
		{
			soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		}

		if (soundUri == null)
		{
			soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		}

		return soundUri;
	}

	/**
	 * Copies every bundle entry into a map and serializes it; on any exception the result stays
	 * "{}", so callers always get a JSON object string.
	 */
	private String jsonize(final Bundle bundle) {
		String data = "{}";
		try
		{
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			for (String key : bundle.keySet()) {
				dataMap.put(key, bundle.get(key));
			}

			JSONObject json = new JSONObject(dataMap);
			data = json.toString();
		} catch (Exception e)
		{
			Log.e("Error creating JSON" + e.getMessage());
		}

		return data;
	}

	private static float dpToPx(final Context context, final float dp)
	{
		return context.getResources().getDisplayMetrics().density * dp;
	}
}
