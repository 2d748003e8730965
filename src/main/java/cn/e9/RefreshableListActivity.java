/*
 * A base screen that passes network results and load-more or refresh requests on to whichever
 * RefreshableListView is stored in list. Each helper does nothing while list is null, so
 * subclasses must assign list and itemAdapter before calling initList. The four listener callbacks
 * are empty defaults that subclasses override to issue their own requests. On destroy it calls
 * clean on the current adapter, if any.
 */
package cn.e9;

import android.view.View;

import cn.e9.common.AvaterAdapter;
import cn.e9.common.RefreshableListView;
import cn.e9.network.NetWork;

public class RefreshableListActivity extends BaseActivity implements
        RefreshableListView.RefreshableListListener
{
    RefreshableListView list;
    boolean reverse;
    AvaterAdapter itemAdapter;

    @Override
    public void OnNetSuccess(String url, String resultContent)
    {
        if (list != null)
        {
            list.OnNetSuccess(url, resultContent);
        }
    }

    /**
     * The current itemAdapter is handed over at call time, so a subclass that later switches
     * adapters must call initList again or bind the new adapter itself.
     */
    protected void initList(boolean needRefresh)
    {
        if (list != null)
        {
            list.initList(needRefresh, this, itemAdapter, this);
        }
    }

    void OnListNeedLoadMore(boolean force)
    {
        if (list != null)
        {
            list.OnListNeedLoadMore(force);
        }
    }

    void OnListNeedRefresh()
    {
        if (list != null)
        {
            list.OnListNeedRefresh();
        }
    }

    @Override
    protected void onDestroy()
    {
        if (itemAdapter != null)
        {
            itemAdapter.clean();
        }
        // The adapter is cleaned before the superclass teardown, while the activity is still
        // alive.
        super.onDestroy();
    }

    @Override
    public void startLoadMore(NetWork network, View view)
    {
    }

    @Override
    public void startRefresh(NetWork network, View view)
    {
    }

    @Override
    public void loadMoreSucess(String res, View view)
    {
    }

    @Override
    public void refreshSucess(String res, View view)
    {
    }


}
