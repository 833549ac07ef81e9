/*
 * A full-screen filter panel with a column of group labels and, for the chosen group, one option
 * grid per category. setData fills the group column and builds the grids for the first group from
 * subArray, keyed by that group's handle. Tapping another label rebuilds the grids. Each grid
 * starts with an added All cell, and selectedIndexes holds one choice per category, -1 meaning
 * All. The complete button sends the current group handle and those choices to the listener set
 * with setFilterSearch.
 */
package com.example.ucast.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.ucast.R;
import com.example.ucast.api.bean.HandleBean;
import com.example.ucast.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
筛选界面，将筛选功能封装在此控件中
*/
public class FilterLayout extends FrameLayout
{
    private final Context mContext;
    LinearLayout mainLayout;
    LinearLayout subLayout;
    TextView completeTextView;

    /**
     * Group entries; each one's handle is the key into subArray.
     */
    private List<HandleBean> mainList;
    /**
     * Per group handle, a map from category title to its options; the map's iteration order fixes
     * the order of the grids and of selectedIndexes.
     */
    private SparseArray<Map<String, List<HandleBean>>> subArray;
    /**
     * One value per category of the shown group, in grid order: -1 for All, otherwise the option's
     * index in that category's list.
     */
    private ArrayList<Integer> selectedIndexes;
    /**
     * The selected cell of each grid, kept parallel to selectedIndexes.
     */
    private ArrayList<View> selectedViews;
    private View selectedMainView;
    /**
     * Handle of the group whose grids are shown; it is sent along with the selections.
     */
    private int currentHandle;
    private OnFilterSearchListener mFilterListener;

