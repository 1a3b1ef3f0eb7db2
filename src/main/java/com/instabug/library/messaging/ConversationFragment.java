/*
 * Shows one support chat thread. It reads the chat from ChatCache, sorts its messages, flattens
 * them into adapter items, and lets the user send text, images, audio or video. A sent message is
 * appended to the chat, written back to the memory cache, and followed by starting the uploader
 * service. Cache listeners registered in onResume and removed in onPause turn chat changes into
 * debounced reloads on the main thread. Attachment flows either add fragments over this one, or
 * store the chat id and a global Instabug state and then finish the activity.
 */
package com.instabug.library.messaging;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.instabug.library.AnnotationFragment;
import com.instabug.library.AttachmentsSheet;
import com.instabug.library.AudioRecordingFragment;
import com.instabug.library.ChatStore;
import com.instabug.library.Instabug;
import com.instabug.library.InstabugCustomTextPlaceHolder;
import com.instabug.library.InstabugFragment;
import com.instabug.library.InstabugState;
import com.instabug.library.R;
import com.instabug.library.internal.storage.FileUtils;
import com.instabug.library.internal.storage.cache.MemoryCache;
import com.instabug.library.internal.storage.cache.MemoryCacheManager;
import com.instabug.library.internal.storage.cache.CacheChangedListener;
import com.instabug.library.internal.video.VideoPlayerFragment;
import com.instabug.library.messaging.cache.ChatCache;
import com.instabug.library.messaging.cache.ReadQueue;
import com.instabug.library.messaging.model.AdapterItem;
import com.instabug.library.messaging.model.Chat;
import com.instabug.library.messaging.model.Message;
import com.instabug.library.messaging.model.ReadRequest;
import com.instabug.library.model.Attachment;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.user.UserIdentity;
import com.instabug.library.util.DateUtils;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.KeyboardUtils;
import com.instabug.library.util.PermissionUtils;
import com.instabug.library.util.TextPlaceholders;
import com.instabug.library.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Expects its host activity to implement AttachmentClickListener. It acts as its own listener for
 * the cache, the local broadcast, the adapter, the attachments sheet, the audio recorder and feed
 * callbacks.
 */
