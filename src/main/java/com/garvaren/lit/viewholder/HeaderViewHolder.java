/*
 * Row holder for a section header that caches the header TextView and its RelativeLayout
 * background.
 */
package com.garvaren.lit.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvaren.lit.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder{

    private TextView            header;
    private RelativeLayout      background;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        // Both ids are looked up within this item view only, and the getters return these cached
        // references.
        background  = (RelativeLayout) itemView.findViewById(R.id.background);
        header      = (TextView) itemView.findViewById(R.id.tvHeader);
    }

    public TextView getHeader() {
        return header;
    }

    public RelativeLayout getBackground() {
        return background;
    }
}
