/*
 * Row holder that finds the linearLayoutContent container once in its constructor and returns that
 * cached LinearLayout from getContent.
 */
package com.garvaren.lit.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.garvaren.lit.R;

public class ContentViewHolder extends RecyclerView.ViewHolder {

    private LinearLayout content;

    public ContentViewHolder(View itemView) {
        super(itemView);
        // If the layout lacks this id, content stays null.
        content = (LinearLayout) itemView.findViewById(R.id.linearLayoutContent);
    }

    public LinearLayout getContent() {
        return content;
    }
}
