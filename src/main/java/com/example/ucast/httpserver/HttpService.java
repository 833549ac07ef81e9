/*
 * Keeps an HttpServer running inside an Android service and publishes its port through a static
 * field that other code reads with getServerPort. The server is started in onCreate, and again
 * from onStartCommand only if none exists. When the server reports an error, the listener drops it
 * and retries one second later on the main-thread handler. onDestroy cancels pending retries,
 * stops the server and resets the port to -1, the value getServerPort treats as "not running".
 */
package com.example.ucast.httpserver;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.example.ucast.LocalApplication;
import com.example.ucast.util.Logger;

public class HttpService extends Service{
    private HttpServer server;
    /**
     * Retries from onError are posted here, so onDestroy can cancel all of them with a single
     * removeCallbacksAndMessages call.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Static so callers can read it without a service reference; -1 means no server is up, both
     * before the first start and after onDestroy.
     */
    private static int serverPort = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logFlagged(2147418112L , "HttpService onCreate");
        startServer();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logFlagged(2147418112L , "HttpService onStartCommand");
        // onCreate has already started one; a second would leave the first running unseen.
        if (server == null) startServer();
        return super.onStartCommand(intent, flags, startId);
    }


    private void startServer() {
        // create returns null on failure, which is the only failure signal checked here.
        server = HttpServer.create();
        if (server != null) {
            serverPort = server.getPort();
            server.setListener(listener);
            Logger.logFlagged(2147418112L , "startHttp success, post:" + serverPort);
        } else {
            Logger.verbose("startHttp failed");
            Toast.makeText(this, "Failed to start http service, please exit and try again",
                    Toast.LENGTH_LONG).show();
            // Also reached from the delayed retry in onError, so a failed restart stops the whole
            // service.
            stopSelf();
        }

    }

    @Override
    public void onDestroy() {
        Logger.logFlagged(2147418112L , "onDestroy");
        // Without this, a retry still pending from onError could start a new server after the
        // service is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (server != null) server.stop();
        serverPort = -1;
        super.onDestroy();
    }

    public static int getServerPort() {
        if (serverPort == -1) {
            // The request is only posted to the application handler, so the caller still gets -1
            // right away and must ask again later.
            LocalApplication.handler().post(new Runnable() {
                @Override
                public void run() {
                    LocalApplication.getContext().startService(new Intent(LocalApplication.getContext(), HttpService.class));
                    Toast.makeText(LocalApplication.getContext(), "Failed to start http service, try again",
                            Toast.LENGTH_LONG).show();
                }
            });
        }
        return serverPort;
    }

    /**
     * Attached to every server created by startServer, so each replacement server reports its
     * errors here too.
     */
    HttpServer.Listener listener = new HttpServer.Listener() {
        @Override
        public void onError(Throwable e) {
            // the failed server is dropped and a new one is started a second later
            server = null;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.gc();
                    startServer();
                }
            }, 1000);
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through startService.
        return null;
    }

}
