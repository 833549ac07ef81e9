/*
 * A full-screen channel search panel that hands all work to the SearchPresenter set with
 * setSearchPresenter. The search button stores the typed keyword, clears the list and calls
 * search; results come back through setChannels. The list's retry searches again with the newest
 * non-empty input, or else the stored keyword. Item taps go to playChannel and favourite toggles
 * go to updateChannel. Hiding the panel with GONE clears the input and list and shows the empty
 * hint again.
 */
package com.example.ucast.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.example.ucast.R;
import com.example.ucast.adapter.BaseListAdapter;
import com.example.ucast.adapter.BaseViewHolder;
import com.example.ucast.adapter.ChannelAdapter;
import com.example.ucast.adapter.ListDividerDecoration;
import com.example.ucast.api.bean.ChannelBean;
import com.example.ucast.module.dvb.DVBFragment;

import java.util.List;

/*
* 搜索结果显示专用布局
* 页面的输入框内容点击搜索，调用接口搜索，保存搜索的关键字，用作列表刷新时，重新搜索的内容参数
* 列表的重试也是调用接口，根据之前保存的关键字，来展示正确的搜索结果
* */
public class SearchLayout extends FrameLayout {
    private RecyclerView mChannelRv;
    private ChannelAdapter channelAdapter;
    private EditText searchEditText;
    private View searchTv;
    /**
     * Last searched keyword, reused by retry when the input box is empty.
     */
    private String mKey;

    private SearchLayout.SearchPresenter presenter;
    private View emptyView;

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_search, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    // 重置更新信息
    @Override
    public void setVisibility(int visibility) {
        // Every caller goes through this override, including the back button; only GONE resets,
        // while VISIBLE and INVISIBLE keep the current results.
        super.setVisibility(visibility);
        if (visibility == GONE) {
            searchEditText.setText("");
            channelAdapter.clearExtraItems();
            emptyView.setVisibility(VISIBLE);
        }
    }

    // 初始化视图，并添加交互监听
    private void initViews() {
        searchEditText = findViewById(R.id.edit_text);
        searchTv = findViewById(R.id.search_tv);
        mChannelRv = findViewById(R.id.channel_rv);
        emptyView = findViewById(R.id.recycler_view_empty);

        // 后退 按钮,消失当前面板
        findViewById(R.id.bt_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });

        // 搜索按钮
        searchTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取关键字，执行搜索
                mKey = searchEditText.getText().toString();
                // Only an empty string is refused; whitespace-only input passes TextUtils.isEmpty
                // and is searched.
                if (TextUtils.isEmpty(mKey)) {
                    Toast.makeText(getContext(), "Input can not be empty", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 搜索前，隐藏空列表提示
                emptyView.setVisibility(GONE);
                // 并且清除列表中的内容
                channelAdapter.clearExtraItems();
                presenter.search(mKey);
            }
        });
        initChannelList();
    }

    // 初始化列表视图
    private void initChannelList() {
        mChannelRv.setLayoutManager(new LinearLayoutManager(getContext()));
        channelAdapter = new ChannelAdapter(true);
        mChannelRv.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.VERTICAL,
                R.drawable.channel_item_decoration, false));
        mChannelRv.setAdapter(channelAdapter);
        // 设置页面相关交互监听
        channelAdapter.setPageListener(new BaseListAdapter.PageListener() {

            @Override
            public void onRetry() {
                // 获取输入框内容，不为空时使用最新的内容作为关键字
                final String input = searchEditText.getText().toString();
                // Empty input falls back to mKey, the keyword of the previous search.
                if (!TextUtils.isEmpty(input)) {
                    mKey = input;
                }
                // 重新搜索
                presenter.search(mKey);
            }

            @Override
            public void onLoadMore() {

            }
        });
        // 设置列表项的单击、播放监听
        channelAdapter.setItemClickListener(new BaseListAdapter.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 获取数据对象，播放通道
                final ChannelBean channelBean = channelAdapter.getItem(position);
                presenter.playChannel(channelBean);
            }
        });
        channelAdapter.setFavListener(new ChannelAdapter.FavoriteListener() {
            // holder.item is the channel bound to the tapped row, and the callback is given the
            // same holder and flag.
            @Override
            public void onFavClick(BaseViewHolder<ChannelBean> holder, boolean isFav) {
                // 点击了喜欢按钮，使用通道信息来更新收藏状态
                presenter.updateChannel(holder.item, isFav,
                        new DVBFragment.ChannelFavoriteCallback(holder, isFav));
            }
        });
    }

    /*从 presenter 获取到通道列表信息后，将通道信息设置到 adapter 上，刷新列表
    列表为空时显示空视图
    */
    public void setChannels(List<ChannelBean> channelBeans) {
        // Null and empty results are treated alike, both showing the adapter's empty state instead
        // of replacing the items.
        if (channelBeans == null || channelBeans.isEmpty()) {
            channelAdapter.showEmpty();
        } else {
            channelAdapter.updateItems(channelBeans);
        }
    }


    public interface SearchPresenter {
        //更新频道
        void updateChannel(ChannelBean channelBean, boolean isAddFavorite, DVBFragment.ChannelFavoriteCallback callback);

        // 搜索关键字
        void search(String keyword);

        // 播放当前频道
        void playChannel(ChannelBean channelBean);

    }

    public void setSearchPresenter(SearchLayout.SearchPresenter presenter) {
        this.presenter = presenter;
    }


    // 使得此布局截断用户的点击事件
    // 可以编辑输入框，但是不能点击到后层位置
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reach this only after the children, such as the input box, have declined them,
        // so the box stays usable.
        return true;
    }
}
