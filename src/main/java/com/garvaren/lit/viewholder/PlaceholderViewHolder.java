package com.garvaren.lit.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.garvaren.lit.R;

/**
 * Row for positions past the last section; its container is the layout's background.
 */
public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

    public PlaceholderViewHolder(View itemView) {
        super(itemView);
        container = (RelativeLayout) itemView.findViewById(R.id.background);
    }

    private RelativeLayout container;

    public RelativeLayout getContainer() {
        return container;
    }

}
