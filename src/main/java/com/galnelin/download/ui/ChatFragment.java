/*
 * Shows one chat's messages and lets the user send text or a picked image. History comes back as
 * MessagesRest broadcasts, while live messages, commands and chat lists come over the socket; both
 * paths end in showMessages, which merges by id, sorts and diffs into the adapter. The socket
 * lives from onResume to onPause and the broadcast receiver from onViewReady to onDestroyView. An
 * image is copied into the cache and uploaded by FileUploadRest, and only the upload answer whose
 * timestamp matches uploadTimestamp sends the image message. When only an alias is known, the chat
 * comes from the stored chats or from the first matching socket list.
 */
package com.galnelin.download.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.strings.StringTable;

import com.galnelin.download.MyApp;
import com.galnelin.download.R;
import com.galnelin.download.aentity.AllChats;
import com.galnelin.download.aentity.CommandEntity;
import com.galnelin.download.aentity.MessageCreateEntity;
import com.galnelin.download.aentity.MessageEntity;
import com.galnelin.download.feed.FileUploadRest;
import com.galnelin.download.feed.MessagesRest;
import com.galnelin.download.fragment.SecondaryFragment;
import com.galnelin.download.uttils.CircleTransformation;
import com.galnelin.download.uttils.InfiniteScrollListener;
import com.galnelin.download.uttils.VerticalLayoutManager;
import com.galnelin.download.uttils.StickyHeaderDecoration;
import com.galnelin.download.websocket.ChatWebSocketClient;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One chat: its messages over the socket and MessagesRest, sending text and images. Subclasses
 * without a chat (the chat list) only get the socket's chats.
 */