    public FilterLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        // Attaching to this frame makes the inflated views its children, so the lookups in
        // initViews find them after onFinishInflate.
        LayoutInflater.from(mContext).inflate(R.layout.dvb_filter_layout, this, true);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        initViews();
    }

    private void initViews()
    {
        mainLayout = findViewById(R.id.main_layout);
        subLayout = findViewById(R.id.sub_layout);
        findViewById(R.id.bt_back).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setVisibility(GONE);
            }
        });

        completeTextView = findViewById(R.id.complete_tv);
        completeTextView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Logger.logFlagged(2147418112L, "keySet=>" + selectedIndexes);
                mFilterListener.onFilterSearch(currentHandle, selectedIndexes);
            }
        });
    }

    public void setData(List<HandleBean> mainList, SparseArray<Map<String, List<HandleBean>>> subArray)
    {
        Logger.logFlagged(2147418112L, "curmMainList=>%s      update mainList=>%s     subArray=>%s",
                this.mainList, mainList, subArray);
        // Comparison is by identity, so the same list object counts as unchanged even if its
        // contents were modified.
        if (this.mainList == mainList)
        {
            // 如果两个list 地址都一样，那说明没有刷新，所以不用处理
            return;
        }
        this.mainList = mainList;
        this.subArray = subArray;

        populateMainList();
        // Group 0 is shown first, matching the label populateMainList marks selected.
        populateSubList(0);
    }

    // 初始化 mainList 的View
    private void populateMainList()
    {
        mainLayout.removeAllViews();
        View child;
        for (HandleBean data : mainList)
        {
            // attachToRoot is false because the label is added explicitly below; the inflated root
            // must be a TextView for the cast.
            child = LayoutInflater.from(mContext).inflate(R.layout.text_main_filter, mainLayout, false);
            ((TextView) child).setText(data.getName());
            child.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    // Tapping the already selected label does nothing, so its grids and choices
                    // are kept.
                    if (selectedMainView != view)
                    {
                        selectedMainView.setSelected(false);
                        view.setSelected(true);
                        selectedMainView = view;
                        // 获得选中的item的索引，重新加载
                        final int selectedIndex = mainLayout.indexOfChild(view);
                        populateSubList(selectedIndex);
                    }
                }
            });
            mainLayout.addView(child);
        }
        // 默认选中第一个 view
        selectedMainView = mainLayout.getChildAt(0);
        // An empty list has none.
        if (selectedMainView != null)
        {
            selectedMainView.setSelected(true);
        }
    }

    // 初始化 subView
    private void populateSubList(int index)
    {
        subLayout.removeAllViews();
        // An empty main list leaves the panel empty, with no selections.
        if (mainList.isEmpty())
        {
            // A fresh empty list, so the complete button sends no selections.
            selectedIndexes = new ArrayList<Integer>();
            return;
        }
        // 布局初始化时，默认选中的都是第一个子选项
        currentHandle = mainList.get(index).getHandle();
        // subArray needs an entry for this handle; its category count sizes both parallel lists.
        final Map<String, List<HandleBean>> subMap = subArray.get(currentHandle);
        selectedIndexes = new ArrayList<Integer>(subMap.size());
        selectedViews = new ArrayList<View>(subMap.size());

        int i = 0;
        for (Map.Entry<String, List<HandleBean>> entry : subMap.entrySet())
        {
            // The item layout holds the category title at child 0 and its GridView at child 1.
            final ViewGroup child = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_grid_layout, subLayout, false);
            ((TextView) child.getChildAt(0)).setText(entry.getKey());
            final GridView gridView = (GridView) child.getChildAt(1);
            // The tag is the grid's position among the categories and indexes selectedViews and
            // selectedIndexes.
            gridView.setTag(i++);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    final int typeIndex = (int) parent.getTag();
                    final View selectedView = selectedViews.get(typeIndex);
                    if (selectedView != view)
                    {
                        selectedView.setSelected(false);
                        view.setSelected(true);
                        selectedViews.set(typeIndex, view);
                        // Subtracting 1 undoes the All cell at position 0: tapping position 3
                        // stores 2, the third option in that category.
                        selectedIndexes.set(typeIndex, position - 1);
                    }
                    else
                    {
                        // Re-tapping the selected cell keeps it selected.
                        view.setSelected(true);
                    }
                }
            });
            gridView.setAdapter(buildSubAdapter(entry.getValue()));
            subLayout.addView(child);
            // 为了在程序一开始加载的时候选中 子栏目item 需要设置
            gridView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
            {
                @Override
                public boolean onPreDraw()
                {
                    // A grid not laid out yet (the panel is hidden) has no items; the selection
                    // waits for a later draw.
                    if (gridView.getChildCount() == 0)
                    {
                        // Returning true lets drawing continue while the listener stays registered
                        // and tries again on the next pre-draw.
                        return true;
                    }
                    // Removed first so the default choice is applied once per grid.
                    gridView.getViewTreeObserver().removeOnPreDrawListener(this);
                    final int typeIndex = (int) gridView.getTag();
                    final View allView = gridView.getChildAt(0);
                    // Cell 0 is the All entry from buildSubAdapter, so every category starts on
                    // All.
                    allView.setSelected(true);
                    // The entry is inserted at index typeIndex so it lines up with the grid's tag.
                    selectedViews.add(typeIndex, allView);
                    selectedIndexes.add(typeIndex, -1);
                    return true;
                }
            });
        }
        subLayout.invalidate();
    }


    // 创建build subView adapter
    private SimpleAdapter buildSubAdapter(List<HandleBean> handleBeans)
    {
        // One map per cell, each holding its label under "name", the key bound to R.id.grid_text
        // below.
        ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();

        Map<String, String> defaultItem = new HashMap<String, String>();
        defaultItem.put("name", "All");
        // The All cell goes first, which is why the click handler offsets positions by one.
        data.add(defaultItem);

        for (HandleBean handleBean : handleBeans)
        {
            Map<String, String> item = new HashMap<String, String>();
            item.put("name", handleBean.getName());
            data.add(item);
        }

        return new SimpleAdapter(mContext, data, R.layout.item_grid_text, new String[]{"name"}, new int[]{R.id.grid_text});
    }


    public interface OnFilterSearchListener
    {
        /**
         * subSelections holds one value per category in grid order, with -1 meaning All.
         */
        void onFilterSearch(int groupHandle, List<Integer> subSelections);
    }

    public void setFilterSearch(OnFilterSearchListener listener)
    {
        mFilterListener = listener;
    }


    /*在此控件中消费所有触摸事件
    */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Consuming every touch keeps taps from reaching views behind the panel while it is shown.
        return true;
    }
}
