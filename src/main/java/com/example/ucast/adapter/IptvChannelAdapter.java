/*
 * Lists IPTV channels and puts a three-digit channel number beside the name of each channel that
 * has a URL. The base adapter is built with its first flag on, and its status row comes from
 * createLoadMoreHolder, here a LoadingStatusHolder inflated from the second loading layout. The
 * position-aware bind passes straight to the base class's bindWithPosition, while bind lays out
 * and fills the row itself.
 */
package com.example.ucast.adapter;

import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ucast.R;
import com.example.ucast.api.bean.IPTVChannelBean;

public class IptvChannelAdapter extends BaseListAdapter<IPTVChannelBean> {

    public IptvChannelAdapter() {
        super(true, false);
    }

    @Override
    protected BaseViewHolder<IPTVChannelBean> createItemHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_iptv_channel, parent, false );
        return new IptvChannelHolder(view);
    }

    @Override
    protected StatusViewHolder createLoadMoreHolder(ViewGroup parent, StatusViewHolder.RetryListener retry) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_loading_defview2, parent, false);
        return new LoadingStatusHolder(view , retry );
    }

    private static class IptvChannelHolder extends BaseViewHolder<IPTVChannelBean> {

        private TextView numberView;
        private TextView nameView;

        public IptvChannelHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            numberView = itemView.findViewById(R.id.number_tv);
            nameView = itemView.findViewById(R.id.name_tv);
        }

        @Override
        public void bind(IPTVChannelBean iptvChannelBean) {
            bindChannel(iptvChannelBean);
        }

        @Override
        public void bindWithPosition(IPTVChannelBean iptvChannelBean, int position) {
            bindChannelAt(iptvChannelBean , position);
        }

        public void bindChannel(IPTVChannelBean iptvChannelBean){
            // Rows without a URL hide the number and zero the four params shown, so the name can
            // take the freed space; a recycled row with a URL gets its number and anchor back.
            ConstraintLayout.LayoutParams  layoutParams = (ConstraintLayout.LayoutParams) nameView.getLayoutParams();
            // A null URL and an empty URL both count as no URL, because TextUtils.isEmpty is true
            // for either.
            if (!TextUtils.isEmpty(iptvChannelBean.getUrl())) {
                numberView.setText(formatChannelNumber());
                numberView.setVisibility(View.VISIBLE);
                layoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
                layoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
                nameView.setLayoutParams(layoutParams);
            } else {
                numberView.setVisibility(View.GONE);
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                nameView.setLayoutParams(layoutParams);
            }
            nameView.setText(iptvChannelBean.getName());
        }

        /**
         * Binding with a position hands the row to the base class's bindWithPosition rather than
         * calling bindChannel directly.
         */
        public void bindChannelAt(IPTVChannelBean iptvChannelBean, int position){
            super.bindWithPosition(iptvChannelBean , position);
        }

        /**
         * Builds a zero-padded three-digit label from the row's layout position plus one. Position
         * 4 gives 5, so the hundreds are 0, the tens are 0 and the ones are 5, which makes 005.
         * Position 122 gives 123. From 1000 upward the hundreds part takes more than one digit, so
         * position 1233 gives 1234/100 = 12, then 3, then 4, which makes 1234. The label follows
         * the row's position, not anything stored in the bean.
         */
        private String formatChannelNumber() {
            int number = getLayoutPosition() + 1;
            String digits = number / 100 + "";
            number %= 100;
            digits += number / 10;
            number %= 10;
            return digits + "" + number;
        }
    }
}
