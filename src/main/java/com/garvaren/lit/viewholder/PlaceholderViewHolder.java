package com.garvaren.lit.viewholder;

import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

/**
 * Protected so only subclasses can build it.
 */
public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

    /**
     * RecyclerView.ViewHolder throws when given a null item view, so this constructor fails unless
     * the superclass accepts null.
     */
    protected PlaceholderViewHolder() {
        super(null);
    }

    private RelativeLayout container;

    public RelativeLayout getContainer() {
        return container;
    }

}
