/*
 * Keeps a single WebSocket connection to a push server whose URL ends with the share token, and
 * reconnects it automatically. initConfig must be called first with a FragmentActivity; it stores
 * that activity's fragment manager and opens the socket asynchronously. Each disconnect or failed
 * connection schedules a new attempt after 3 s, unless isOut was set by a disconnect method. A
 * successful connection clears isOut and cancels any pending attempt. Incoming text frames go to
 * ProtocoLanalysisUtils together with the map model and the fragment manager.
 */
package com.lorrono.operator.client.websocket1;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.lorrono.operator.client.api.HttpManager;
import com.lorrono.operator.client.model.MapModel;
import com.lorrono.operator.client.utils.ProtocoLanalysisUtils;
import com.lorrono.operator.client.utils.ToastUtils;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class WSManager {
    private static WSManager wsManager ;
    private FragmentManager supportFragmentManager;
    /**
     * The disconnect methods set this to true so that the onDisconnected callback their call
     * triggers skips reconnecting; onConnected sets it back to false.
     */
    public static boolean isOut = false ;
    /**
     * The URL is built from the token's value when the instance is created; both disconnect
     * methods rebuild it so the next connection uses the current token.
     */
    String url = "ws://push.example:8038/websocket/" +
            HttpManager.shareToken;
    private WebSocket ws;
    /**
     * Connection timeout in milliseconds (5000).
     */
    public int CONNECT_TIMEOUT = 5 * 1000;
    public int FRAME_QUEUE_SIZE = 5;
    Context context ;
    public static WSManager getInstanceWSManager() {
        if (wsManager == null)
        {
            synchronized (WSManager.class){
                wsManager = new WSManager() ;
            }
        }
        return wsManager ;
    }

    /**
     * Clears the shared instance, so the next getInstanceWSManager call builds a new one whose URL
     * comes from the current token.
     */
    public void resetWSManager(){
        wsManager = null ;
    }


    MapModel mapModel ;
    public void setMapModel(MapModel mapModel){
        this.mapModel = mapModel ;
    }

    public void initConfig(Context context) {
        this.context = context ;
        supportFragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        try {
            // Disallowing a missing close frame makes the library report a close that arrives
            // without one as an error.
            ws = new WebSocketFactory().createSocket(url, CONNECT_TIMEOUT)
                    .setFrameQueueSize(FRAME_QUEUE_SIZE)
                    .setMissingCloseFrameAllowed(false)
                    .addListener(new WsListener())
                    .connectAsynchronously();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        if (ws != null) {
            url = "ws://push.example:8038/websocket/" +
                    HttpManager.shareToken;
            isOut = true ;
            ws.disconnect();
        }
    }

    /**
     * Works like disconnect(), but builds the next URL from the given token instead of
     * HttpManager.shareToken.
     */
    public void disconnect(String shareToken) {
        if (ws != null) {
            url = "ws://push.example:8038/websocket/" +
                    shareToken;
            isOut = true ;
            ws.disconnect();
        }
    }


    /**
     * Bound to the looper of the thread that creates the instance, which moves toasts off the
     * socket's callback threads. A what of 1 shows "reconnecting"; any other value, such as the 0
     * sent by onConnected, shows "reconnected".
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                ToastUtils.SingleToastUtil(context, "正在重连");
            } else{
                ToastUtils.SingleToastUtil(context, "重连成功");
            }
        }
    };

    Runnable mResetConnectTask = new Runnable() {
        public void run() {
            try {
                // Each attempt creates a new socket, because a WebSocket from this library cannot
                // connect a second time once it has closed.
                ws = new WebSocketFactory().createSocket(url, CONNECT_TIMEOUT)
                        .setFrameQueueSize(FRAME_QUEUE_SIZE)
                        .setMissingCloseFrameAllowed(false)
                        .addListener(new WsListener())
                        .connectAsynchronously();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };



    public void resetConnect() {
        if (isOut) {
            return;
        }
        handler.sendEmptyMessage(1);
        // Removing the pending task before posting means a burst of failures yields one attempt.
        // If an error and then a disconnect arrive within 3 s, only the timer started by the last
        // of them runs.
        handler.removeCallbacks(mResetConnectTask);
        handler.postDelayed(mResetConnectTask, 3000);
    }

    class WsListener extends WebSocketAdapter {
        @Override
        public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
            super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
            // Disconnects and connection errors both lead to resetConnect, so every failure path
            // goes through the isOut check.
            resetConnect();
        }

        @Override
        public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
            super.onConnected(websocket, headers);
            // Cancels any queued retry so that a connection that has just succeeded is not
            // replaced by a new socket.
            handler.removeCallbacks(mResetConnectTask);
            isOut = false ;
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
            super.onConnectError(websocket, exception);
            resetConnect();
        }

        @Override
        public void onTextMessage(WebSocket websocket, String text) throws Exception {
            super.onTextMessage(websocket, text);
            ProtocoLanalysisUtils.protocoLanalysis(text,mapModel,supportFragmentManager);
        }
    }
}
