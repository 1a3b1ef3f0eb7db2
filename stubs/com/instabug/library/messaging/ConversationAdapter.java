// Stand-in for Instabug's ConversationAdapter (the Instabug SDK is not served): the conversation's rows, one
// two-line list item each (sender, then text or attachment); tapping a row opens its attachment or link.
package com.instabug.library.messaging;

import android.app.Activity;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.instabug.library.messaging.model.AdapterItem;

import java.util.List;
import java.util.regex.Matcher;

public class ConversationAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final List<AdapterItem> items;
    private final Activity activity;
    private final ListView listView;
    private Listener listener;

    public ConversationAdapter(List<AdapterItem> items, Activity activity, ListView listView, Listener listener) {
        this.items = items;
        this.activity = activity;
        this.listView = listView;
        this.listener = listener;
        listView.setOnItemClickListener(this);
    }

    public List<AdapterItem> getItems() {
        return items;
    }

    public void destroy() {
        listView.setOnItemClickListener(null);
        listener = null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AdapterItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        AdapterItem item = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getSenderName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.getType() == AdapterItem.Type.MESSAGE
                ? item.getBody() : item.getType() + ": " + attachmentPath(item));
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener == null) {
            return;
        }
        AdapterItem item = items.get(position);
        if (item.getType() == AdapterItem.Type.IMAGE) {
            listener.onAttachmentClicked(attachmentPath(item));
        } else if (item.getType() == AdapterItem.Type.VIDEO) {
            listener.onVideoClicked(attachmentPath(item));
        } else if (item.getType() == AdapterItem.Type.MESSAGE && item.getBody() != null) {
            Matcher url = Patterns.WEB_URL.matcher(item.getBody());
            if (url.find()) {
                listener.onUrlClicked(url.group());
            }
        }
    }

    private static String attachmentPath(AdapterItem item) {
        return item.getAttachmentLocalPath() != null ? item.getAttachmentLocalPath() : item.getAttachmentUrl();
    }

    public interface Listener {
        void onVideoClicked(String videoPath);

        void onAttachmentClicked(String imagePath);

        void onUrlClicked(String url);
    }
}
