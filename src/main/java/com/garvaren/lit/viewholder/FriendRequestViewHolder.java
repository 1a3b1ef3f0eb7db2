/*
 * Row holder that caches a dismiss image and a nested RecyclerView. Each is found by id once in
 * the constructor and handed out by its getter.
 */
package com.garvaren.lit.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.garvaren.lit.R;

public class FriendRequestViewHolder extends RecyclerView.ViewHolder {

    private ImageView       dismissImage;
    private RecyclerView    recyclerView;

    /**
     * A missing id leaves the matching field null; a view of another type under that id throws
     * ClassCastException.
     */
    public FriendRequestViewHolder(View itemView) {
        super(itemView);
        dismissImage    = (ImageView) itemView.findViewById(R.id.imgFriendRequestDismiss);
        recyclerView    = (RecyclerView) itemView.findViewById(R.id.recyclerView1);
    }

    public ImageView getDismissImage() {
        return dismissImage;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