public class ChatFragment extends SecondaryFragment implements ChatWebSocketClient.ChatCallback,
        StickyHeaderDecoration.HeaderAdapter, InfiniteScrollListener.OnLoadMoreListener {
    /**
     * Request code that onActivityResult compares against, to tell the picker's result from any
     * other.
     */
    private static final int PICK_IMAGE = 7;
    private AllChats chat;
    private String referrer;
    private String alias;
    private ChatWebSocketClient socket;
    /**
     * Replaced as a whole by showMessages rather than edited in place, so DiffUtil can compare the
     * old list with the new one; the adapter reads it by position.
     */
    private List<MessageEntity> messages = new ArrayList<>();
    private final MessageAdapter adapter = new MessageAdapter();
    private RecyclerView recyclerView;
    private EditText inputText;
    /**
     * Set for each picked image; it names the cache file and is matched against the upload answer.
     * A second pick before the first answer overwrites it, so only the latest upload's answer is
     * acted on.
     */
    private long uploadTimestamp;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no chat yet there is nothing to show or send into, so both broadcast kinds are
            // dropped.
            if (chat == null) return;
            // History answers for every chat share this action, so the chat id extra picks out
            // this chat's.
            if (StringTable.decode(85).equals(intent.getAction())
                    && intent.getLongExtra(StringTable.decode(82), 0) == chat.getChatId()) {
                MessagesRest.MessageListHolder holder = (MessagesRest.MessageListHolder) intent.getSerializableExtra(StringTable.decode(84));
                if (holder == null || holder.getMessages() == null) return;
                // generateFields runs on each history message before the merge; onMessages does
                // not call it for socket messages.
                for (MessageEntity m : holder.getMessages()) m.generateFields();
                showMessages(holder.getMessages(), null);
            } else if (StringTable.decode(124).equals(intent.getAction())
                    && intent.getLongExtra(StringTable.decode(123), 0) == uploadTimestamp) {
                // The uploaded file's name goes out as an image message.
                socket.sendMessage(new MessageCreateEntity.Image(intent.getStringExtra(StringTable.decode(122))));
            }
        }
    };

    public ChatFragment() {
    }

    /**
     * The chat is known up front, so onViewReady shows it and loads its history at once.
     */
    public ChatFragment(AllChats chat) {
        this.chat = chat;
    }

    /**
     * The referrer is sent once, as the first message, when the socket opens.
     */
    public ChatFragment(AllChats chat, String referrer, String alias) {
        this.chat = chat;
        this.referrer = referrer;
        this.alias = alias;
    }

    /**
     * With no focused view, a fresh View stands in so there is still a view to take a window token
     * from.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) view = new View(activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Finds the chat by alias among the stored chats; if none is stored yet, the socket's chat list
     * supplies it later (onChats).
     */
    public void setChat(String alias) {
        this.alias = alias;
        this.chat = where(AllChats.class).equalTo("alias", alias).findFirst();
    }

    public String getFragmentTag() {
        return logTag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    protected void onViewReady() {
        recyclerView = findView(R.id.chat_messages);
        recyclerView.setLayoutManager(new VerticalLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The header height is 32 dp turned into pixels: at density 2.0 that is 64 px.
        recyclerView.addItemDecoration(new StickyHeaderDecoration((int) (32 * getResources().getDisplayMetrics().density), true, this));
        recyclerView.addOnScrollListener(new InfiniteScrollListener(this));
        inputText = findView(R.id.chat_input);
        findView(R.id.chat_send).setOnClickListener(v -> sendText());
        findView(R.id.chat_pick_image).setOnClickListener(v -> pickImage());
        // Registered before the history request goes out, so its answer cannot come first.
        IntentFilter filter = new IntentFilter(StringTable.decode(85));
        filter.addAction(StringTable.decode(124));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
        // With no chat yet the list stays empty; onChats calls showChat once the aliased chat
        // turns up.
        if (chat != null) showChat();
    }

    private void showChat() {
        // Read-only chats hide the input panel, so sending is impossible there.
        findView(R.id.chat_input_panel).setVisibility(chat.isReadOnlyMode() ? View.GONE : View.VISIBLE);
        showPinned();
        loadHistory();
    }

    private void showPinned() {
        TextView pinned = findView(R.id.chat_pinned);
        pinned.setVisibility(chat.isExistPinnedMsg() ? View.VISIBLE : View.GONE);
        // The pinned text is HTML and is rendered as styled text.
        if (chat.isExistPinnedMsg()) pinned.setText(HtmlCompat.fromHtml(chat.getPinnedMsgText(), 0));
    }

    private void loadHistory() {
        String userId = MyApp.getSettings().getUserId();
        // An empty stored user id is sent as 0; any other value is parsed as a long, and a
        // non-numeric one throws NumberFormatException.
        getAppManager().enqueueTask(new MessagesRest(chat.getChatId(), userId.isEmpty() ? 0 : Long.parseLong(userId)));
        // As in AppAct, enqueueing is followed by startIfIdle, so the request also goes out after
        // the start-up queue has run empty.
        getAppManager().startIfIdle();
    }

    @Override
    public void onResume() {
        super.onResume();
        connect();
    }

    private void connect() {
        // A new client on every resume; the referrer is handed to it and then cleared on the next
        // line, so later reconnects do not send it again.
        socket = new ChatWebSocketClient(this, MyApp.getSettings().getCachedToken(), referrer);
        referrer = null;
        // A null chat id makes the socket connect without a chat.
        socket.connect(null, null, null, null, chat == null ? null : chat.getChatId());
    }

    @Override
    public void onPause() {
        // Pairs with connect() in onResume, so no socket stays open while the fragment is paused.
        socket.disconnect();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewReady.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onChats(List<AllChats> chats) {
        // Acts only while an aliased chat is still being awaited; once chat is set, later lists
        // are ignored.
        if (chat != null || alias == null) return;
        for (AllChats item : chats) {
            if (!alias.equals(item.getAlias())) continue;
            // The aliased chat was not stored yet: open it now.
            chat = item;
            // The open socket was connected without a chat id, so it is replaced by one that
            // passes the found chat's id.
            socket.disconnect();
            connect();
            showChat();
            return;
        }
    }

    @Override
    public void onMessages(List<MessageEntity> list) {
        // The socket can deliver messages of other chats; only those whose chat id matches are
        // merged.
        if (chat == null) return;
        List<MessageEntity> own = new ArrayList<>();
        for (MessageEntity m : list) {
            if (m.getChatId() == chat.getChatId()) own.add(m);
        }
        showMessages(own, null);
    }

    @Override
    public void onError(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * "pin" pins its message, "unpin" drops the pinned one, "delete" removes message_id.
     */
    @Override
    public void onCommand(CommandEntity command) {
        if (chat == null) return;
        // A pin without a message is ignored; otherwise its id and text become the pinned message.
        if ("pin".equals(command.getAction()) && command.getMessage() != null) {
            chat.setPinnedMsg(command.getMessage().getId(), command.getMessage().getText());
        } else if ("unpin".equals(command.getAction())) {
            chat.realmSet$mPinnedMsgText(null);
        } else if ("delete".equals(command.getAction()) && command.getMessageID() != null) {
            // Delete merges an empty list and passes the id as removeId, so only that message
            // leaves the list.
            showMessages(new ArrayList<MessageEntity>(), command.getMessageID());
        }
        // Runs after every command, so the pinned bar always matches the chat's current pinned
        // state.
        showPinned();
    }

    /**
     * Merges the given messages into the list (same id replaces), drops removeId, keeps time order
     * and scrolls to the newest when it changed.
     */
    private void showMessages(List<MessageEntity> list, Long removeId) {
        // Example: old ids [1,2,3], list [2,4], removeId 3. Id 1 is kept, 2 is dropped because the
        // list replaces it, 3 is removed; adding the list gives [1,2,4] before sorting.
        List<MessageEntity> merged = new ArrayList<>();
        for (MessageEntity old : messages) {
            boolean keep = removeId == null || old.getId() != removeId;
            for (MessageEntity m : list) keep &= m.getId() != old.getId();
            if (keep) merged.add(old);
        }
        merged.addAll(list);
        Collections.sort(merged, MessageEntity.Comparator.INSTANCE);
        // Taken before the list is replaced; -1 for an empty list, so the first load always
        // scrolls.
        long lastId = messages.isEmpty() ? -1 : messages.get(messages.size() - 1).getId();
        // Computed against the list the adapter still shows; detectMoves is on because sorting can
        // move entries.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MessageEntity.DiffCallback(messages, merged), true);
        messages = merged;
        diffResult.dispatchUpdatesTo(adapter);
        // Scrolls only when the newest id changed, so loading older pages or replacing messages
        // leaves the view where it is.
        if (!messages.isEmpty() && messages.get(messages.size() - 1).getId() != lastId) {
            recyclerView.smoothScrollToPosition(messages.size() - 1);
        }
    }

    @Override
    public void onLoadMore(InfiniteScrollListener.PageRequest page) {
        // Older messages: asked only once the first history is in.
        if (chat != null && !messages.isEmpty()) loadHistory();
    }

    @Override
    public boolean isHeaderPosition(int position) {
        // A header goes at position 0 and wherever the date differs from the row above: dates
        // A,A,B give headers at 0 and 2.
        return position == 0 || (position > 0 && !getHeaderTitle(position).equals(getHeaderTitle(position - 1)));
    }

    @Override
    public CharSequence getHeaderTitle(int position) {
        // Out-of-range positions give "", so comparing at either end of the list never throws.
        return position < 0 || position >= messages.size() ? "" : messages.get(position).getDate();
    }

    private void sendText() {
        String text = inputText.getText().toString().trim();
        // Blank or all-space input sends nothing; the text is trimmed before sending.
        if (text.isEmpty()) return;
        socket.sendMessage(new MessageCreateEntity.Text(text));
        inputText.setText("");
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than a successful image pick with data, in a fragment that has a chat, is
        // ignored.
        if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || chat == null) return;
        uploadTimestamp = System.currentTimeMillis();
        // The timestamp in the name gives each pick its own cache file.
        File file = new File(getContext().getCacheDir(), "chat_" + uploadTimestamp + ".jpg");
        try (InputStream in = getContext().getContentResolver().openInputStream(data.getData())) {
            // A failed copy is shown as a toast and nothing is uploaded.
            Files.copy(in, file.toPath());
        } catch (Exception e) {
            onError(e.getMessage());
            return;
        }
        // The timestamp travels with the upload so its answer broadcast can be matched in the
        // receiver.
        getAppManager().enqueueTask(new FileUploadRest(MyApp.getSettings().getCachedToken(), file, uploadTimestamp, chat.getChatId()));
        getAppManager().startIfIdle();
    }

    private void openImage(String url) {
        ImageDialogFragment dialog = new ImageDialogFragment();
        Bundle args = new Bundle();
        args.putString("IMAGE", url);
        dialog.setArguments(args);
        // The "IMAGE" tag lets the dialog be found by tag in the fragment manager.
        dialog.show(getFragmentManager(), "IMAGE");
    }

    /**
     * Own messages (view type 1) and others' (0); a message with an image shows it instead of text.
     */
    class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is an own message and 0 someone else's; onCreateViewHolder picks the layout
            // from it.
            return messages.get(position).isMyMessage() ? 1 : 0;
        }

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View v = LayoutInflater.from(parent.getContext()).inflate(type == 1 ? R.layout.item_message_own : R.layout.item_message_other, parent, false);
            return new MessageViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MessageViewHolder holder, int i) {
            MessageEntity m = messages.get(i);
            // Image messages hide the text view, but the text is still set on the next lines.
            holder.textView.setVisibility(m.isImageExists() ? View.GONE : View.VISIBLE);
            holder.imageView.setVisibility(m.isImageExists() ? View.VISIBLE : View.GONE);
            holder.textView.setText(HtmlCompat.fromHtml(m.getMessageAsHtml(), 0));
            holder.timeView.setText(m.getTime());
            if (m.isImageExists()) Picasso.with(getContext()).load(m.getImageUrl()).into(holder.imageView);
            // The name and avatar views may be missing from a layout, hence the null checks.
            if (holder.nameView != null) holder.nameView.setText(m.getFirst_name());
            if (holder.avatarView != null) {
                Picasso.with(getContext()).load(m.getAvatarUrl()).transform(new CircleTransformation()).into(holder.avatarView);
            }
        }

        class MessageViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;
            private ImageView imageView;
            private TextView timeView;
            private TextView nameView;
            private ImageView avatarView;

            MessageViewHolder(View v) {
                super(v);
                textView = v.findViewById(R.id.message_text);
                imageView = v.findViewById(R.id.message_image);
                timeView = v.findViewById(R.id.message_time);
                nameView = v.findViewById(R.id.message_name);
                avatarView = v.findViewById(R.id.message_avatar);
                // The position is read at click time, because the holder is reused for other rows.
                imageView.setOnClickListener(view -> openImage(messages.get(getAdapterPosition()).getImageUrl()));
            }
        }
    }
}
