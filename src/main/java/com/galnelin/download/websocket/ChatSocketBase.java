/*
 * Marker interface with no methods; ChatWebSocketClient implements it.
 */
package com.galnelin.download.websocket;

public interface ChatSocketBase {

}
