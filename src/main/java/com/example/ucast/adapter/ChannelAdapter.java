/*
 * Lists ChannelBean rows, each with a name, a playing marker and a favourite heart. The playing
 * row is the one whose handle and tp both equal the pair last given to setSelection. The heart's
 * selected state and its tap both read FavoriteChannelCache. A tap only reports the wanted state
 * to the FavoriteListener, which must make the change and refresh the row.
 */
package com.example.ucast.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ucast.R;
import com.example.ucast.api.bean.ChannelBean;
import com.example.ucast.local.channel.FavoriteChannelCache;

/**
 * List of DVB channels. The row of the channel the box plays (setSelection) is marked, and the
 * heart shows and toggles the favourite state kept by FavoriteChannelCache.
 */
public class ChannelAdapter extends BaseListAdapter<ChannelBean> {

    public interface FavoriteListener {
        /** isFav is the state asked for: true adds the favourite, false removes it. */
        void onFavClick(BaseViewHolder<ChannelBean> holder, boolean isFav);
    }

    private FavoriteListener favListener;
    /**
     * -1/-1 marks no row, unless a channel itself carries handle -1 and tp -1.
     */
    private int selectedHandle = -1;
    private int selectedTp = -1;

    public ChannelAdapter(boolean statusRow) {
        // Load-more is never on for channel lists.
        super(statusRow, false);
    }

    public void setFavListener(FavoriteListener favListener) {
        this.favListener = favListener;
    }

    /** Marks the channel with this handle (on transponder tp) as the one playing. */
    public void setSelection(int handle, int tp) {
        selectedHandle = handle;
        selectedTp = tp;
    }

    @Override
    protected BaseViewHolder<ChannelBean> createItemHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dvb_channel, parent, false);
        return new ChannelHolder(view);
    }

    /**
     * Non-static, so bind and the heart's tap can read the adapter's selection and favListener.
     */
    private class ChannelHolder extends BaseViewHolder<ChannelBean> {

        private TextView nameView;
        private View playingView;
        private View favView;

        ChannelHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView(View itemView) {
            nameView = itemView.findViewById(R.id.name_tv);
            playingView = itemView.findViewById(R.id.playing_tv);
            favView = itemView.findViewById(R.id.fav_iv);
            favView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item stays null until the first bind, so a tap on an unbound row is ignored.
                    if (item != null && favListener != null) {
                        // The wanted state is the inverse of the current one: tapping a favourite
                        // passes false.
                        favListener.onFavClick(ChannelHolder.this, !FavoriteChannelCache.isFavorite(item));
                    }
                }
            });
        }

        @Override
        public void bind(ChannelBean channel) {
            nameView.setText(channel.getName());
            // Both handle and tp must match, so channels that share a handle on different
            // transponders are told apart.
            boolean playing = channel.getHandle() == selectedHandle && channel.getTp() == selectedTp;
            itemView.setSelected(playing);
            playingView.setVisibility(playing ? View.VISIBLE : View.GONE);
            favView.setSelected(FavoriteChannelCache.isFavorite(channel));
        }
    }
}
