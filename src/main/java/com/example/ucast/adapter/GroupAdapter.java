/*
 * Lists GroupBean names and marks the selected position through the row's selected state, which
 * the layout can style. The selection is a position, not a group, so it stays at the same index
 * when the list is replaced.
 */
package com.example.ucast.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ucast.R;
import com.example.ucast.api.bean.GroupBean;

/**
 * List of an app's groups. The selected group's row is marked (selected state); the first group
 * is selected until another is chosen.
 */
public class GroupAdapter extends BaseListAdapter<GroupBean> {

    /**
     * 0 marks the first row before any choice, even when the list is empty.
     */
    private int selectedPosition = 0;

    public GroupAdapter() {
        super(true, false);
    }

    /**
     * Does not notify; the rows change only after a rebind, such as notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    protected BaseViewHolder<GroupBean> createItemHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_iptv_group, parent, false);
        return new GroupHolder(view);
    }

    private class GroupHolder extends BaseViewHolder<GroupBean> {

        private TextView nameView;

        GroupHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView(View itemView) {
            nameView = itemView.findViewById(R.id.group_name);
        }

        @Override
        public void bindWithPosition(GroupBean group, int position) {
            // The selected state is set before super stores the item and calls bind, so both the
            // selected and unselected looks are reset on reused holders.
            itemView.setSelected(position == selectedPosition);
            super.bindWithPosition(group, position);
        }

        @Override
        public void bind(GroupBean group) {
            nameView.setText(group.getName());
        }
    }
}