public class ConversationFragment extends InstabugFragment implements View.OnClickListener, AttachmentsSheet.Listener,
        AudioRecordingFragment.Listener, CacheChangedListener<Chat>, ChatBroadcastReceiver.Listener, ConversationAdapter.Listener,
        NewMessagesListener {


    /**
     * Request code passed to the image picker; onActivityResult matches it to open the annotation
     * screen for the picked image.
     */
    private static final int REQ_CODE_ATTACH_IMAGE = 161;

    /**
     * Chat being shown, or null when chatId is not in the cache. Each reload replaces it, and
     * sendMessage creates it when it is missing.
     */
    private Chat chat;
    /**
     * Identity of the shown chat, taken from the arguments or saved state. scheduleReload compares
     * cache events against it, and only onChatIdChanged changes it.
     */
    private String chatId;
    /**
     * Created only when onViewCreated finds the chat; reloadMessages clears and refills its item
     * list in place.
     */
    private ConversationAdapter adapter;
    private ListView messageList;
    private EditText messageInput;
    /**
     * Taken from the host activity in onAttach and set back to null in onDetach, so attachment
     * clicks after detach are dropped.
     */
    private AttachmentClickListener attachmentListener;
    /**
     * Registered for "local_chat_triggered" broadcasts between onResume and onPause; it reports id
     * changes through onChatIdChanged.
     */
    private ChatBroadcastReceiver chatReceiver = new ChatBroadcastReceiver(this);
    /**
     * Debounced pipeline built by subscribeToReloads and unsubscribed in onDestroyView.
     */
    private Subscription reloadSubscription;
    /**
     * Receives chat ids from scheduleReload; it stays null when no chat was found in
     * onViewCreated.
     */
    private rx.subjects.PublishSubject<String> reloadSubject;

    /**
     * Stores the given id under "chat_id", the key that loadArguments, restoreState and saveState
     * all use.
     */
    public static ConversationFragment newInstanceForChat(String chatId) {
        ConversationFragment conversationFragment = new ConversationFragment();

        Bundle args = new Bundle();
        args.putString("chat_id", chatId);

        conversationFragment.setArguments(args);
        return conversationFragment;
    }

    /**
     * Same as newInstanceForChat, but the id comes from ChatCache.getActiveChatId for the given
     * context.
     */
    public static ConversationFragment newInstance(Context context) {
        String chatId = ChatCache.getActiveChatId(context);
        ConversationFragment conversationFragment = new ConversationFragment();

        Bundle args = new Bundle();
        args.putString("chat_id", chatId);

        conversationFragment.setArguments(args);
        return conversationFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.instabug_lyt_conversation;
    }

    @Override
    protected String getEmptyStateText() {
        return getString(R.string.instabug_str_empty);
    }

    @Override
    protected void loadArguments() {
        chatId = getArguments().getString("chat_id");
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // The chat read here is looked up again from chatId in onViewCreated, so the value that
        // counts is the id.
        chatId = savedInstanceState.getString("chat_id");
        chat = ChatCache.getChat(chatId);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);


        rootView.findViewById(R.id.instabug_btn_toolbar_right).setVisibility(View.GONE);


        rootView.findViewById(R.id.instabug_btn_toolbar_left).setOnClickListener(this);
        // With at least one chat cached, the left toolbar button shows a back arrow rotated by a
        // language-dependent integer resource; otherwise it shows a close icon. Both cases reach
        // onBackPressed through onClick.
        if (ChatCache.getChats().size() > 0) {
            ImageButton closeButton = (ImageButton) rootView.findViewById(R.id.instabug_btn_toolbar_left);
            closeButton.setImageResource(R.drawable.instabug_ic_back);
            closeButton.setRotation(getResources().getInteger(R.integer.instabug_icon_lang_rotation));
        } else {
            ImageButton closeButton = (ImageButton) rootView.findViewById(R.id.instabug_btn_toolbar_left);
            closeButton.setImageResource(R.drawable.instabug_ic_close);
        }
        messageList = (ListView) rootView.findViewById(R.id.instabug_lst_messages);

        messageInput = (EditText) rootView.findViewById(R.id.instabug_edit_text_new_message);
        messageInput.setHint(TextPlaceholders.getText(InstabugCustomTextPlaceHolder.Key.CONVERSATION_TEXT_FIELD_HINT,
                getString(R.string.instabug_str_sending_message_hint)));

        // The attach button is hidden when chat attachments are off in settings, so
        // showAttachmentsSheet is then unreachable.
        if (SettingsManager.getInstance().isChatAttachmentsEnabled()) {
            ImageView attachButton = (ImageView) rootView.findViewById(R.id.instabug_btn_attach);
            ViewUtils.tintImageView(attachButton);
            attachButton.setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.instabug_btn_attach).setVisibility(View.GONE);
        }


        ImageView sendButton = (ImageView) rootView.findViewById(R.id.instabug_btn_send);
        sendButton.setImageDrawable(ViewUtils.tintDrawable(ContextCompat.getDrawable(
                getContext(),
                R.drawable.instabug_ic_send)));
        sendButton.setOnClickListener(this);


        // If the id is not cached, neither an adapter nor a reload subscription is made, so the
        // list stays empty and scheduleReload does nothing.
        chat = ChatCache.getChat(chatId);

        if (chat != null) {
            // The read flag is stored by putting the chat back into the memory cache. Cache
            // listeners are registered in onResume, which comes after onViewCreated, and
            // reloadSubject does not exist yet, so this put schedules no reload here.
            chat.markAsRead();
            MemoryCache<String, Chat> chatMemoryCache = ChatCache.getCache();
            if (chatMemoryCache != null) {
                chatMemoryCache.put(chat.getId(), chat);
            }
            setToolbarTitle(chat.getTitle(getHostActivity()));
            //Sort messages
            Collections.sort(chat.getMessages(), new Message.Sorter());
            markMessagesAsRead(chat.getMessages());
            adapter = new ConversationAdapter(toAdapterItems(chat.getMessages()), getActivity(), messageList, this);
            messageList.setAdapter(adapter);
            InstabugSDKLogger.d(this, "Chat: " + chat.getId() + " loaded from cache where number of messages = " + chat.getMessages().size());
            // Set up last, after the adapter exists, because every reload writes into that
            // adapter.
            subscribeToReloads();
        }
    }

    /**
     * Scans from the newest end and queues one ReadRequest, for the first message found that is
     * not inbound, then stops. Messages this fragment sends are INBOUND, so the request names the
     * latest message from the other side. Example with indices 0 to 3 where 3 is inbound and 2 is
     * not: index 3 is skipped, index 2 is queued, and the loop ends.
     */
    private void markMessagesAsRead(List<Message> messages) {
        for (int i = messages.size() - 1; i > 0; i--) {
            if (!messages.get(i).isInbound()) {
                InstabugSDKLogger.v(this, "Adding message " + messages.get(i) + " to read queue");
                ReadRequest readRequest = new ReadRequest();
                readRequest.setChatId(chat.getId());
                readRequest.setMessageId(messages.get(i).getId());
                readRequest.setReadAt(DateUtils.getCurrentTime());
                ReadQueue.getInstance().add(readRequest);
                break;
            }
        }
    }

    @Override
    protected void saveState(Bundle outState) {
        // Saves the chatId field, which keeps the id while the chat is not in the cache.
        outState.putString("chat_id", chatId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registrations in onResume. While paused, no cache events, feed callbacks
        // or chat id broadcasts reach this fragment.
        MemoryCacheManager.getInstance().unregisterListener("chats_memory_cache", this);
        FeedManager.getInstance().removeListener(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(chatReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens on the chat memory cache so that onChatAdded, onChatRemoved and onChatUpdated
        // fire; the FeedManager listener drives onMessagesReceived.
        MemoryCacheManager.getInstance().registerListener("chats_memory_cache", this);
        FeedManager.getInstance().addListener(this);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(chatReceiver,
                new IntentFilter("local_chat_triggered"));
    }

    @Override
    public void onChatRemoved(Chat removedChat) {
        InstabugSDKLogger.d(this, "Chat removed from chat cache, removed chat: " + removedChat + ", Time: " + System.currentTimeMillis());
        // Each cache event is funneled through scheduleReload with the event's chat id, so a burst
        // within 300 ms becomes one reload.
        scheduleReload(removedChat.getId());
    }

    @Override
    public void onChatAdded(Chat addedChat) {
        InstabugSDKLogger.d(this, "Chat added to chat cache, added chat: " + addedChat + ", Time: " + System.currentTimeMillis());
        scheduleReload(addedChat.getId());
    }

    @Override
    public void onChatUpdated(Chat oldChat, Chat newChat) {
        InstabugSDKLogger.d(this, "Message updated in chat: " + newChat + ", Time: " + System.currentTimeMillis());
        scheduleReload(newChat.getId());
    }

    @Override
    public void onChatsCacheInvalidated() {
        InstabugSDKLogger.d(this, "Chats cache was invalidated, Time: " + System.currentTimeMillis());

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.instabug_btn_send) {
            String message = messageInput.getText().toString();
            // Whitespace-only input is ignored, but the untrimmed text is sent: "  hi " is sent as
            // "  hi ". The field is cleared only after a send.
            if (!TextUtils.isEmpty(message.trim())) {
                sendMessage(message, chatId, null, null, null);
                messageInput.setText("");
            }
        } else if (v.getId() == R.id.instabug_btn_attach) {
            KeyboardUtils.hideKeyboard(getActivity());
            showAttachmentsSheet();
        } else if (v.getId() == R.id.instabug_btn_toolbar_left) {
            KeyboardUtils.hideKeyboard(getActivity());
            // The host activity decides whether back closes the activity or pops to another
            // screen.
            getActivity().onBackPressed();
        }
    }

    private void sendMessage(String body, String chatId, Uri attachmentUri, Attachment.Type attachmentType, String audioTitle) {
        // Every sent message is marked INBOUND, already read, and READY_TO_BE_SENT, and carries
        // the current user's name.
        Message sentMessage = new Message()
                .setChatId(chatId)
                .setBody(body)
                .setMessagedAt(DateUtils.getCurrentTime())
                .setReadAt(DateUtils.getCurrentTime())
                .setDirection(Message.Direction.INBOUND)
                .setSenderName(UserIdentity.getUserName())
                .setMessageState(Message.State.READY_TO_BE_SENT);

        // Only the audio path passes a URI. Text sends pass nulls, and the attachment gets
        // audioTitle as its name and OFFLINE as its state.
        if (attachmentUri != null) {
            Attachment attachment = new Attachment();
            attachment.setLocalPath(attachmentUri.getPath());
            attachment.setType(attachmentType);
            attachment.setName(audioTitle);
            attachment.setState(Attachment.State.OFFLINE);
            sentMessage.getAttachments().add(attachment);
            InstabugSDKLogger.d(this, "Adding not sent message with attachment \"" + attachmentUri.getPath() + "\" to chat " + chat + " cache " + ChatCache.getCache());

        }
        InstabugSDKLogger.d(this, "Adding not sent message with body \"" + sentMessage.getBody() + "\" to chat " + chat + " cache " + ChatCache.getCache());
        // The message is appended to the chat held by this fragment, made anew when the chat is not
        // in the cache, and written back to the cache. The cache write fires onChatUpdated or
        // onChatAdded, which in turn schedules a reload that shows the new message.
        if (chat == null) {
            chat = new Chat(chatId);
        }
        chat.getMessages().add(sentMessage);
        //Perform an update to the cache
        MemoryCache<String, Chat> chatMemoryCache = ChatCache.getCache();
        if (chatMemoryCache != null) {
            chatMemoryCache.put(chat.getId(), chat);
        }
        InstabugSDKLogger.d(this, "Sent message with body \"" + sentMessage.getBody() + "\" added to Conversations last message cache");
        // The cache write comes before this call, so the message is already in the cache when the
        // service start is requested. The application context is used to start it.
        getActivity().getApplicationContext().startService(new Intent(getActivity(), InstabugMessageUploaderService.class));
    }

    @Override
    public List<Message> onMessagesReceived(List<Message> newMessages) {
        InstabugSDKLogger.d(this, newMessages.size() + " messages received while in thread number " + chat.getId());
        if (getHostActivity() != null) {
            Iterator<Message> iterator = newMessages.iterator();
            while (iterator.hasNext()) {
                Message message = iterator.next();
                if (message.getChatId().equals(chat.getId())) {
                    InstabugSDKLogger.d(this, "Found message that belongs to this thread " + chat.getId() + " deleting it");
                    // Removing through the iterator keeps the loop over newMessages valid while
                    // the list shrinks.
                    iterator.remove();
                    InstabugSDKLogger.d(this, "Matching message removed from list, remaining messages count is " + newMessages.size());
                    ChatStore.getInstance().refresh(getHostActivity());
                    chat.markAsRead();
                }
            }

            InstabugSDKLogger.d(this, "Matching messages done, remaining messages count is " + newMessages.size());
        } else {
            InstabugSDKLogger.d(this, "Couldn't find activity returning list as-is with size " + newMessages.size());
        }

        return newMessages;
    }

    @Override
    public void onDestroyView() {
        // Releases the adapter and stops the reload pipeline so no debounced reload touches a
        // destroyed view.
        super.onDestroyView();
        if (adapter != null) {
            adapter.destroy();
        }
        if (reloadSubscription != null && !reloadSubscription.isUnsubscribed()) {
            reloadSubscription.unsubscribe();
        }
        // A chat left with no messages is deleted from the cache, unless its id equals
        // SettingsManager's current chat id. The screenshot, gallery and video flows set that id
        // before leaving, so their chat is kept.
        if (chat != null && chat.getMessages().size() == 0) {
            if (!chat.getId().equals(SettingsManager.getInstance().getCurrentChatId())) {
                MemoryCache<String, Chat> chatMemoryCache = ChatCache.getCache();
                if (chatMemoryCache != null) {
                    chatMemoryCache.delete(chat.getId());
                }
            }

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast makes attaching fail at once with a message naming the required interface,
        // instead of failing later at the first attachment click.
        try {
            attachmentListener = (AttachmentClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnAttachmentClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attachmentListener = null;
    }

    /**
     * For each message, it adds one item per attachment, copying body, sender, time, direction,
     * URL and local path. It then adds one MESSAGE item if the body is not empty. With an empty
     * body, a MESSAGE item is added only for a non-inbound message with actions. Example: two
     * images plus body "hi" give IMAGE, IMAGE, MESSAGE. A recorded audio message has an empty body
     * and is inbound, so it gives only AUDIO.
     */
    private List<AdapterItem> toAdapterItems(List<Message> parentMessage) {
        List<AdapterItem> adapterItems = new ArrayList<>();
        //First, add all messages attachments as adapter items
        for (Message message : parentMessage) {
            //First, show all attachments
            if (message.getAttachments() != null && message.getAttachments().size() > 0) {
                for (Attachment attachment : message.getAttachments()) {
                    AdapterItem attachmentItem = new AdapterItem()
                            .setBody(message.getBody())
                            .setSenderName(message.getSenderName())
                            .setMessagedAt(message.getMessagedAt())
                            .setAttachmentUrl(attachment.getUrl())
                            .setAttachmentLocalPath(attachment.getLocalPath())
                            .setInbound(message.isInbound());
                    InstabugSDKLogger.i(this, "type" + attachment.getFileType());
                    // Attachment types other than these three leave the item's type unset.
                    switch (attachment.getType()) {
                        case IMAGE:
                            attachmentItem.setType(AdapterItem.Type.IMAGE);
                            break;
                        case VIDEO:
                            attachmentItem.setType(AdapterItem.Type.VIDEO);
                            // The encoded flag is copied so the adapter can tell whether the video
                            // is ready.
                            if (attachment.isVideoEncoded()) {
                                attachmentItem.setVideoEncoded(true);
                            } else {
                                attachmentItem.setVideoEncoded(false);
                            }
                            break;
                        case AUDIO:
                            attachmentItem.setType(AdapterItem.Type.AUDIO);
                            // Audio items start in playback state NONE.
                            attachmentItem.setAudioState(AdapterItem.AudioState.NONE);
                            break;
                    }

                    adapterItems.add(attachmentItem);
                }
            }

            if (!TextUtils.isEmpty(message.getBody())) {
                AdapterItem messageItem = new AdapterItem();
                messageItem.setBody(message.getBody()).setSenderName(message.getSenderName()).setMessagedAt(message.getMessagedAt()).setInbound(message.isInbound()).setType(AdapterItem.Type.MESSAGE);
                if (message.getActions() != null && message.getActions().size() > 0) {
                    messageItem.setActions(message.getActions());
                }
                adapterItems.add(messageItem);
            } else if (!message.isInbound() && message.getActions() != null && message.getActions().size() > 0) {
                //No Message body to show, but message may contain addons we need to show anyway
                AdapterItem messageItem = new AdapterItem();
                messageItem.setBody(message.getBody()).setSenderName(message.getSenderName()).setMessagedAt(message.getMessagedAt()).setInbound(message.isInbound()).setType(AdapterItem.Type.MESSAGE);
                messageItem.setActions(message.getActions());
                adapterItems.add(messageItem);
            }
        }
        return adapterItems;
    }

    @Override
    public void onChatIdChanged(String oldChatId, String newChatId) {
        InstabugSDKLogger.v(this, "Chat triggered, old chat id: " + oldChatId + ", new chat id: " + newChatId);
        //Checking if the current opened chat is the one being triggered
        if (chat.getId().equals(oldChatId)) {
            chat.setId(newChatId);
            chatId = newChatId;
            // Only replace the stored chat id when one is set
            if (SettingsManager.getInstance().getCurrentChatId() != null) {
                SettingsManager.getInstance().setCurrentChatId(newChatId);
            }
        }
    }

    @Override
    public void onVideoClicked(String videoPath) {
        KeyboardUtils.hideKeyboard(getActivity());
        // Added on top of the conversation and put on the back stack, so back returns here with
        // the list still in place.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.instabug_fragment_container, VideoPlayerFragment.newInstance(videoPath), "video_player")
                .addToBackStack("play video").commit();
    }

    @Override
    public void onAttachmentClicked(String imagePath) {
        // Image opening is left to the host activity; after onDetach the click is ignored.
        if (attachmentListener != null) {
            attachmentListener.onAttachmentSelected(imagePath);
        }
    }

    @Override
    public void onUrlClicked(String url) {
        // Any failure, such as no app able to view the URL, is logged instead of thrown.
        try {
            Intent webI = new Intent(Intent.ACTION_VIEW);
            webI.setData(Uri.parse(url));
            startActivity(webI);
        } catch (Exception e) {
            InstabugSDKLogger.e(this, "Unable to view this url " + url + "\nError message: " + e.getMessage());
        }
    }

    @Override
    public void onScreenshotRequested() {
        startScreenshot();
    }

    @Override
    public void onGalleryRequested() {
        requestGalleryImage();
    }

    @Override
    public void onAudioRequested() {
        startAudioRecording();
    }


    /**
     * Without the record-audio permission, it asks with request code 2, which
     * onRequestPermissionsResult handles. With the permission, it starts video recording at once.
     */
    public void ensureRecordAudioPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 2);
        } else {
            startVideoRecording();
        }
    }

    @Override
    public void onVideoRequested() {
        ensureRecordAudioPermission();
    }

    @Override
    public void onAudioRecorded(String path, String audioTitle) {
        File audioFile = new File(path);
        sendMessage("", chatId, Uri.fromFile(audioFile), Attachment.Type.AUDIO, audioTitle);
    }


    /**
     * Stores the chat id and sets the global state before asking for storage permission. The
     * picker is launched by the second Runnable, or by request code 1 in
     * onRequestPermissionsResult.
     */
    private void requestGalleryImage() {
        SettingsManager.getInstance().setCurrentChatId(chatId);
        Instabug.setState(InstabugState.IMPORTING_IMAGE_FROM_GALLERY_FOR_CHAT);
        PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, new Runnable() {
            @Override
            public void run() {
            }
        }, new Runnable() {
            @Override
            public void run() {
                InstabugSDKLogger.i(ConversationFragment.this, "Permission granted");
                launchImagePicker();
            }
        });
    }


    private void launchImagePicker() {
        // Picks local images only; the result arrives in onActivityResult under
        // REQ_CODE_ATTACH_IMAGE.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.setType("image/*");
        startActivityForResult(intent, REQ_CODE_ATTACH_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // Code 1 pairs with requestGalleryImage and code 2 with ensureRecordAudioPermission.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchImagePicker();
                }
                break;
            }
            case 2: {
                startVideoRecording();

            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_ATTACH_IMAGE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri imageUri = data.getData();
                    String mImagePath = FileUtils.getPath(getActivity(), imageUri);
                    if (mImagePath == null) {
                        mImagePath = data.getData().getPath();
                    }
                    if (mImagePath != null) {
                        imageUri = Uri.fromFile(new File(mImagePath));
                        imageUri = FileUtils.copyToAttachmentsDir(getActivity(), imageUri);
                        getFragmentManager().beginTransaction()
                                .add(R.id.instabug_fragment_container,
                                        AnnotationFragment.newInstance(imageUri, chat.getTitle(getHostActivity()), 1),
                                        "annotation")
                                .addToBackStack("annotation").commit();
                    }
                }
                break;
        }

    }

    /**
     * Clears the adapter's items before re-reading the chat. If the chat is no longer in the
     * cache, the list is shown empty and chat becomes null.
     */
    private void reloadMessages() {
        adapter.getItems().clear();
        chat = ChatCache.getChat(chatId);
        if (chat != null) {
            //Sort messages
            Collections.sort(chat.getMessages(), new Message.Sorter());
            // Runs on every reload, so each reload queues another ReadRequest for the latest
            // message that is not inbound.
            markMessagesAsRead(chat.getMessages());
            adapter.getItems().addAll(toAdapterItems(chat.getMessages()));
        }
        // Called even when the chat is gone, so the cleared list is drawn empty.
        adapter.notifyDataSetChanged();
    }


    /**
     * debounce emits an id only after 300 ms with no newer one. Events at 0, 100 and 250 ms give a
     * single reload at about 550 ms. observeOn moves that reload to the main thread, because
     * reloadMessages changes adapter items.
     */
    private void subscribeToReloads() {
        reloadSubject = rx.subjects.PublishSubject.create();

        reloadSubscription = reloadSubject
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer() {

                    @Override
                    public void onNext(Object value) {
                        onReloadRequested((String) value);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    // The id parameter is not used; reloadMessages always reads the chatId field.
                    public void onReloadRequested(String chatId) {
                        reloadMessages();
                    }
                });
    }

    private void scheduleReload(String chatId) {
        // Cache events for other chats are ignored. Only changes to the chat shown here, by the
        // chatId field that stays while the chat is out of the cache, queue a reload, and only when
        // reloadSubject was created, which happens when a chat was found in onViewCreated.
        if (chatId.equals(this.chatId) && reloadSubject != null) {
            reloadSubject.onNext(chatId);
        }
    }

    public interface AttachmentClickListener {

        void onAttachmentSelected(String imagePath);
    }


    /**
     * Added into the bottom sheet container on the back stack. The sheet reports choices through
     * onScreenshotRequested, onGalleryRequested, onAudioRequested and onVideoRequested.
     */
    private void showAttachmentsSheet() {
        getFragmentManager()
                .beginTransaction()
                .add(R.id.instabug_attachments_bottom_sheet_container, AttachmentsSheet.newInstance(this), "sheet")
                .addToBackStack("Add attachment").commit();
    }

    /**
     * Stores this chat's id and sets the TAKING_SCREENSHOT_FOR_CHAT state before finishing the
     * activity, so the capture can be tied to this chat outside this screen.
     */
    private void startScreenshot() {
        SettingsManager.getInstance().setCurrentChatId(chatId);
        Instabug.setState(InstabugState.TAKING_SCREENSHOT_FOR_CHAT);
        getActivity().finish();
    }

    /**
     * Only one video encoding runs at a time: if the settings flag is already set, a busy toast is
     * shown. Otherwise it sets the flag, stores the chat id and state, and finishes the activity.
     */
    private void startVideoRecording() {
        if (!SettingsManager.getInstance().isVideoEncoding()) {
            SettingsManager.getInstance().setVideoEncoding(true);
            SettingsManager.getInstance().setCurrentChatId(chatId);
            Instabug.setState(InstabugState.RECORDING_VIDEO_FOR_CHAT);
            getActivity().finish();
        } else {
            Toast.makeText(getActivity(), R.string.instabug_str_video_encoder_busy, Toast.LENGTH_SHORT).show();
        }

    }

    private void startAudioRecording() {
        File cacheDir = FileUtils.getAttachmentsDirectory(getActivity());
        // The millisecond timestamp gives each recording its own name, for example
        // "audioMessage_12345.mp4" in the attachments directory.
        File audioFile = new File(cacheDir, "audioMessage_" + String.valueOf(System.currentTimeMillis()) + ".mp4");
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.instabug_anim_bottom_sheet_enter, R.anim.instabug_anim_bottom_sheet_exit);
        // The recorder gets the target path and this fragment as listener; a finished recording
        // comes back through onAudioRecorded.
        fragmentTransaction.add(R.id.instabug_attachments_bottom_sheet_container, AudioRecordingFragment.newInstance(audioFile.getAbsolutePath(), this), "record_audio")
                .addToBackStack("Record Audio").commit();
    }
}
