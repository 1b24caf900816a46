/*
 * Builds and posts Android notifications from a push Bundle, optionally using a zip of images and
 * a json.txt that are downloaded into an inbox folder. The constructor reads "alert", "appData"
 * and the app icon. downloadAndShow then either loads an existing activity folder or starts a
 * ZipDownloadTask thread whose onExtracted override calls loadNotification. loadNotification reads
 * the "Unit" object, sets layoutType, and hands off to postNotification, notifyFromJson or a
 * GifNotification. Those three build RemoteViews through addActionButtons and applyViews. Instance
 * fields (layoutType, activityDirPath, bigImage, unitData, buttonCount) are written by earlier
 * steps and read by later ones, so the call order matters.
 */
package com.quadavan.push.internal;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.quadavan.AuthManager;
import com.quadavan.R;
import com.quadavan.activity.inappmessage.util.AppIconLoader;
import com.quadavan.core.log.LogHook;
import com.quadavan.core.network.FileDownloader;
import com.quadavan.core.util.JsonUtils;
import com.quadavan.core.util.StreamUtils;
import com.quadavan.core.util.ZipUtils;
import com.quadavan.inbox.InboxManager;
import com.quadavan.push.BKPushRedirectionActivity;
import com.quadavan.push.PushNotifier;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.UiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationHandler {
    /**
     * Layout names compared with the "layoutType" string from json.txt; loadNotification and
     * postNotification use case-sensitive equals, while parts of applyViews use equalsIgnoreCase.
     */
    private final String bigImageLayout = "big-image";
    private final String carouselLayout = "carousel";
    private final String bannerLayout = "banner";
	private final String animatedMsgLayout = "animated-msg";
	private final String simplePushLayout = "simple-push";
	private final String iconLayout = "icon";
	private final String inlineImageLayout = "inline-image";

	/**
	 * Body text for the builder's content text; stays "" when the payload has no "alert".
	 */
	private String alertText = "";
	private final Bundle pushData;
	/**
	 * Static and shared by every handler: each new instance replaces it, and the static applyColor
	 * reads it.
	 */
	public static Context appContext;
	/**
	 * defaultIcon stays null if icon loading throws; bigImage is set by postNotification,
	 * loadNotification, setMainImage and addCarouselImages, and applyViews reads it for the
	 * heads-up icon.
	 */
	private Bitmap defaultIcon, bigImage;
	/**
	 * activityDirPath is set only by downloadAndShow for a non-empty act_id; loadNotification and
	 * the image helpers resolve file names against it. layoutType stays "" until json.txt is read
	 * or postNotification forces simple-push.
	 */
	private String activityDirPath = "", appData = "{}", layoutType = "";
	public NotificationManagerCompat notificationManager = null;
	/**
	 * The "Unit" object saved by loadNotification just before postNotification for icon and
	 * inline-image layouts, so addActionButtons can read its "actionButtons".
	 */
	private JSONObject unitData;
	/**
	 * Written by addActionButtons; applyViews (line limits), setMainImage and addCarouselImages
	 * (bitmap scaling) read it, so buttons must be added before those calls.
	 */
	private int buttonCount = 0;

	public PushNotificationHandler(Context context, Bundle bundle) {
		pushData = bundle;
		appContext = context;
		PackageManager packageManager = appContext.getPackageManager();
		try {
            // From API 26 the icon comes from AppIconLoader; below that the ApplicationInfo icon
            // resource is decoded directly. Any exception leaves defaultIcon null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                defaultIcon = AppIconLoader.loadIcon(packageManager, context.getPackageName());
            } else {
                defaultIcon = BitmapFactory.decodeResource(appContext.getResources(), packageManager.getApplicationInfo(context.getPackageName(), 0).icon);
            }
		} catch (Exception ignored) {
		}

		// With a null bundle, alertText stays "" and appData stays "{}".
		if (pushData != null) {
			if (pushData.containsKey("alert"))
				alertText = pushData.getString("alert");
			if (pushData.containsKey("appData"))
				appData = pushData.getString("appData");
		}
	}

	/**
	 * Set the click intent for the notification
	 *
	 * @param remoteViews : remoteViews for the notification with a big image
	 */
	private void bindImageClick(int notificationId, RemoteViews remoteViews, String act_id) {
		// The request code comes from NotificationUtils.timestampId(). PendingIntents with equal
		// intents and an equal request code are shared, and FLAG_UPDATE_CURRENT replaces their
		// extras.
		Intent intent = createIntent(act_id, notificationId, appContext, pushData);
		PendingIntent tapIntent = PendingIntent.getActivity(appContext, NotificationUtils.timestampId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The image and the whole layout open the same tap intent.
		remoteViews.setOnClickPendingIntent(R.id.push_image, tapIntent);
		remoteViews.setOnClickPendingIntent(R.id.main_push_layout, tapIntent);
	}

	/**
	 *
	 * Downloads the zip and show the notification
	 *
	 * @param act_id: download dir in the inbox folder
	 * @param url: url of the zip
	 */
	public void downloadAndShow(String act_id, String url) {
			// Both arguments must be non-null. An empty act_id names no folder, so it gets the
			// plain notification; an empty url alone still takes the download path.
			if (act_id.isEmpty()) {
				// A null act_id and a null image give the simple-push layout in postNotification.
				postNotification(pushData, appContext, null, null);
			} else {
				// Every activity folder and zip sits under <inbox>/bkEnhancedPush. The mkdirs
				// result is only logged.
				String parentDir = InboxManager.getInboxBaseDir(appContext) + File.separator + "bkEnhancedPush";
				File fileDir = new File(parentDir);
				if (!fileDir.exists()) {
					boolean status = fileDir.mkdirs();
					LogHook.debug("file directory status:::" + status);
				}
				// Example: act_id "42" gives <inbox>/bkEnhancedPush/42 and the zip
				// <inbox>/bkEnhancedPush/42.zip.
				activityDirPath = parentDir + File.separator + act_id;
				LogHook.debug("activityDirpath:" + activityDirPath);
				String zipFile = activityDirPath + ".zip";
				// Canonical paths catch names such as "../x" that would resolve outside
				// bkEnhancedPush; such a push falls back to the plain notification.
				if (!isWithinDir(parentDir, new File(activityDirPath)) || !isWithinDir(parentDir, new File(zipFile))) {
					LogHook.debug("activity dir outside of push folder:" + act_id);
					postNotification(pushData, appContext, null, null);
					return;
				}
				File file = new File(activityDirPath);
				// An existing folder is reused without downloading; loadNotification reads
				// json.txt from it.
				if (file.exists() && file.isDirectory()) {
					loadNotification(act_id);
				} else {
					// The zip is extracted into parentDir, not into the activity folder.
					// loadNotification looks for parentDir/act_id/json.txt, so the archive entries
					// are expected under a folder named act_id.
					ZipDownloadTask zipDownloadTask = new ActivityZipDownloadTask(this, url, zipFile, parentDir, act_id, "json.txt", act_id);
					// Download, extraction and loadNotification all run on this new thread, named
					// after act_id, and not on the caller's thread.
					Thread downloadThread = new Thread(zipDownloadTask, act_id);
					downloadThread.start();
				}
			}
	}

	/**
	 *
	 * @param view: shows the buttons rows based on the count
	 * @param buttonCount: no of buttons
	 */
	private void showButtonRows(RemoteViews view, int buttonCount) {
		// The block is made visible first, and case 0 then hides it again. A count above 4 matches
		// no case and leaves the rows as the layout had them.
		view.setViewVisibility(R.id.main_buttons_layout,
				View.VISIBLE);
		switch (buttonCount) {
		case 0:
			view.setViewVisibility(R.id.main_buttons_layout,
					View.GONE);
			break;
		case 1:
			view.setViewVisibility(R.id.button1_layout,
					View.VISIBLE);
			view.setViewVisibility(R.id.button2_layout,
					View.GONE);
			view.setViewVisibility(R.id.second_row_button_layout,
					View.GONE);
			break;
		case 2:
			view.setViewVisibility(R.id.button1_layout,
					View.VISIBLE);
			view.setViewVisibility(R.id.button2_layout,
					View.VISIBLE);
			view.setViewVisibility(R.id.second_row_button_layout,
					View.GONE);
			break;
		case 3:
			view.setViewVisibility(R.id.button1_layout,
					View.VISIBLE);
			view.setViewVisibility(R.id.button2_layout,
					View.VISIBLE);
			view.setViewVisibility(R.id.second_row_button_layout,
					View.VISIBLE);
			view.setViewVisibility(R.id.button3_layout,
					View.VISIBLE);
			view.setViewVisibility(R.id.button4_layout,
					View.GONE);
			break;
		case 4:
			view.setViewVisibility(R.id.button1_layout,
					View.VISIBLE);
			view.setViewVisibility(R.id.button2_layout,
					View.VISIBLE);
			view.setViewVisibility(R.id.second_row_button_layout,
					View.VISIBLE);
			view.setViewVisibility(R.id.button3_layout,
					View.VISIBLE);
			view.setViewVisibility(R.id.button4_layout,
					View.VISIBLE);
			break;
		}
	}

	/**
	 * Downloads a zip file and extracts it into the given directory
	 */
	abstract class ZipDownloadTask extends FileDownloader implements FileDownloader.OnDownloadListener {
		/**
		 * downloadDirPath is the extraction root; act_id names the subfolder that onCompleted
		 * deletes when unzipping fails.
		 */
		private final String downloadDirPath;
		private final String zipFileName;
		private final String act_id;

		/**
		 * As an inner class, each task needs an enclosing PushNotificationHandler, which
		 * ActivityZipDownloadTask supplies through handler.super(...).
		 */
		public ZipDownloadTask(String url, String localZipFile, String downloadDirPath, String act_id, String zipFileName) {
			super(url, localZipFile);
			this.downloadDirPath = downloadDirPath;
			this.zipFileName = zipFileName;
			this.act_id = act_id;
			// Registering itself routes FileDownloader's callbacks to onCompleted, onError and the
			// logging hooks below.
			setOnDownloadListener(this);
		}

		@Override
		public void onStarted(String url, boolean isPart) {
			LogHook.debug("onDownloadStarted");
		}
		/**
		 * onFailed runs on a download error or an unzip IOException; onExtracted runs only after
		 * the unzip and the zip deletion.
		 */
		abstract public void onFailed();
		abstract public void onExtracted();

		@Override
		public void onCompleted(String url, String localZipFile) {
			LogHook.debug("onDownloadCompleted");
			// The zip is deleted only after a successful unzip. On IOException the partly extracted
			// folder is removed, so a later push downloads again, and onFailed runs.
			try {
				ZipInputStream zipIs = new ZipInputStream(new FileInputStream(localZipFile));
				ZipUtils.unzip(zipIs, downloadDirPath);
				File file = new File(localZipFile);
				file.delete();
				onExtracted();
			} catch (IOException e) {
				e.printStackTrace();
				InboxManager.deleteRecursively(new File(downloadDirPath, act_id));
				onFailed();
			}
			LogHook.debug("ZipDownloaderTask completed");
		}

		@Override
		public void onDownloadProgress(String url, int length, int contentLength) {
			LogHook.debug("onDownloadProgress: downloaded=" + length + " contentLen=" + contentLength);
		}

		@Override
		public void onError(Exception e) {
			// A download error leaves nothing to delete here; it only logs and reports failure.
			LogHook.debug("onDownload onError =" + e.getLocalizedMessage());
			onFailed();
		}
	}

	/**
	 *
	 * @param bundle :push data
	 * @param context: application context
	 * @param image : bitmap image
	 * @param act_id: activity directory name
	 */
	public void postNotification(Bundle bundle, Context context, Bitmap image, String act_id) {
		// Extract Content information
		Context appCtx = context.getApplicationContext();
		LogHook.debug("entered notify");
		// Stored in the field, so later notify calls on this instance reuse the manager created
		// here.
		notificationManager = NotificationManagerCompat.from(appCtx);
		int notif_Id = NotificationUtils.generateId();
		// createIntent reads layoutType now, before the image==null branch below can set it to
		// simple-push, so the tap intent carries the earlier value.
		Intent intent = createIntent(act_id, notif_Id, appCtx, bundle);
		PendingIntent tapIntent = PendingIntent.getActivity(appCtx, NotificationUtils.timestampId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		String soundName = bundle.getString("sound");
		// A null "sound" gives a null URI; a name with no raw resource gives the default
		// notification sound.
		Uri soundURI = getSoundUri(soundName, appCtx);
		String content_title = NotificationUtils.getTitle(bundle);
		Pair<String, CharSequence> channel = NotificationHelper.getDefaultChannel();
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appCtx, channel.first).setAutoCancel(true)
				.setContentIntent(tapIntent).setContentTitle(NotificationHelper.formatPlainText(content_title))
				.setContentText(NotificationHelper.formatPlainText(alertText)).setSound(soundURI)
				.setDeleteIntent(NotificationUtils.createDeleteIntent("", notif_Id, appCtx)).setGroup(appendSubText(content_title, bundle))
				.setOngoing(false);

		// "badge" sets the count when it holds a decimal integer string; any other value is
		// logged and the notification goes without a count.
		if (bundle.containsKey("badge")) {
			String strCount = bundle.getString("badge");
			try {
				int badgeCount = Integer.parseInt(strCount);
				mBuilder.setNumber(badgeCount);
			} catch (NumberFormatException e) {
				BKUtilLogger.showExceptionLog(e);
			}
		}

		RemoteViews contentView = new RemoteViews(appCtx.getPackageName(), R.layout.collapsed_push_layout);
		RemoteViews expandedView = null;

		// Only the expanded view depends on layoutType: inline-image and icon have their own
		// layouts, and any other value uses the simple layout.
		if (layoutType.equals(inlineImageLayout)) {
			expandedView = new RemoteViews(appCtx.getPackageName(), R.layout.inline_push_layout);
		} else if (layoutType.equals(iconLayout)) {
			expandedView = new RemoteViews(appCtx.getPackageName(), R.layout.icon_push_layout);
		} else {
			expandedView = new RemoteViews(appCtx.getPackageName(), R.layout.simple_push_layout);
		}

		// A given image is also kept as bigImage, so applyViews puts it on the heads-up view.
		if (image != null) {
			bigImage = image;

			contentView.setImageViewBitmap(R.id.app_icon_image, image);
			expandedView.setImageViewBitmap(R.id.app_icon_image, image);
		}
		// Without an image the layout becomes simple-push, the default icon is shown, and buttons
		// can come only from the "cta" payload key because unitObject is null and act_id is "".
		if (image == null) {
			layoutType = simplePushLayout;
			expandedView.setImageViewBitmap(R.id.app_icon_image, defaultIcon);
			addActionButtons(null, notif_Id, mBuilder.build(), expandedView, "");
		} else {
			addActionButtons(unitData, notif_Id, mBuilder.build(), expandedView, act_id);
		}
		// applyViews adds the text, colors, channel, small icon and custom views to mBuilder, so
		// the build for notify must come after it.
		applyViews(bundle, mBuilder, contentView, expandedView, defaultIcon, tapIntent);
		notificationManager.notify(notif_Id, mBuilder.build());
		LogHook.debug("prepare simple Notification notify " + notif_Id + appCtx.getPackageName());
		// Each call to this method ends in trackNotification, including the icon, inline-image and
		// simple-push paths of loadNotification.
		trackNotification(bundle);
	}

	/**
	 *
	 * @param act_id:unique Id to for each notification
	 */
	final void loadNotification(String act_id) {
		String jsonText;
		// json.txt is read from activityDirPath, so downloadAndShow must have set that field
		// first.
		String jsonFile = activityDirPath + File.separator + "json.txt";
		File file = new File(jsonFile);
		JSONObject unitJson = null;
		LogHook.debug("notification data:::" + activityDirPath + ":" + jsonFile + ":" + file.exists());
		String imageName = "";
		// A missing file leaves unitJson null and layoutType at its earlier value, which is "" on
		// a fresh handler.
		if (file.exists()) {
			try {
				jsonText = StreamUtils.readString(new FileInputStream(file));
				JSONObject notifJson = JsonUtils.parse(jsonText);
				if (notifJson != null) {
					LogHook.debug("notification data:::" + notifJson);
					unitJson = notifJson.getJSONObject("Unit");
					if (unitJson != null) {
						LogHook.debug("notification unit data:::" + unitJson);
						// If "imageName" is missing, the JSONException comes after layoutType has
						// already been set, so imageName stays "".
						layoutType = unitJson.getString("layoutType");
						imageName = unitJson.getString("imageName");
					}
				}
			} catch (FileNotFoundException | JSONException e) {
				LogHook.error("Exception::", e);
			}
		}
		// These two layouts post only when the image is inside the folder, exists and decodes.
		// Otherwise nothing is posted for them, and the later branches match neither value.
		if (layoutType.equals(iconLayout) || layoutType.equals(inlineImageLayout)) {
			String imageFile = activityDirPath + File.separator + imageName;
			File imageFileObj = new File(imageFile);
			if (isWithinDir(activityDirPath, imageFileObj) && imageFileObj.exists()) {
				Bitmap smallIcon = BitmapFactory.decodeFile(imageFileObj.getAbsolutePath());
				if (smallIcon != null) {
					// unitData must be set before postNotification, which passes it to
					// addActionButtons.
					unitData = unitJson;
					postNotification(pushData, appContext, smallIcon, act_id);
				}
			}
		}
		RemoteViews remoteView = null;
		// Plain push with act_id ""; the return skips the tracking at the end because
		// postNotification already tracks.
		if (layoutType.equals(simplePushLayout)) {
			postNotification(pushData, appContext, null, "");
			return;
		} else if (layoutType.equals(bigImageLayout) || layoutType.equals(bannerLayout)) {
			remoteView = new RemoteViews(appContext.getPackageName(), R.layout.big_image_all_buttons);
		} else if (layoutType.equals(bannerLayout)) {
			remoteView = new RemoteViews(appContext.getPackageName(), R.layout.push_banner_layout);
		} else if (layoutType.equals(carouselLayout)) {
			remoteView = new RemoteViews(appContext.getPackageName(), R.layout.push_carousel_layout);
		}
		// The image is decoded into bigImage first because notifyFromJson's setMainImage reads
		// that field. A missing file leaves bigImage unchanged.
		if (layoutType.equals(bannerLayout) || layoutType.equals(bigImageLayout)) {
			try {
				String imageFile = activityDirPath + File.separator + imageName;
				File imageFileObj = new File(imageFile);
				if (isWithinDir(activityDirPath, imageFileObj) && imageFileObj.exists()) {
					bigImage = NotificationHelper.decodeBitmapFile(imageFileObj.getAbsolutePath());
				}
			} catch (Exception exp) {
				BKUtilLogger.showExceptionLog(exp);
			}
			notifyFromJson(unitJson, remoteView, layoutType, act_id);
		} else if (layoutType.equals(carouselLayout)) {
			notifyFromJson(unitJson, remoteView, layoutType, act_id);
		} else if (layoutType.equals(animatedMsgLayout)) {
			// The animated layout uses a GifNotification subclass. Its buildNotification builds
			// the notification per id, and startAnimation is given the image path and the icon
			// view to animate.
			notificationManager = NotificationManagerCompat.from(appContext);
			LogHook.debug("remote views animated");
			String imageFile = activityDirPath + File.separator + imageName;
			// unitJson is reassigned above, so a final copy is needed for the anonymous class to
			// capture it.
			final JSONObject unitObject = unitJson;

			GifNotification target = new GifNotification(notificationManager) {

				@Override
				protected RemoteViews createRemoteViews() {
					RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.inline_push_layout);
					return views;
				}

				@Override
				protected Notification buildNotification(RemoteViews views, int notificationId) {
					String soundName = pushData.getString("sound");
					String bundle = pushData.getString("bk");
					// This intent is built here rather than in createIntent. It has a fixed
					// "animated-msg" layoutType, both "notificationId" and "notifId", and no
					// "actIdDirName" or copied payload extras.
					Intent intent=new Intent(appContext, BKPushRedirectionActivity.class);
					intent.putExtra("appData", appData);
					intent.putExtra("action","");
					intent.putExtra("bundle", bundle);
					intent.putExtra("layoutType", "animated-msg");
					intent.putExtra("notificationId", notificationId);
					intent.putExtra("notifId", notificationId);
					intent.putExtra("bkMetadata", pushData.getString("bk_mdata"));
					PendingIntent tapIntent = PendingIntent.getActivity(appContext, NotificationUtils.timestampId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					views.setOnClickPendingIntent(R.id.base_layout, tapIntent);
					String content_title = NotificationUtils.getTitle(pushData);
					// This builder is created without a channel id and uses high priority; a
					// channel is set later by NotificationHelper.setupChannel inside applyViews.
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext);
					mBuilder.setAutoCancel(true).setContentIntent(tapIntent).setContentTitle(content_title)
							.setContentText(alertText).setSubText(NotificationUtils.getShortText(pushData))
							.setWhen(0).setSound(getSoundUri(soundName, appContext))
							.setGroup(appendSubText(content_title, pushData)).setDeleteIntent(NotificationUtils.createGifDeleteIntent("gifDelete", notificationId, appContext));

					mBuilder.setPriority(Notification.PRIORITY_HIGH);
					RemoteViews contentView = new RemoteViews(appContext.getPackageName(), R.layout.collapsed_push_layout);
					// Buttons go into the same views that startAnimation updates, and the delete
					// intent comes from createGifDeleteIntent rather than createDeleteIntent.
					addActionButtons(unitObject, notificationId, mBuilder.build(), views, act_id);
					applyViews(pushData, mBuilder, contentView, views, defaultIcon, tapIntent);
					return mBuilder.build();
				}
			};
			// The animation starts only for a path inside the activity folder;
			// FileNotFoundException is only printed.
			if (isWithinDir(activityDirPath, new File(imageFile))) {
				try {
					target.startAnimation(imageFile, R.id.app_icon_image);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				LogHook.debug("animated image outside of activity dir:" + imageName);
			}
		}

		// Covers big-image, banner, carousel and animated-msg. An empty or unknown layoutType
		// posts nothing here but is still tracked.
		if (!layoutType.equals(iconLayout) && !layoutType.equals(inlineImageLayout)) {
			trackNotification(pushData);
		}
	}

	/**
	 * Example: title "Sale" and sTxt "Today" give "Sale . Today".
	 */
	private String appendSubText(String subText, Bundle message) {
		if (hasNonNullValue(message, "sTxt")) {
			subText = String.format("%1$s . %2$s", subText, message.getString("sTxt"));
		}
		return subText;
	}

	/**
	 * Returns false for a missing key, an empty value or the text "null" in any case; any
	 * exception also counts as false.
	 */
	private boolean hasNonNullValue(Bundle message, String key) {
		boolean hasValue = false;
		try {
			hasValue = message.containsKey(key) && !TextUtils.isEmpty(message.getString(key))
					&& !message.getString(key).toLowerCase().equals("null");
		} catch (Exception e) {
		}
		return hasValue;
	}

	/**
	 *
	 * @param bundle : push payload data
	 * @param mBuilder : notification builder object
	 * @param contentView : remote view
	 * @param expandedView : expanded view
	 * @param defaultIcon: default icon bitmap
	 * @param tapIntent: intent to be handled during notification click
	 */
	private void applyViews(Bundle bundle, NotificationCompat.Builder mBuilder, RemoteViews contentView, RemoteViews expandedView, Bitmap defaultIcon, PendingIntent tapIntent) {
		// Fills three views: the collapsed contentView, the expanded view and a fresh heads-up
		// view, all with the same title, message, tap intent and colors.
		String title = NotificationUtils.getTitle(bundle);
		String message = NotificationUtils.getMessage(bundle);
		boolean hasExpandedMessage = NotificationUtils.hasExpandedMessage(bundle);
		setTextViewValue(contentView, R.id.push_title_text_border, title, hasExpandedMessage);
		setTextViewValue(contentView, R.id.push_msg_text_border, message, hasExpandedMessage);
		setTextColorFromExtra(contentView, R.id.push_title_text_border, "tColor");
		setTextColorFromExtra(contentView, R.id.push_msg_text_border, "mColor");
		contentView.setOnClickPendingIntent(R.id.base_layout, tapIntent);
		setBackgroundFromExtra(contentView, R.id.base_layout);

		setTextViewValue(expandedView, R.id.push_title_text_border, title, hasExpandedMessage);
		setTextViewValue(expandedView, R.id.push_msg_text_border, message, hasExpandedMessage);
		expandedView.setOnClickPendingIntent(R.id.base_layout, tapIntent);

		setTextColorFromExtra(expandedView, R.id.push_title_text_border, "tColor");
		setTextColorFromExtra(expandedView, R.id.push_msg_text_border, "mColor");

		// For carousel, the background goes on the inner carousel_data_layout instead of
		// base_layout.
		int id = !layoutType.equals(carouselLayout) ? R.id.base_layout : R.id.carousel_data_layout;
		setBackgroundFromExtra(expandedView, id);

		// The title is hidden when empty, or when styled text formats to fewer than 2 characters.
		if (TextUtils.isEmpty(title) || (hasExpandedMessage && NotificationHelper.formatStyledText(title).length() < 2)) {
			contentView.setViewVisibility(R.id.push_title_text_border, View.GONE);
			expandedView.setViewVisibility(R.id.push_title_text_border, View.GONE);
		}

		try {
			// The limits depend on layoutType and on the buttonCount left by addActionButtons; a
			// limit of 0 keeps the layout's own max lines.
			Pair<Integer, Integer> lines = NotificationUtils.resolveLineLimits(layoutType, buttonCount);
			int titleLines = lines.first;
			int msgLines = lines.second;

			if (titleLines != 0) {
                expandedView.setInt(R.id.push_title_text_border, "setMaxLines", titleLines);
			}
			if (msgLines != 0) {
                expandedView.setInt(R.id.push_msg_text_border, "setMaxLines", msgLines);
			}
		} catch (Exception e) {
			BKUtilLogger.showExceptionLog(e);
		}
        // The collapsed and heads-up views are limited to one line each.
        contentView.setInt(R.id.push_title_text_border, "setMaxLines", 1);
        contentView.setInt(R.id.push_msg_text_border, "setMaxLines", 1);
		RemoteViews headsUpView = new RemoteViews(appContext.getPackageName(), R.layout.collapsed_push_layout);
		setTextViewValue(headsUpView, R.id.push_title_text_border, title, hasExpandedMessage);
		setTextViewValue(headsUpView, R.id.push_msg_text_border, message, hasExpandedMessage);
		headsUpView.setOnClickPendingIntent(R.id.base_layout, tapIntent);
		headsUpView.setInt(R.id.push_title_text_border, "setMaxLines", 1);
		headsUpView.setInt(R.id.push_msg_text_border, "setMaxLines", 1);
		// The heads-up icon prefers bigImage, which may be left over from an earlier step, and
		// falls back to the app icon.
		if (bigImage != null) {
			headsUpView.setImageViewBitmap(R.id.app_icon_image, bigImage);
		} else {
			headsUpView.setImageViewBitmap(R.id.app_icon_image, defaultIcon);
		}
		headsUpView.setViewVisibility(R.id.text_content_border, View.VISIBLE);
		setTextColorFromExtra(headsUpView, R.id.push_title_text_border, "tColor");
		setTextColorFromExtra(headsUpView, R.id.push_msg_text_border, "mColor");
        setBackgroundFromExtra(headsUpView, R.id.base_layout);

		mBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
		applyColor(bundle, mBuilder);
		applySmallIcon(bundle, appContext, mBuilder);
		NotificationHelper.setupChannel(appContext, mBuilder);

		// Simple-push shows the icon in both views. Image layouts show bigImage (or the app icon)
		// only when collapsed and hide the expanded icon, since the expanded view already shows
		// the large image.
		if (layoutType.equalsIgnoreCase(simplePushLayout)) {
			contentView.setImageViewBitmap(R.id.app_icon_image, defaultIcon);
			expandedView.setViewVisibility(R.id.app_icon_image, View.VISIBLE);
		} else if ((layoutType.equalsIgnoreCase(bigImageLayout)) || layoutType.equalsIgnoreCase(carouselLayout) || layoutType.equalsIgnoreCase(bannerLayout)) {
			if (bigImage != null) {
				contentView.setImageViewBitmap(R.id.app_icon_image, bigImage);
			} else {
				contentView.setImageViewBitmap(R.id.app_icon_image, defaultIcon);
			}
			expandedView.setViewVisibility(R.id.app_icon_image, View.GONE);
			contentView.setViewVisibility(R.id.app_icon_image, View.VISIBLE);
		}
		String shortText = NotificationUtils.getShortText(pushData);
		if (!TextUtils.isEmpty(shortText)) {
			mBuilder.setSubText(shortText);
		}
		// DecoratedCustomViewStyle lets the system draw its standard frame around the custom
		// views.
		mBuilder.setCustomContentView(contentView);
		mBuilder.setCustomBigContentView(expandedView);
		mBuilder.setCustomHeadsUpContentView(headsUpView);
		mBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
	}

	/**
	 * Title and message colors come from "tColor" and "mColor" only when "etitle" or "emsg" is
	 * absent or empty; any other view id always takes the color. A bad color string is logged and
	 * ignored.
	 */
	private void setTextColorFromExtra(RemoteViews view, int id, String key) {
		boolean setFromExtra = false;
		if ((id == R.id.push_title_text_border)) {
			if (!pushData.containsKey("etitle") || pushData.getString("etitle").isEmpty()) {
				setFromExtra = true;
			}
		} else if (id == R.id.push_msg_text_border) {
			if (!pushData.containsKey("emsg") || pushData.getString("emsg").isEmpty()) {
				setFromExtra = true;
			}
		} else {
			setFromExtra = true;
		}
		if (setFromExtra) {
			if (hasNonNullValue(pushData, key)) {
				try {
					String colorStr = pushData.getString(key);
					int color = Color.parseColor(colorStr);
					view.setInt(id, "setTextColor", color);
				} catch (Exception e) {
					BKUtilLogger.showExceptionLog(e);
				}
			}
		}
	}

	/**
	 * A valid "bgColor" also pads push_text_layout by 10 and 2 px; an invalid one changes nothing.
	 */
	private void setBackgroundFromExtra(RemoteViews view, int id) {
		if (hasNonNullValue(pushData, "bgColor")) {
			try {
				String bckgColorStr = pushData.getString("bgColor");
				int bckgColor = Color.parseColor(bckgColorStr);
				view.setInt(id, "setBackgroundColor", bckgColor);
				view.setViewPadding(R.id.push_text_layout, 10, 2, 10, 2);
			} catch (Exception e) {
				BKUtilLogger.showExceptionLog(e);
			}
		}
	}

	private void setTextViewValue(RemoteViews remoteViews, int id, String text, boolean hasExpandedMessage) {
		try {
			// Styled formatting is used when hasExpandedMessage is true. Any failure leaves the text unset.
			if (hasExpandedMessage) {
				remoteViews.setTextViewText(id, NotificationHelper.formatStyledText(text));
			} else {
				remoteViews.setTextViewText(id, text);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 *
	 * @param bundle: push payload data
	 */
	private void trackNotification(Bundle bundle) {
		// Payloads without "isLocal" trigger a message sync whose failures are ignored. Then this
		// payload leaves the pool and the next pooled notification is shown.
		if (!bundle.containsKey("isLocal")) {
			try {
				AuthManager authManager = new AuthManager(appContext);
				authManager.syncPushMessages(appContext, true);
			} catch (Exception ignored) {
			}
		}
		PushNotifier.removePooledNotification(bundle);
		PushNotifier.showPooledNotification(appContext);
	}

	/**
	 *
	 * @param bundle : push payload data
	 * @param mBuilder : notification object
	 */
	private static void applyColor(Bundle bundle, NotificationCompat.Builder mBuilder) {
		// Integer.MIN_VALUE means no color was chosen, so the builder keeps its default.
		int color = PushNotifier.handler.getSmallIconColor(bundle, appContext);
		if (color != Integer.MIN_VALUE) {
			mBuilder.setColor(color);
		}
	}

	/**
	 *
	 * @param bundle :push data payload
	 * @param appContext : app Context
	 * @param mBuilder  : notification object
	 */
	private static void applySmallIcon(Bundle bundle, Context appContext, NotificationCompat.Builder mBuilder) {
		try {
			// Integer.MIN_VALUE falls back to the app icon resource; an exception leaves the small
			// icon unset.
			int resourceId = PushNotifier.handler.getSmallIcon(bundle, appContext);
			if (resourceId == Integer.MIN_VALUE) {
				mBuilder.setSmallIcon(NotificationUtils.getAppIconResId(appContext));
			} else {
				mBuilder.setSmallIcon(resourceId);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 *
	 * @param unitObj: unit json
	 * @param remoteViews: remote View
	 * @param layout_Type: push notification layout type
	 * @param act_id:unique act_id
	 */
	public void notifyFromJson(JSONObject unitObj, RemoteViews remoteViews, String layout_Type, String act_id) {
		// Works like postNotification, but the caller's layout is the expanded view. There is no
		// badge handling, and loadNotification does the tracking.
		notificationManager = NotificationManagerCompat.from(appContext);
		int notif_Id = NotificationUtils.generateId();
		Intent intent = createIntent(act_id, notif_Id, appContext, pushData);
		PendingIntent tapIntent = PendingIntent.getActivity(appContext, NotificationUtils.timestampId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		String content_title = NotificationUtils.getTitle(pushData);
		String soundName = pushData.getString("sound");
		Uri soundURI = getSoundUri(soundName, appContext);
		Pair<String, CharSequence> channel = NotificationHelper.getDefaultChannel();
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext, channel.first).setAutoCancel(true)
				.setContentIntent(tapIntent).setContentTitle(NotificationHelper.formatPlainText(content_title))
				.setContentText(NotificationHelper.formatPlainText(alertText)).setSound(soundURI)
				.setDeleteIntent(NotificationUtils.createDeleteIntent("", notif_Id, appContext)).setGroup(appendSubText(content_title, pushData))
				.setOngoing(false);

		RemoteViews contentView = new RemoteViews(appContext.getPackageName(), R.layout.collapsed_push_layout);
		contentView.setImageViewBitmap(R.id.app_icon_image, defaultIcon);

		// Buttons are added before the images because setMainImage and addCarouselImages scale
		// bitmaps by buttonCount.
		addActionButtons(unitObj, notif_Id, mBuilder.build(), remoteViews, act_id);

		if (layout_Type.equals(carouselLayout)) {
			// Carousel slides are added into this layout's viewFlipper, and the first slide also
			// sets bigImage for applyViews.
			addCarouselImages(remoteViews, unitObj, notif_Id);
		} else if (layout_Type.equals(bigImageLayout) || layout_Type.equals(bannerLayout)) {
			setMainImage(remoteViews);
			bindImageClick(notif_Id, remoteViews, act_id);
		} else if (layout_Type.equals(bannerLayout)) {
			setMainImage(remoteViews);
			setBannerClickIntent(notif_Id, remoteViews, act_id);
		}
		// applyViews runs last because it reads the bigImage that setMainImage or
		// addCarouselImages just set.
		applyViews(pushData, mBuilder, contentView, remoteViews, defaultIcon, tapIntent);
		notificationManager.notify(notif_Id, mBuilder.build());
	}

	/**
	 *
	 * @param act_id: unique act_dir
	 * @param notif_Id: notification id to track
	 * @param appCtx: Application context
	 * @param bundle: push payload data
	 * @return : returns the created intent
	 */
	@NonNull
	private Intent createIntent(String act_id, int notif_Id, Context appCtx, Bundle bundle) {
		// The named extras go in first; putExtras(bundle) then copies every payload key, so a
		// payload key such as "action" or "layoutType" overwrites the value set here.
		String payLoad = bundle.getString("bk");
		Intent intent = new Intent(appCtx, BKPushRedirectionActivity.class);
		intent.putExtra("appData", appData);
		intent.putExtra("action", "");
		intent.putExtra("bundle", payLoad);
		intent.putExtra("layoutType", layoutType);
		intent.putExtra("notifId", notif_Id);
		intent.putExtra("actIdDirName", act_id);
		intent.putExtra("bkMetadata", bundle.getString("bk_mdata"));
		intent.putExtras(bundle);
		return intent;
	}

	@NonNull
	private Intent createButtonIntent(String act_id, int notif_Id, Context appCtx, Bundle bundle, String actionText, String buttonId) {
		// "action" and "buttonId" are put after the payload copy, so they win over any payload
		// keys with those names.
		Intent intent = createIntent(act_id, notif_Id, appCtx, bundle);
		intent.putExtra("action", actionText);
		intent.putExtra("buttonId", buttonId);
		return intent;
	}

	/**
	 * @param remoteViews : remote View to set the image in the layout
	 */
	private void setMainImage(RemoteViews remoteViews) {
		// A null bigImage throws here; the exception is logged and the view is left untouched.
		try {
			int width = bigImage.getWidth();
			int height = bigImage.getHeight();
			float aspectRatio = (float) width / (float) height;
			Bitmap scaledBitmap = NotificationHelper.scaleBitmap(bigImage, appContext, buttonCount);
			// Example: 1024x512 has ratio 2.0, so it is scaled by scaleBitmap and shown in
			// push_image. 800x600 gives scale 600/288 ≈ 2.083, so it becomes 384x288 and is shown
			// in push_image_aspect, with push_image hidden.
			if (Math.abs(aspectRatio - 2) < 0.01f) {
				bigImage = scaledBitmap;
				remoteViews.setBoolean(R.id.push_image, "setAdjustViewBounds", true);
				remoteViews.setViewVisibility(R.id.push_image_aspect, View.GONE);
			} else {
				float scale = height / 288f;
				width = (int) (width / scale);
				height = (int) (height / scale);
				bigImage = Bitmap.createScaledBitmap(bigImage, width, height, true);
				remoteViews.setViewVisibility(R.id.push_image_aspect, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.push_image, View.GONE);
			}
			if (bigImage != null) {
				if (remoteViews != null) {
					remoteViews.setImageViewBitmap(R.id.push_image, bigImage);
					remoteViews.setImageViewBitmap(R.id.push_image_aspect, bigImage);
				}
				LogHook.debug("remote views set bitmap");
			} else {
				LogHook.debug("remote views set bitmap status::");
			}
		} catch (Exception exp) {
			BKUtilLogger.showExceptionLog(exp);
		}
	}

	/**
	 *
	 * @param remoteView: remote view
	 * @param unitObject: unit data payload
	 * @param notif_Id: unique notification Id
	 */
	private void addCarouselImages(RemoteViews remoteView, JSONObject unitObject, int notif_Id) {
		// "android_deeplink" is a JSON array indexed like the attachments; invalid JSON means no
		// slide gets an action.
		JSONArray deepLinks = null;
		if (pushData.containsKey("android_deeplink")) {
			try {
				deepLinks = new JSONArray(pushData.getString("android_deeplink"));
			} catch (JSONException e) {
				deepLinks = null;
			}
		}
		// Each attachment becomes one slide if its file is inside the folder and decodes. Skipped
		// attachments still count toward the number of dots.
		JSONArray attachments = unitObject.optJSONArray("attachments");
		if (attachments != null) {
			int attachmentsLength = attachments.length();
			int i = 0;
			while (i < attachmentsLength) {
				try {
					JSONObject object = attachments.getJSONObject(i);
					String imageFileName = object.getString("imageName");
					String imageFilePath = activityDirPath + File.separator + imageFileName;
					File imageFile = new File(imageFilePath);
					if (isWithinDir(activityDirPath, imageFile) && imageFile.exists()) {
                        Bitmap bitmap = NotificationHelper.decodeBitmapFile(imageFile.getAbsolutePath());
						if (bitmap != null) {
							RemoteViews slideView = new RemoteViews(appContext.getPackageName(), R.layout.push_carousel_notification_image);
							final Bitmap scaledBitmap = NotificationHelper.scaleBitmap(bitmap, appContext, buttonCount);
							slideView.setImageViewBitmap(R.id.imageView, scaledBitmap);

							if (i == 0) {
								// Only a decodable first attachment becomes bigImage, the
								// collapsed thumbnail.
								bigImage = scaledBitmap;
							}
							setBackgroundFromExtra(slideView, R.id.carousel_push_base_layout);
							for (int x = 0; x < attachmentsLength; x++) {
								RemoteViews carouselDotView = new RemoteViews(appContext.getPackageName(),
										R.layout.push_carousel_notification_dot_image);
								// The dot matching this slide's index is white and the rest use
								// the dim color, so each slide shows its own position.
								int color = x == i ? Color.WHITE : Color.parseColor("#552a2a30");
								Bitmap colorBitmap = UiUtils.createColorBitmap(color, appContext);
								carouselDotView.setImageViewBitmap(R.id.bk_carousel_dot_iv, colorBitmap);
								slideView.addView(R.id.pagination_view_container, carouselDotView);
							}
							remoteView.addView(R.id.viewFlipper, slideView);
							String carouselAction = "";
							if (deepLinks != null) {
								try {
									// A deep-link array shorter than the attachments makes opt
									// return null; the exception is logged and the action stays
									// "".
									carouselAction = deepLinks.opt(i).toString();
								} catch (Exception exp) {
									BKUtilLogger.showExceptionLog(exp);
								}
							}
							// The action is also written into the shared pushData, so later
							// intents built from pushData carry the value of the last slide
							// processed.
							pushData.putString("carouselAction", carouselAction);
							// The full folder path, not the bare id, is passed here and ends up in
							// "actIdDirName".
							Intent intent = createButtonIntent(activityDirPath, notif_Id, appContext, pushData, carouselAction, i + "");
							intent.putExtra("carouselAction", carouselAction);
							PendingIntent tapIntent = PendingIntent.getActivity(appContext, NotificationUtils.timestampId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
							slideView.setOnClickPendingIntent(R.id.imageView, tapIntent);
						}
					}
				} catch (Exception exp) {
					BKUtilLogger.showExceptionLog(exp);
				}
				i++;
			}
		}
	}

	/**
	 *
	 * @param unitObject:unit data payload
	 * @param notif_Id:notification id
	 * @param notification: notification object
	 * @param remoteView : remote view
	 * @param act_id:activity dir id
	 */
	private void addActionButtons(JSONObject unitObject, int notif_Id, Notification notification, RemoteViews remoteView, String act_id) {
		// The five lists stay index-aligned per button; only indexes below buttonActions.size()
		// are read later.
		List<String> buttonActions = new ArrayList<>();
		List<String> buttonIds = new ArrayList<>();
		List<String> buttonTColors = new ArrayList<>();
		List<String> buttonBGColors = new ArrayList<>();
		List<String> buttonAligns = new ArrayList<>();
		try {
			JSONArray actionButtons = null;
			// A non-empty "cta" array in the payload takes precedence; invalid or empty cta falls
			// back to the unit's "actionButtons".
			if (pushData.containsKey("cta")) {
				try {
					actionButtons = new JSONArray(pushData.getString("cta"));
				} catch (JSONException e) {
					BKUtilLogger.showExceptionLog(e);
				}
			}
			if (actionButtons == null || actionButtons.length() == 0) {
				if (unitObject != null) {
					// A missing "actionButtons" key throws to the outer catch, so buttonCount
					// becomes 0 and showButtonRows hides main_buttons_layout.
					actionButtons = unitObject.getJSONArray("actionButtons");
				}
				if (actionButtons == null || actionButtons.length() == 0) {
					remoteView.setViewVisibility(R.id.main_buttons_include_layout, View.GONE);
					remoteView.setViewVisibility(R.id.main_buttons_layout, View.GONE);
					// This return skips the buttonCount update below, so the field keeps its
					// earlier value.
					return;
				}
			}
			remoteView.setViewVisibility(R.id.main_buttons_include_layout, View.VISIBLE);
			remoteView.setViewVisibility(R.id.main_buttons_layout, View.VISIBLE);
			for (int i = 0; i < actionButtons.length(); i++) {
				JSONObject actionObject = actionButtons.getJSONObject(i);
				// "buttonName" and "btnId" are required: a missing one throws to the outer catch
				// and ends the loop, keeping the buttons already read.
				String buttonName = actionObject.getString("buttonName");
				String buttonAction = "";
				try {
					buttonAction = actionObject.getString("Action");
				} catch (Exception exp) {
					BKUtilLogger.showExceptionLog(exp);
				}
				final String imageName = actionObject.optString("imageName");
				try {
					String tColor = actionObject.getString("buttonTextColor");
					buttonTColors.add(tColor);
				} catch (Exception exp) {
					// Missing text color, background and alignment fall back to these defaults,
					// one entry per button.
					buttonTColors.add("#ffffff");
				}
				try {
					String bgColor = actionObject.getString("bgColor");
					buttonBGColors.add(bgColor);
				} catch (Exception exp) {
					buttonBGColors.add("#458bba");
				}
				try {
					String textAlign = actionObject.getString("bTxtAlign");
					buttonAligns.add(textAlign);
				} catch (Exception exp) {
					buttonAligns.add("center");
				}

				String buttonId = actionObject.getString("btnId");
				// Text and icon are set before the click intents below are attached.
				loadButtonImage(buttonName, i, remoteView, imageName);
				buttonActions.add(buttonAction);
				buttonIds.add(buttonId);
				LogHook.debug("buttonName:" + buttonName + "  buttonAction" + buttonAction);
			}
		} catch (JSONException e) {
			BKUtilLogger.showExceptionLog(e);
		}
		// The count covers all parsed buttons, even beyond four, although only the first four get
		// views and intents.
		buttonCount = buttonIds.size();

		showButtonRows(remoteView, buttonCount);

		// Each button has its own PendingIntent with its own "action" and "buttonId" extras on top
		// of the full payload.
		if (buttonActions.size() > 0) {
			styleButton(remoteView, buttonTColors.get(0), buttonBGColors.get(0), R.id.button1_layout, R.id.button1_text, buttonAligns.get(0));
			Intent intent = createButtonIntent(act_id, notif_Id, appContext, pushData, buttonActions.get(0), buttonIds.get(0));
			PendingIntent pt1 = PendingIntent.getActivity(appContext, NotificationUtils.timestampId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			remoteView.setOnClickPendingIntent(R.id.button1_layout, pt1);
		}
		if (buttonActions.size() > 1) {

			styleButton(remoteView, buttonTColors.get(1), buttonBGColors.get(1), R.id.button2_layout, R.id.button2_text, buttonAligns.get(1));
			Intent intent = createButtonIntent(act_id, notif_Id, appContext, pushData, buttonActions.get(1), buttonIds.get(1));
			PendingIntent pt2 = PendingIntent.getActivity(appContext, NotificationUtils.timestampId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			remoteView.setOnClickPendingIntent(R.id.button2_layout, pt2);
		}
		if (buttonActions.size() > 2) {
			styleButton(remoteView, buttonTColors.get(2), buttonBGColors.get(2), R.id.button3_layout, R.id.button3_text, buttonAligns.get(2));
			Intent intent = createButtonIntent(act_id, notif_Id, appContext, pushData, buttonActions.get(2), buttonIds.get(2));
			PendingIntent pt3 = PendingIntent.getActivity(appContext, NotificationUtils.timestampId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			remoteView.setOnClickPendingIntent(R.id.button3_layout, pt3);
		}
		if (buttonActions.size() > 3) {
			styleButton(remoteView, buttonTColors.get(3), buttonBGColors.get(3), R.id.button4_layout, R.id.button4_text, buttonAligns.get(3));
			Intent intent = createButtonIntent(act_id, notif_Id, appContext, pushData, buttonActions.get(3), buttonIds.get(3));
			PendingIntent pt4 = PendingIntent.getActivity(appContext, NotificationUtils.timestampId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			remoteView.setOnClickPendingIntent(R.id.button4_layout, pt4);
		}
	}

	/**
	 *
	 * @param remoteView : remote view
	 * @param textColor: button text color
	 * @param bgColor: button background color
	 * @param button_id: button id resource
	 * @param buttonText_id: button text view resource id
	 * @param buttonText_align: button text align
	 */
	private void styleButton(RemoteViews remoteView, String textColor, String bgColor, int button_id, int buttonText_id, String buttonText_align) {
		// A bad background or text color is logged and leaves the layout's color. Only "left" and
		// "right" change the centered gravity.
		try {
            remoteView.setInt(button_id, "setBackgroundColor", Color.parseColor(bgColor));
		} catch (Exception e) {
			BKUtilLogger.showExceptionLog(e);
		}
		// Example: "Left" stays centered because the comparison is case-sensitive.
		int gravity = Gravity.CENTER;
		if (buttonText_align.equals("left")) {
			gravity = Gravity.LEFT;
		} else if (buttonText_align.equals("right")) {
			gravity = Gravity.RIGHT;
		}
        remoteView.setInt(button_id, "setGravity", gravity);
		try {
            remoteView.setInt(buttonText_id, "setTextColor", Color.parseColor(textColor));
		} catch (Exception e) {
			BKUtilLogger.showExceptionLog(e);
		}
	}

	/**
	 *
	 * @param notif_Id:notification Id
	 * @param remoteViews:remote View
	 * @param act_id: act_dir id
	 */
	private void setBannerClickIntent(int notif_Id, RemoteViews remoteViews, String act_id) {
		// Only push_image opens the intent, unlike bindImageClick, which also covers
		// main_push_layout.
		Intent intent = createIntent(act_id, notif_Id, appContext, pushData);
		PendingIntent tapIntent = PendingIntent.getActivity(appContext,
                NotificationUtils.timestampId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		remoteViews.setOnClickPendingIntent(R.id.push_image, tapIntent);
		LogHook.debug("prepareBannerNotification notify ");
	}

	/**
	 *
	 * @param buttonText: button text
	 * @param button_index: button  index to get the button id
	 * @param remoteViews : remote view
	 * @param imageName: image name to decode bitmap
	 */
	private void loadButtonImage(String buttonText, int button_index, RemoteViews remoteViews, String imageName) {
		// A local file inside the activity folder is used first. Otherwise imageName is treated as
		// a URL and downloaded on the calling thread. A plain name that is not a URL gives no
		// icon, but the text is still set.
		Bitmap buttonIcon = null;
		try {
			if (!TextUtils.isEmpty(imageName)) {
				String imageFile = activityDirPath + File.separator + imageName;
				File imageFileObj = new File(imageFile);
				if (isWithinDir(activityDirPath, imageFileObj) && imageFileObj.exists()) {
					buttonIcon = BitmapFactory.decodeFile(imageFileObj.getAbsolutePath());
					setButtonContent(buttonText, button_index, remoteViews, buttonIcon);
				} else {
					if (buttonIcon == null) {
						try {
							buttonIcon = downloadBitmap(imageName);
							setButtonContent(buttonText, button_index, remoteViews, buttonIcon);
						} catch (Exception exp) {
							setButtonContent(buttonText, button_index, remoteViews, buttonIcon);
						}
					}
				}
			} else {
				setButtonContent(buttonText, button_index, remoteViews, null);
			}
		} catch (Exception e) {
			BKUtilLogger.showExceptionLog(e);
		}
	}

	/**
	 *
	 * @param image_url: img url to download & decode bitmap
	 * @return: returns the downloaded bitmap
	 */
	private Bitmap downloadBitmap(String image_url) {
		// Returns null on any IOException, including a malformed URL, or when the stream does not
		// decode.
		Bitmap bmp =null;
		try{
			URL url = new URL(image_url);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				connection.setDoInput(true);
				// connect() and getInputStream() block the calling thread; the finally block
				// disconnects even when reading or decoding throws.
				connection.connect();
				InputStream input = connection.getInputStream();
				bmp = BitmapFactory.decodeStream(input);
				input.close();
			} finally {
				connection.disconnect();
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 *
	 * @param buttonText: button text
	 * @param button_index:button index
	 * @param remoteViews: remote view
	 * @param buttonIcon: button image
	 */
	private void setButtonContent(String buttonText, int button_index, RemoteViews remoteViews, Bitmap buttonIcon) {
		// Index 1 and 3 are the second button in each row, so they also show that row's separator.
		// An index above 3 changes nothing, and a null icon keeps the layout's image.
		switch (button_index) {
		case 0:
			remoteViews.setViewVisibility(R.id.button1_layout, View.VISIBLE);
			if (buttonIcon != null) {
				remoteViews.setImageViewBitmap(R.id.button1, buttonIcon);
			}
			remoteViews.setTextViewText(R.id.button1_text, buttonText);
			break;
		case 1:
			remoteViews.setViewVisibility(R.id.first_row_separator, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.button2_layout, View.VISIBLE);
			if (buttonIcon != null) {
				remoteViews.setImageViewBitmap(R.id.button2, buttonIcon);
			}
			remoteViews.setTextViewText(R.id.button2_text, buttonText);
			break;
		case 2:
			remoteViews.setViewVisibility(R.id.button3_layout, View.VISIBLE);
			if (buttonIcon != null) {
				remoteViews.setImageViewBitmap(R.id.button3, buttonIcon);
			}
			remoteViews.setTextViewText(R.id.button3_text, buttonText);
			break;
		case 3:
			remoteViews.setViewVisibility(R.id.second_row_separator, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.button4_layout, View.VISIBLE);
			if (buttonIcon != null) {
				remoteViews.setImageViewBitmap(R.id.button4, buttonIcon);
			}
			remoteViews.setTextViewText(R.id.button4_text, buttonText);
			break;
		}
	}

	/**
	 * Canonical paths resolve "..", so base /a/b rejects /a/b/../c. The separator in the prefix
	 * test keeps /a/bc from matching /a/b. An IOException counts as outside.
	 */
	private static boolean isWithinDir(String baseDir, File file) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(base) || path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private Uri getSoundUri(String soundName, Context appCtx) {
		Uri soundURI = null;
		if (soundName != null) {
			// The name is looked up as a raw resource; getIdentifier returns 0 when no such
			// resource exists.
			int soundId = appCtx.getResources().getIdentifier(soundName, "raw", appCtx.getPackageName());
			LogHook.debug("Sound file" + soundName + " Uri:" + soundURI);
			if (soundId == 0) {
				soundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			} else {
				soundURI = Uri.parse("android.resource://" + appCtx.getPackageName() + "/" + soundId);
			}
		}
		return soundURI;
	}
}
