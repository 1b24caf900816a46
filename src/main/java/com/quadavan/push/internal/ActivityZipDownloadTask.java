package com.quadavan.push.internal;

import com.quadavan.core.log.LogHook;

/**
 * Activity zip downloader task that extracts the local images and json file into the inbox dir
 * and then shows the notification
 */
 class ActivityZipDownloadTask extends PushNotificationHandler.ZipDownloadTask {
     final PushNotificationHandler handler;
     final String pendingActivityId;

     ActivityZipDownloadTask(PushNotificationHandler handler, String url, String localZipFile, String downloadDirPath, String act_id, String zipFileName, String pendingActivityId) {
         // handler.super ties this task to the handler instance it calls back into.
         handler.super(url, localZipFile, downloadDirPath, act_id, zipFileName);
         this.handler = handler;
         this.pendingActivityId = pendingActivityId;
     }

     @Override
     public void onFailed() {

     }

     @Override
     public void onExtracted() {
         LogHook.debug(" zip extracted");
         // Posts through the same handler instance, so the activityDirPath set in downloadAndShow
         // is still in place.
         handler.loadNotification(pendingActivityId);
     }
 }
