/*
 * Robolectric tests for behaviour shared by the list adapters. Each test builds an adapter, feeds
 * it IPTVChannelBean, MediaBean or IPTVAppBean items and, where rows must be inspected, attaches
 * it with show to a RecyclerView of fixed size. After each data change a test calls layout again
 * before counting or reading children, because rows become children only after a measure and
 * layout. Channel-number cases bind holders directly instead, and the last test exercises
 * EmptyLayout on its own.
 */
package com.example.ucast.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.ucast.R;
import com.example.ucast.api.bean.IPTVAppBean;
import com.example.ucast.api.bean.IPTVChannelBean;
import com.example.ucast.api.bean.MediaBean;
import com.example.ucast.widget.EmptyLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The rules the list screens rest on: the status row, retry, click positions, the IPTV channel
 * number, the divider that skips the last row, and the page-level EmptyLayout.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {

    /**
     * The application context from Robolectric, shared by every view and adapter built here.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds count channels whose cid, name and url come from the index; for example, index 2
     * gives c2, Channel 2 and a loopback url ending /2. Every channel has a non-empty url, so its
     * number is shown.
     */
    private static List<IPTVChannelBean> channels(int count) {
        List<IPTVChannelBean> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            IPTVChannelBean bean = new IPTVChannelBean();
            bean.setCid("c" + i);
            bean.setName("Channel " + i);
            bean.setUrl("http://127.0.0.1/" + i);
            list.add(bean);
        }
        return list;
    }

    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView rv = new RecyclerView(context);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(adapter);
        layout(rv);
        return rv;
    }

    /**
     * Exact specs of 1080 by 4000 pixels give a viewport tall enough for the few rows these tests
     * lay out, so getChildCount matches the adapter's row count.
     */
    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
    }

    @Test
    public void statusRowFollowsTheListAndRetryCallsThePageListener() {
        IptvChannelAdapter adapter = new IptvChannelAdapter();
        // A one-element array lets the anonymous listener count calls, because the locals it
        // captures must be effectively final.
        final int[] retries = {0};
        adapter.setPageListener(new BaseListAdapter.PageListener() {
            @Override
            public void onRetry() {
                retries[0]++;
            }

            @Override
            public void onLoadMore() {
            }
        });
        RecyclerView rv = show(adapter);
        // The items arrive after the adapter is attached, so the relayout below is what turns the
        // three rows into children.
        adapter.updateItems(channels(3));
        layout(rv);
        assertEquals(3, rv.getChildCount());

        // An error keeps the rows and adds the status row after them, with the message.
        adapter.showError("BUSY");
        layout(rv);
        // Three channel rows plus the status row, which sits last at index 3.
        assertEquals(4, rv.getChildCount());
        View status = rv.getChildAt(3);
        TextView error = status.findViewById(R.id.tv_net_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, status.findViewById(R.id.iv_loading).getVisibility());
        assertEquals("BUSY", error.getText().toString());

        // A tap retries once and turns the row to loading; a rebind keeps it loading.
        error.performClick();
        assertEquals(1, retries[0]);
        assertEquals(View.GONE, error.getVisibility());
        // notifyDataSetChanged rebinds every holder, so the loading image still showing afterwards
        // means the loading state survives a fresh bind.
        adapter.notifyDataSetChanged();
        layout(rv);
        assertEquals(View.VISIBLE, rv.getChildAt(3).findViewById(R.id.iv_loading).getVisibility());

        // Empty drops the rows; new items drop the status row; clearExtraItems drops both.
        adapter.showEmpty();
        layout(rv);
        // Only the status row remains, now showing the empty message through the same tv_net_error
        // view.
        assertEquals(1, rv.getChildCount());
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.tv_net_error).getVisibility());
        adapter.updateItems(channels(2));
        // Two items and no status row, so the new items replaced the earlier empty state.
        assertEquals(2, adapter.getItemCount());
        adapter.showError("x");
        adapter.clearExtraItems();
        // Nothing is left, even though an error was shown over two items.
        assertEquals(0, adapter.getItemCount());

        // Without the status row flag an error or empty state adds no row.
        MusicAdapter music = new MusicAdapter();
        music.updateItems(Arrays.asList(new MediaBean(), new MediaBean()));
        music.showError("x");
        // MusicAdapter keeps its two items on error with no extra row, yet showEmpty still clears
        // it to zero rows.
        assertEquals(2, music.getItemCount());
        music.showEmpty();
        assertEquals(0, music.getItemCount());

        // In a grid the status row takes the whole width.
        AppAdapter apps = new AppAdapter();
        // The adapter builds its own three-span GridLayoutManager, so the span lookup knows which
        // position is the status row.
        GridLayoutManager grid = apps.createLayoutManager(context, 3);
        apps.updateItems(Arrays.asList(new IPTVAppBean(), new IPTVAppBean()));
        apps.showError("x");
        // Each item position takes one span; the status row at position 2, after two items, takes
        // all three.
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(2));
    }

    @Test
    public void clicksMapToTheirItemsAndTheDividerSkipsTheLastRow() {
        final IptvChannelAdapter adapter = new IptvChannelAdapter();
        final List<Object> clicked = new ArrayList<>();
        // The position listener and the holder listener both append to one list, so a single tap
        // on a row records its item twice.
        adapter.setItemClickListener(new BaseListAdapter.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clicked.add(adapter.getItem(position));
            }
        });
        adapter.setHolderClickListener(new BaseListAdapter.HolderClickListener<IPTVChannelBean>() {
            @Override
            public void onHolderClick(BaseViewHolder<IPTVChannelBean> holder) {
                clicked.add(holder.item);
            }
        });
        List<IPTVChannelBean> list = channels(3);
        // Here the items are set before attaching, unlike the first test, so the first layout
        // already holds the rows.
        adapter.updateItems(list);
        RecyclerView rv = show(adapter);
        // With these arguments the offsets checked below put a divider under every row except the
        // last.
        ListDividerDecoration divider = new ListDividerDecoration(context, LinearLayoutManager.VERTICAL,
                R.drawable.iptv_channel_item_decoration, false);
        rv.addItemDecoration(divider);
        layout(rv);

        rv.getChildAt(2).performClick();
        // A tap on the third row yields list.get(2) from both listeners, so click positions map to
        // adapter items with no shift.
        assertEquals(Arrays.<Object>asList(list.get(2), list.get(2)), clicked);

        Rect offsets = new Rect();
        divider.getItemOffsets(offsets, rv.getChildAt(0), rv, new RecyclerView.State());
        // The expected bottom offset is the divider drawable's intrinsic height, added under the
        // row.
        int size = context.getResources().getDrawable(R.drawable.iptv_channel_item_decoration).getIntrinsicHeight();
        assertEquals(new Rect(0, 0, 0, size), offsets);
        // The same Rect is reused, so the all-zero result for the last row shows that
        // getItemOffsets sets all four sides rather than leaving old values.
        divider.getItemOffsets(offsets, rv.getChildAt(2), rv, new RecyclerView.State());
        assertEquals(new Rect(), offsets);
    }

    @Test
    public void iptvChannelNumberIsThePositionPlusOneInThreeDigits() {
        IptvChannelAdapter adapter = new IptvChannelAdapter();
        // A thousand channels reach the four-digit case, and the channel at index 7 is given an
        // empty url.
        List<IPTVChannelBean> list = channels(1000);
        list.get(7).setUrl("");
        adapter.updateItems(list);
        RecyclerView rv = show(adapter);
        // Each pair is a position and the number it shows. Position 4 shows 005, padded to three
        // digits; 122 shows 123; and 999 shows 1000, which grows past three digits instead of
        // being cut.
        int[][] cases = {{4, 5}, {122, 123}, {999, 1000}};
        String[] expected = {"005", "123", "1000"};
        for (int i = 0; i < cases.length; i++) {
            // Holders are created and bound directly, so positions far beyond the viewport can be
            // checked without scrolling.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(cases[i][0]));
            adapter.bindViewHolder(holder, cases[i][0]);
            assertEquals(expected[i], ((TextView) holder.itemView.findViewById(R.id.number_tv)).getText().toString());
        }
        // A channel without a URL hides its number and centres the name in the row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(7));
        adapter.bindViewHolder(holder, 7);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.number_tv).getVisibility());
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)
                holder.itemView.findViewById(R.id.name_tv).getLayoutParams();
        // The name is constrained to both parent edges, which centres it horizontally.
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params.startToStart);
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params.endToEnd);
        // The holder keeps the bound bean itself, the same object the holder click listener
        // receives.
        assertSame(list.get(7), ((BaseViewHolder<?>) holder).item);
    }

    @Test
    public void emptyLayoutErrorTapShowsLoadingAndRetries() {
        EmptyLayout empty = new EmptyLayout(context);
        final int[] retries = {0};
        empty.setEmptyStatus(2);
        // A tap before any retry listener is set must neither throw nor count.
        empty.findViewById(R.id.empty_error).performClick();
        assertEquals(0, retries[0]);
        empty.setRetryListener(new EmptyLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                retries[0]++;
            }
        });
        empty.findViewById(R.id.empty_error).performClick();
        assertEquals(1, retries[0]);
        // After a counted retry the layout switches itself from the error view to the loading
        // view.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_loading).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.empty_error).getVisibility());
        // hide makes the whole layout GONE, not just its inner views.
        empty.hide();
        assertEquals(View.GONE, empty.getVisibility());
    }
}
