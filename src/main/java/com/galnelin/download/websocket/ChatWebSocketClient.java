/*
 * Keeps one OkHttp web socket to the chat server for a token. connect builds the query string and
 * opens the socket. Each incoming text frame must be a JSON object; its chats, messages, command
 * and error keys are each decoded and passed to ChatCallback on the main thread. A message given
 * to the constructor is sent once, when a socket opens. State is shared between caller threads and
 * OkHttp's listener thread through atomics and a send lock.
 */
package com.galnelin.download.websocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import com.galnelin.download.aentity.AllChats;
import com.galnelin.download.aentity.CommandEntity;
import com.galnelin.download.aentity.MessageCreateEntity;
import com.galnelin.download.aentity.MessageEntity;
import com.galnelin.download.config.TaskQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Client for one chat socket. connect() and disconnect() toggle a single flag, so repeated connect
 * calls are no-ops until disconnect, or until the socket fails or the server closes it.
 */
public class ChatWebSocketClient implements ChatSocketBase {

	private final OkHttpClient httpClient;
	private final Gson gson;
	private final JsonParser jsonParser;
	private final ChatCallback callback;
	private final String token;
	/**
	 * Set by the constructor and cleared by the first onOpen, so reconnects do not send it again.
	 */
	private final AtomicReference<String> pendingMessage = new AtomicReference<>();
	/**
	 * Chat id of the latest connect, or null when that connect gave none.
	 */
	private final AtomicReference<Long> chatId = new AtomicReference<>();
	/**
	 * Listener callbacks check this to ignore frames and errors from a socket that is being
	 * dropped.
	 */
	private final AtomicBoolean connected = new AtomicBoolean(false);
	/**
	 * OkHttp calls the listener on its own thread; every ChatCallback call is posted here so it
	 * runs on the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * A fair lock hands the socket to waiting senders in arrival order.
	 */
	private final ReentrantLock sendLock = new ReentrantLock(true);

	/**
	 * Null before the first connect, so connect must run before sendText or sendMessage.
	 */
	private WebSocket webSocket = null;

	public ChatWebSocketClient(ChatCallback callback, String token, String pendingMessage) {
		this(new OkHttpClient.Builder().build(), new Gson(), callback, token, pendingMessage);
	}

	public ChatWebSocketClient(OkHttpClient httpClient, Gson gson, ChatCallback callback, String token, String pendingMessage) {
		this.httpClient = httpClient;
		this.gson = gson;
		this.jsonParser = new JsonParser();
		this.callback = callback;
		this.token = token;
		this.pendingMessage.set(pendingMessage);
	}

	public void connect(Long fromMessage, Long createdAtLessThan, Long createdAtGreaterThan, String createdAtBetween, Long chatId) {
		// Only the first call after construction, disconnect or the end of the socket builds one.
		if (connected.compareAndSet(false, true)) {
			webSocket = buildSocket(fromMessage, createdAtLessThan, createdAtGreaterThan, createdAtBetween, chatId);
		}
	}

	public void disconnect() {
		if (connected.compareAndSet(true, false)) {
			// cancel drops the socket at once, without a close handshake.
			if (webSocket != null) webSocket.cancel();
		}
	}

	public void sendMessage(MessageCreateEntity message) {
		// Sending goes through sendText, so it shares the send lock and needs a built socket.
		sendText(gson.toJson(message, MessageCreateEntity.class));
	}

