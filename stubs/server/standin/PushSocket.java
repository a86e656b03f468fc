// Stand-in for the push WebSocket (ws://push.example:8038/websocket/<token>): one client connection of the stand-in server.
package standin;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.IOException;

public class PushSocket extends NanoWSD.WebSocket {
    /** The user whose fleet this connection follows. */
    public final int fleet;

    PushSocket(NanoHTTPD.IHTTPSession handshake, int fleet) {
        super(handshake);
        this.fleet = fleet;
    }

    @Override
    protected void onOpen() {
        StandInServer.sockets.add(this);
    }

    @Override
    protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
        StandInServer.sockets.remove(this);
    }

    @Override
    protected void onMessage(NanoWSD.WebSocketFrame message) {
    }

    @Override
    protected void onPong(NanoWSD.WebSocketFrame pong) {
    }

    @Override
    protected void onException(IOException exception) {
        StandInServer.sockets.remove(this);
    }

    void sendQuietly(String text) {
        try {
            send(text);
        } catch (IOException e) {
            StandInServer.sockets.remove(this);
        }
    }

    void closeQuietly() {
        try {
            close(NanoWSD.WebSocketFrame.CloseCode.GoingAway, "reset", false);
        } catch (IOException ignored) {
        }
    }
}
