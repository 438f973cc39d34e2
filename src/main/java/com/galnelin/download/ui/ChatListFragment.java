/*
 * Shows the chat list in a RecyclerView and opens a chat in three cases: a row click, a pending
 * alias that matches on the first load, or a deep link ending in a chat id. onChats sorts each
 * incoming list and applies it to the adapter through a DiffUtil result. onMessages updates the
 * last message and unread count of loaded rows in place. Each path that opens a chat shows a new
 * ChatFragment, then pushes the title, subscriber count and image into the HomeFragment in
 * flContent. The adapter reads the fragment's chats field directly, so onChats swaps the list and
 * dispatches the diff together.
 */
package com.galnelin.download.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.strings.StringTable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.galnelin.download.MyApp;
import com.galnelin.download.R;
import com.galnelin.download.aentity.AllChats;
import com.galnelin.download.aentity.MessageEntity;
import com.galnelin.download.feed.AllChatsRest;
import com.galnelin.download.feed.BookmakersRest;
import com.galnelin.download.feed.TokenRest;
import com.galnelin.download.view.ImageTransform;

import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pro.userx.UserX;

public class ChatListFragment extends ChatFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * The list starts empty; onChats uses that emptiness to detect the first delivery.
     */
    private List<AllChats> chats = new ArrayList<>();
    private ChatListAdapter adapter = new ChatListAdapter();
    /**
     * The alias to open once the first list arrives; it is compared against each chat's alias in
     * onChats.
     */
    private String pendingAlias;
    private String referrer;
    /**
     * Built in onCreateView as a non-cancelable dialog and dismissed in onChatClick, so
     * onCreateView must have run before any click.
     */
    AlertDialog loadingDialog;

    static {
        StringTable.decode(355);
    }

    /**
     * Returns the first stored AllChats whose alias field equals the argument, or null. For a
     * non-null alias it also tells the HomeFragment in flContent to show its download state,
     * whether or not a row matched; a null alias returns before that call.
     */
    private AllChats findChatByAlias(String alias) {
        if (isNull(alias)) return null;

        RealmQuery<AllChats> query = where(AllChats.class);
        query.equalTo(StringTable.decode(341), alias);

        AllChats chat = query.findFirst();
        ((HomeFragment)getFragmentManager().findFragmentById(R.id.flContent)).showDownloadState();
        return chat;
    }

    @Override
    public void onResume() {
       super.onResume();
    }

    /**
     * position comes from getAdapterPosition; a value of -1 (no position) makes chats.get throw
     * IndexOutOfBoundsException.
     */
    public void onChatClick(int position) {
        AllChats chat = this.chats.get(position);
        Log.i(StringTable.decode(344), StringTable.decode(345) + chat.getAlias());

        // Опен чат
        ChatFragment chatFragment = new ChatFragment(chat);
        showNextFragment(chatFragment);
        // Ищем фрагмент
        HomeFragment fragment = (HomeFragment)getActivity().getSupportFragmentManager().findFragmentByTag(chatFragment.getFragmentTag());
        if (fragment != null) {
            fragment.showDialog(chat.getTitle());
        }
            // The fragment in flContent is cast to HomeFragment and gets the title, count and
            // image whether or not the tagged one was found.
            HomeFragment fragmentContent = (HomeFragment)getFragmentManager().findFragmentById(R.id.flContent);
            fragmentContent.showContent(true, chat.getTitle(),
                    chat.getSubsCnt(),
                    chat.getImageUrl());

            // Обновляем количество участников
            if (chat.getSubsCnt() != null) {
                fragmentContent.setSubtitle(chat.getSubsCnt());
            }

        // Dismissing is done even when the dialog is not showing, which AlertDialog tolerates.
        loadingDialog.dismiss();//скрываем диалог
    }

    @Override
    public void onClick(View view) {
        view.getId();

    }

    @Override
    protected void onViewReady() {

        Log.w(StringTable.decode(339), StringTable.decode(340));
        showDialog(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and prepares the loading dialog here; the RecyclerView itself
        // is looked up and wired on the first onChats call.
        View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.dialogNoBg));
        final View popupView = inflater.inflate(R.layout.fragment_loading_dialog, null);
        UserX.addScreenName(ChatListFragment.class, StringTable.decode(338));

        dialogBuilder.setView(popupView);
        dialogBuilder.setCancelable(false);
        loadingDialog = dialogBuilder.create();

        return view;

    }

    @Override
    public void onChats(List<AllChats> chats) {
        Log.w(StringTable.decode(346), StringTable.decode(347));

        // Read before the swap. If an earlier delivery was empty, the first-load setup below runs
        // again on the next one.
        boolean isEmpty = this.chats.isEmpty();

        try {
            // Sorts the caller's list in place before diffing, so diff positions match the order
            // the adapter will show.
            Collections.sort(chats, AllChats.Comparator.INSTANCE);

            // detectMoves is true, so reordered chats animate as moves. If sort or diff throws,
            // this.chats keeps the old list and the error is only logged.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new AllChats.DiffCallback(this.chats, chats), true);
            this.chats = chats;
            // Dispatch comes after the assignment so getItemCount already returns the new size
            // when the adapter callbacks run.
            diffResult.dispatchUpdatesTo(adapter);
        } catch (Throwable e) {
            Log.e(StringTable.decode(348), StringTable.decode(349), e);
        }

        if (isEmpty) {

            // Layout manager and adapter are attached on the first load, before a pending alias
            // is looked up.
            recyclerView = findView(R.id.chat_list);


            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);

            findChatByAlias(pendingAlias);
            Log.e(StringTable.decode(350), StringTable.decode(351) + pendingAlias);
            // When an alias is pending, the method always returns here, whether or not a chat
            // matched. It skips the deep link check. pendingAlias is not cleared.
            if (isNotNull(pendingAlias)) {
                AllChats item = null;
                // Linear search by alias that skips chats with a null alias; the first match wins.
                for (AllChats allChats : this.chats) {
                    if (allChats.getAlias() == null) continue;
                    if (allChats.getAlias().equals(pendingAlias)) {
                        item = allChats;
                        break;
                    }
                }
                if (item != null) {

                    // Опен чат
                    ChatFragment chatFragment = new ChatFragment(item, referrer, pendingAlias);
                    showNextFragment(chatFragment);
                    // Ищем фрагмент
                    HomeFragment fragment = (HomeFragment)getActivity().getSupportFragmentManager().findFragmentByTag(chatFragment.getFragmentTag());
                    if (fragment != null) {

                        fragment.showDialog(item.getTitle());
                    }
                    HomeFragment fragmentContent = (HomeFragment)getFragmentManager().findFragmentById(R.id.flContent);
                        fragmentContent.showContent(true, item.getTitle(),
                                item.getSubsCnt(),
                                item.getImageUrl());

                        // Обновляем количество участников
                        if (item.getSubsCnt() != null) {
                            fragmentContent.setSubtitle(item.getSubsCnt());
                        }

                }
                return;
            }
        }

        // Used only when the link text starts with the decode(352) prefix. The text after the last
        // '/' is compared with each chat id as a string, so a link ending in "/42" opens the chat
        // whose id is 42. A trailing slash leaves an empty string that matches no id.
        if (MyApp.deepLinkUri != null && MyApp.deepLinkUri.toString().startsWith(StringTable.decode(352))) {
            String substring = MyApp.deepLinkUri.toString().substring(MyApp.deepLinkUri.toString().lastIndexOf('/') + 1);
            for (AllChats item:this.chats) {
                if (!String.valueOf(item.getChatId()).equals(substring)) continue;

                ChatFragment chatFragment = new ChatFragment(item);
                showNextFragment(chatFragment);
                // Ищем фрагмент
                HomeFragment fragment = (HomeFragment)getActivity().getSupportFragmentManager().findFragmentByTag(chatFragment.getFragmentTag());
                if (fragment != null) {
                    fragment.showDialog(item.getTitle());
                }
                HomeFragment fragmentContent = (HomeFragment)getFragmentManager().findFragmentById(R.id.flContent);
                fragmentContent.showContent(true, item.getTitle(),
                        item.getSubsCnt(),
                        item.getImageUrl());

                if (item.getSubsCnt() != null) {
                    fragmentContent.setSubtitle(item.getSubsCnt());
                }

                // The link is cleared only on a match, so an unmatched link is tried again on
                // every later onChats.
                MyApp.deepLinkUri = null;
                return;
            }
        }
    }

    @Override
    public void onMessages(List<MessageEntity> data) {
        Log.w(StringTable.decode(353), StringTable.decode(354));
        if (chats == null) return;

        // Messages arriving before any list is loaded are dropped, not queued.
        if (chats.isEmpty()) return;

        for (MessageEntity messageEntity:data) {
            int index = -1;
            AllChats  chat = null;

            // Полчаем индекс по ид чата
            for (int i = 0; i < chats.size(); i++) {
                AllChats ch = chats.get(i);
                if (Objects.equals(ch.getChatId(), messageEntity.getChatId())) {
                    index = i;
                    chat = ch;
                    break;
                }
            }

            // Обновляем данные
            if (chat != null) {
                chat.setLastMessage(messageEntity);
                // Each message adds one, so three messages for the same chat in one batch raise
                // the count by 3. generateFields runs after both changes so its derived fields see
                // them.
                chat.setUnreadMessagesCount(chat.getUnreadMessagesCount() + 1);
                chat.generateFields();

                // Only that row is rebound; the list is not re-sorted, so a chat with a new
                // message keeps its position.
                adapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void onPermissionResult(int code, boolean granted) {

    }

    class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatViewHolder> {
        /**
         * The three patterns are compiled once per adapter and used in order in onBindViewHolder
         * to cut matched spans down to part of their text.
         */
        private Pattern firstStripPattern = Pattern.compile(StringTable.decode(611));
        private Pattern secondStripPattern = Pattern.compile(StringTable.decode(612));
        private Pattern thirdStripPattern = Pattern.compile(StringTable.decode(613));

        @Override
        public int getItemCount() {
            if(chats == null) return 0;
            return chats.size();
        }

        @Override
        public ChatViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chat_list, viewGroup, false);
            ChatViewHolder vh = new ChatViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ChatViewHolder viewHolder, int i) {
            AllChats allChat = chats.get(i);
            viewHolder.titleView.setText(allChat.getTitle());
                // The row for this alias is hidden and takes no height, but still takes an adapter
                // position.
                if (StringTable.decode(614).equals(allChat.getAlias())) {
                    viewHolder.itemView.setVisibility(View.GONE);
                    viewHolder.itemView.getLayoutParams().height = 0;
                } else {
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }

            Log.w(StringTable.decode(615), allChat.toString());
            SpannableStringBuilder result;
            try {
                // Flag 0 selects legacy HTML parsing. If conversion throws, the description starts
                // as empty text.
                result = new SpannableStringBuilder(androidx.core.text.HtmlCompat.fromHtml(allChat.getTitleAdd(), 0));
            } catch (Exception e) {
                e.printStackTrace();
                result = new SpannableStringBuilder();
            }
            // Заменяем каждое совпадение частью его текста
            try {
                // A fresh matcher is built after each replace because replace shifts later
                // offsets, and the old matcher scans the string as it was. The first loop keeps
                // characters 1 up to the delimiter, so a match with its delimiter at index 4 is
                // replaced by characters 1 to 3. The other two loops start at 2. A match without
                // its delimiter gives indexOf -1, so substring throws and the outer catch stops
                // all remaining stripping, keeping replacements already made.
                Matcher matcher = firstStripPattern.matcher(result.toString());
                while (matcher.find()) {
                    String matchedLink = matcher.group();
                    String substring = matchedLink.substring(1, matchedLink.indexOf(StringTable.decode(616)));
                    result.replace(matcher.start(), matcher.end(), substring);
                    matcher = firstStripPattern.matcher(result.toString());
                }

                matcher = secondStripPattern.matcher(result.toString());
                while (matcher.find()) {
                    String matchedLink = matcher.group();
                    String substring = matchedLink.substring(2, matchedLink.indexOf(StringTable.decode(617)));
                    result.replace(matcher.start(), matcher.end(), substring);
                    matcher = secondStripPattern.matcher(result.toString());
                }

                matcher = thirdStripPattern.matcher(result.toString());
                while (matcher.find()) {
                    String matchedLink = matcher.group();
                    String substring = matchedLink.substring(2, matchedLink.indexOf(StringTable.decode(618)));
                    result.replace(matcher.start(), matcher.end(), substring);
                    matcher = thirdStripPattern.matcher(result.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            viewHolder.descriptionView.setText(result);
            // The badge is hidden when the count text equals decode(619), and otherwise shows that
            // text as is.
            if (!allChat.getMsgCount().equals(StringTable.decode(619))) {
                viewHolder.countView.setVisibility(View.VISIBLE);
                viewHolder.countView.setText(allChat.getMsgCount());
            } else {
                viewHolder.countView.setVisibility(View.GONE);
            }
            if (i == 2) {
                viewHolder.descriptionView.setText(result);
            } else {
                viewHolder.descriptionView.setText(result);
            }
            // For these two aliases a non-empty description replaces the stripped HTML text.
            if (StringTable.decode(620).equals(allChat.getAlias()) || StringTable.decode(621).equals(allChat.getAlias())){
                if (!allChat.getDescription().isEmpty()){
                    viewHolder.descriptionView.setText(allChat.getDescription());
                }
            }
            viewHolder.dateView.setText(allChat.getDateTime());

            // Picasso shows app_icon while loading and app_icon_error on failure. into() cancels
            // any earlier request for the same recycled ImageView, so a reused row never shows a
            // stale image.
            RequestCreator request = Picasso.with(ChatListFragment.this.getContext()).load(allChat.getImageUrl());
            request.transform(new ImageTransform(300));
            request.placeholder(R.drawable.app_icon);
            request.error(R.drawable.app_icon_error);
            request.into(viewHolder.imageView);
        }

        class ChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView titleView;
            private TextView descriptionView;
            private TextView countView;
            private TextView dateView;
            private ImageView imageView;

            public ChatViewHolder(View v) {
                super(v);
                // The whole row is the click target, with the holder as its listener.
                v.setOnClickListener(this);
                titleView = v.findViewById(R.id.chat_title);
                descriptionView = v.findViewById(R.id.chat_message);
                countView = v.findViewById(R.id.chat_count);
                dateView = v.findViewById(R.id.chat_date);
                imageView = v.findViewById(R.id.chat_photo);
            }

            @Override
            public void onClick(View v) {
                // The three REST classes are queued in this order before startIfIdle is called,
                // then the chat opens without waiting for them.
                getAppManager().enqueueClass(TokenRest.class);
                getAppManager().enqueueClass(BookmakersRest.class);
                getAppManager().enqueueClass(AllChatsRest.class);
                getAppManager().startIfIdle();
                // The position is read at click time, so it reflects any moves dispatched since
                // the row was bound.
                ChatListFragment.this.onChatClick(getAdapterPosition());

            }
        }
    }
}
