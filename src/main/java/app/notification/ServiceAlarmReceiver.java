/*
 * Checks the app's stored download records each time the broadcast arrives. With records present,
 * it starts the download service if it is not running, or else checks each record against the
 * system DownloadManager. With no records, it sends the service an intent and aborts the
 * broadcast.
 */
package app.notification;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import app.application.GlobalClass;
import app.helper.DBManager;
import app.helper.FileUtils;
import app.service.ServiceClass;

public class ServiceAlarmReceiver extends BroadcastReceiver {

    /**
     * Replaced and opened on every onReceive call, then closed before it returns.
     */
    private DBManager dbManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("onReceive", "Enter");
        dbManager = new DBManager(context);
        dbManager.open();

        Cursor allDownloadsCursor = dbManager.getAllDownloads();

        // moveToFirst also serves as the empty check: false means there are no stored downloads.
        if(allDownloadsCursor.moveToFirst()) {
            // If the service is not running, this pass only starts it and checks no records.
            if(!((GlobalClass) context.getApplicationContext()).isServiceRunning()) {
                Intent startServiceIntent = new Intent(context, ServiceClass.class);
                // From API 26 (O) on, startForegroundService is used instead of startService.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    context.startForegroundService(startServiceIntent);
                else
                    context.startService(startServiceIntent);
                Log.d("onReceive", "Service Started");

            } else {
                Log.d("onReceive", "Service Running");
                do {

                    int download_id = allDownloadsCursor.getInt(allDownloadsCursor.getColumnIndex("download_id"));
                    int surah_no = allDownloadsCursor.getInt(allDownloadsCursor.getColumnIndex("surah_no"));
                    String temp_name = allDownloadsCursor.getString(allDownloadsCursor.getColumnIndex("temp_name"));

                    try {
                        DownloadManager.Query q = new DownloadManager.Query();
                        q.setFilterById(download_id);
                        Cursor c = ServiceClass.downloadManager.query(q);

                        // An empty result means the system has no entry for this id, so the file
                        // is checked directly.
                        if (c.moveToFirst()) {
                            FileUtils.chkDownloadStatus(context, c, temp_name, download_id, surah_no);
                        } else {
                            FileUtils.checkOneAudioFile(context, temp_name, surah_no);
                        }
                        c.close();
                    } catch (NullPointerException err) {
                        err.printStackTrace();
                    }

                } while (allDownloadsCursor.moveToNext());

            }

        } else {
            Intent stopServiceIntent = new Intent(context, ServiceClass.class);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(stopServiceIntent);
            else
                context.startService(stopServiceIntent);

            abortBroadcast();
            Log.e("onReceive", "Service Stopped");
        }

        // Both branches reach this, so the cursor and database are closed either way.
        allDownloadsCursor.close();
        dbManager.close();
    }
}