	private WebSocket buildSocket(Long fromMessage, Long createdAtLessThan, Long createdAtGreaterThan, String createdAtBetween, Long chatId) {
		// Values are appended as given. A token T with chat id 7 and from message 120 gives
		// socketUrl?token=T&chat_id=7&from_message=120.
		StringBuilder targetBuilder = new StringBuilder(TaskQueue.socketUrl);
		targetBuilder.append("?token=");
		targetBuilder.append(token);

		if (chatId != null) {
			targetBuilder.append("&chat_id=");
			targetBuilder.append(chatId);

			// Each connect replaces the stored id, and a connect without one clears it.
			this.chatId.set(chatId);
		} else {
			this.chatId.set(null);
		}

		if (fromMessage != null) {
			targetBuilder.append("&from_message=");
			targetBuilder.append(fromMessage);
		}

		if (createdAtLessThan != null) {
			targetBuilder.append("&created_at_less_than=");
			targetBuilder.append(createdAtLessThan);
		}

		if (createdAtGreaterThan != null) {
			targetBuilder.append("&created_at_greater_than=");
			targetBuilder.append(createdAtGreaterThan);
		}

		if (createdAtBetween != null) {
			targetBuilder.append("&created_at_between=");
			targetBuilder.append(createdAtBetween);
		}

		// The token is masked so it does not end up in the log
		Log.i("FragmentWebSocket", "connecting to: " + targetBuilder.toString().replace("?token=" + token, "?token=***"));

		final OkHttpClient client = httpClient;
		final Request request = new Request.Builder().url(targetBuilder.toString()).get().build();

		return client.newWebSocket(request, new WebSocketListener() {

			@Override
			public void onMessage(WebSocket webSocket, String text) {
				super.onMessage(webSocket, text);
				// Frames that arrive after disconnect or a close are dropped.
				if (!connected.get()) return;

				Log.i("FragmentWebSocket", "onMessage: " + text);

				if (text == null) return;

				final JsonElement jsonElement = jsonParser.parse(text);
				if (!jsonElement.isJsonObject()) {
					Log.w("FragmentWebSocket", "unexpected type of incoming message; expected – object, but " + text + " found");
					return;
				}

				final JsonObject root = jsonElement.getAsJsonObject();

				// The keys are checked independently, so one frame can trigger several posts, in
				// the order chats, messages, command, error.
				if (root.get("chats") != null && !root.get("chats").isJsonNull()) {
					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							// Decoding runs inside the posted runnable, on the main thread, and
							// generateFields runs on each item before the callback sees the list.
							final List<AllChats> list = gson.fromJson(root.get("chats").getAsJsonArray(), new TypeToken<ArrayList<AllChats>>() {}.getType());
							for (AllChats chat: list) chat.generateFields();
							callback.onChats(list);
						}

					});
				}

				if (root.get("messages") != null && !root.get("messages").isJsonNull()) {
					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							final List<MessageEntity> list = gson.fromJson(root.get("messages").getAsJsonArray(), new TypeToken<ArrayList<MessageEntity>>() {}.getType());
							for (MessageEntity message: list) message.generateFields();
							callback.onMessages(list);
						}

					});
				}

				if (root.get("command") != null && !root.get("command").isJsonNull()) {
					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							final CommandEntity commandEntity = gson.fromJson(root.get("command").getAsJsonObject(), CommandEntity.class);
							callback.onCommand(commandEntity);
						}

					});
				}

				if (root.get("error") != null && !root.get("error").isJsonNull()) {
					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							String error = root.get("error").getAsString();
							callback.onError(error);
						}

					});
				}
			}

			@Override
			public void onOpen(WebSocket webSocket, Response response) {
				super.onOpen(webSocket, response);

				// Uses the socket passed to this callback rather than the field, and skips
				// sendText and its lock.
				String unsentMessageText = pendingMessage.get();
				if (unsentMessageText != null) {
					pendingMessage.set(null);
					// The stored text is wrapped as a MessageCreateEntity.Text before it is
					// serialized.
					webSocket.send(gson.toJson(new MessageCreateEntity.Text(unsentMessageText)));
				}
			}

			@Override
			public void onClosing(WebSocket webSocket, int code, String reason) {
				super.onClosing(webSocket, code, reason);
				// The server closed the socket: the close is answered, and a later connect builds
				// a new one.
				if (connected.compareAndSet(true, false)) webSocket.close(code, null);
			}

			@Override
			public void onFailure(WebSocket webSocket, Throwable t, Response response) {
				super.onFailure(webSocket, t, response);
				// A failed socket, or a frame that did not parse, ends this connection: it is
				// reported, and a later connect builds a new one. A socket dropped by disconnect
				// reports nothing.
				if (!connected.compareAndSet(true, false)) return;
				Log.e("FragmentWebSocket", "onFailure: ", t);
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						// The throwable's text goes to the same onError that server error strings
						// use.
						callback.onError(t.toString());
					}

				});
			}

		});
	}

	public void sendText(String text) {
		// The lock is taken before try, so finally only unlocks a lock that is held.
		sendLock.lock();

		try {
			// Sends on whichever socket the latest connect built.
			webSocket.send(text);
		} finally {
			sendLock.unlock();
		}
	}

	public Long getChatId() {
		return chatId.get();
	}

	/**
	 * Every method is invoked on the main thread through mainHandler.
	 */
	public interface ChatCallback {

		void onMessages(List<MessageEntity> message);
		void onChats(List<AllChats> chat);
		void onError(String text);
		void onCommand(CommandEntity commandEntity);
	}

}
