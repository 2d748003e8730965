/*
 * A search screen with three result lists (users, diaries, own diaries), each with its own
 * adapter, of which at most one is visible. A button press runs search, which checks the keyword
 * and points the inherited list and itemAdapter fields at the chosen list. It then clears and
 * hides that list and starts the request. OnNetSuccess lets the superclass pass the response into
 * that list, then shows it. Retry, load-more and item clicks all read the keyword, searchType,
 * list and itemAdapter left by the last search, so search must have run first.
 */
package cn.e9;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import cn.e9.common.AvaterAdapter;
import cn.e9.common.FriendAdapter;
import cn.e9.common.HallItemAdapter;
import cn.e9.common.RefreshableListView;
import cn.e9.config.HostUrlConfig;
import cn.e9.constant.IntentKeys;
import cn.e9.model.FriendItem;
import cn.e9.model.HallItem;
import cn.e9.network.NetWork;
import cn.e9.util.E9Util;

import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends RefreshableListActivity implements
        AdapterView.OnItemClickListener
{
    public static final int SEARCH_TYPE_USER = 0;
    public static final int SEARCH_TYPE_DIARY = 1;
    public static final int SEARCH_TYPE_MY_DIARY = 2;
    /**
     * -1 matches no type constant, so the first search always counts as a type change, and item
     * clicks before any search fall through the switch without action.
     */
    private int searchType = -1;
    RefreshableListView userList;
    RefreshableListView diaryList;
    RefreshableListView myDiaryList;
    AvaterAdapter adapterUser;
    AvaterAdapter adapterDiary;
    AvaterAdapter adapterMyDiary;
    EditText editSearch;
    Button btnUser;
    Button btnDiary;
    Button btnMyDiary;
    String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        adapterUser = new FriendAdapter(this, 4);
        adapterUser.setGoneIfNoPhoto(true);
        userList = (RefreshableListView) findViewById(R.id.list_search_user);
        // needRefresh is false for all three lists, so nothing loads until a search is made.
        userList.initList(false, this, adapterUser, this);
        userList.setOnItemClickListener(this);

        adapterDiary = new HallItemAdapter(this);
        diaryList = (RefreshableListView) findViewById(R.id.list_search_diary);
        diaryList.initList(false, this, adapterDiary, this);
        diaryList.setOnItemClickListener(this);

        adapterMyDiary = new HallItemAdapter(this);
        myDiaryList = (RefreshableListView) findViewById(R.id.list_search_my_diary);
        myDiaryList.initList(false, this, adapterMyDiary, this);
        myDiaryList.setOnItemClickListener(this);

        editSearch = (EditText) findViewById(R.id.edit_search);
        btnUser = (Button) findViewById(R.id.btn_search_nick);
        btnUser.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                search(SEARCH_TYPE_USER);

            }
        });
        btnDiary = (Button) findViewById(R.id.btn_search_diary);
        btnDiary.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                search(SEARCH_TYPE_DIARY);
            }
        });
        btnMyDiary = (Button) findViewById(R.id.btn_search_my_diary);
        btnMyDiary.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                search(SEARCH_TYPE_MY_DIARY);
            }
        });

    }

    private void search(int type)
    {
        // The keyboard is hidden before the keyword check, so it closes even when the search is
        // rejected.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

        keyword = editSearch.getText().toString().trim();
        // Because of trim, input such as "   " counts as empty and shows a toast without any
        // network call.
        if (keyword.length() == 0)
        {
            E9Util.toastSomething(this, getString(R.string.keyword_empty));
            return;
        }

        if (searchType != type)
        {
            // At this point itemAdapter still refers to the previous type's adapter, so switching
            // types clears the old results. Going back to that type later then starts empty.
            if (itemAdapter != null)
            {
                itemAdapter.clearItems();
            }
            searchType = type;
        }

        // Rebinding the inherited list and itemAdapter makes the superclass forwarding and
        // startLoadMore act on the list now shown.
        switch (searchType)
        {
        case SEARCH_TYPE_USER:
            userList.setVisibility(View.VISIBLE);
            diaryList.setVisibility(View.GONE);
            myDiaryList.setVisibility(View.GONE);
            list = userList;
            itemAdapter = adapterUser;
            break;
        case SEARCH_TYPE_DIARY:
            userList.setVisibility(View.GONE);
            diaryList.setVisibility(View.VISIBLE);
            myDiaryList.setVisibility(View.GONE);
            list = diaryList;
            itemAdapter = adapterDiary;
            break;
        case SEARCH_TYPE_MY_DIARY:
            userList.setVisibility(View.GONE);
            diaryList.setVisibility(View.GONE);
            myDiaryList.setVisibility(View.VISIBLE);
            list = myDiaryList;
            itemAdapter = adapterMyDiary;
            break;
        default:
            break;
        }

        // The active adapter is cleared as well, so repeating a search of the same type replaces
        // the results instead of appending to them. The list stays hidden until OnNetSuccess shows
        // it.
        itemAdapter.clearItems();
        list.setVisibility(View.GONE);

        Map<String, String> params = new HashMap<String, String>();
        params.put("keyword", keyword);
        network.startNetWork(HostUrlConfig.getSearchUrl(searchType), params);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {

        switch (searchType)
        {
        case SEARCH_TYPE_MY_DIARY:
        case SEARCH_TYPE_DIARY:
        {
            // The lookup uses id cast to int, not position. Items with a null or empty clickId are
            // ignored.
            HallItem hi = (HallItem) itemAdapter.getItem((int) id);
            if (hi != null && hi.clickId != null && hi.clickId.length() > 0)
            {
                Intent i = new Intent();
                i.putExtra(IntentKeys.ID, hi.clickId);
                i.putExtra(IntentKeys.TYPE, hi.clickType);
                i.setClass(this, DiaryShowActivity.class);
                startActivity(i);
            }
            break;
        }
        case SEARCH_TYPE_USER:
        {
            FriendItem fi = (FriendItem) itemAdapter.getItem((int) id);
            // A user row without a userId opens nothing.
            if (fi != null && fi.userId != null && fi.userId.length() > 0)
            {
                Intent i = new Intent();
                i.setClass(this, PersonalActivity.class);
                i.putExtra(IntentKeys.ID, fi.userId);
                startActivity(i);
            }
            break;
        }
        }

    }

    @Override
    protected void onDestroy()
    {
        // All three adapters are cleaned, not only the active one, since each may hold results
        // from its own searches.
        adapterUser.clean();
        adapterDiary.clean();
        adapterMyDiary.clean();
        super.onDestroy();
    }

    @Override
    public void OnNetRetry(String url)
    {
        // The retry sends the stored keyword and searchType again rather than rereading the text
        // box, so edits made since the failed request have no effect.
        E9Util.promptNetworkRetry(this, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("keyword", keyword);
                network.startNetWork(HostUrlConfig.getSearchUrl(searchType),
                        params);
            }
        });
    }

    @Override
    public void OnNetSuccess(String url, String resultContent)
    {
        // The response is passed into the active list first, so the emptiness check below sees the
        // result just loaded.
        super.OnNetSuccess(url, resultContent);
        list.setVisibility(View.VISIBLE);
        if (itemAdapter.isEmpty())
        {
            E9Util.toastSomething(this, getString(R.string.no_search_result));
        }
    }

    @Override
    public void startLoadMore(NetWork network, View view)
    {
        // The next page starts at the number of items already held. For example, with 20 results
        // shown, the call is getMoreSearchUrl(20, searchType). The request uses the NetWork
        // instance passed in by the list.
        Map<String, String> params = new HashMap<String, String>();
        params.put("keyword", keyword);
        network.startNetWork(
                HostUrlConfig.getMoreSearchUrl(itemAdapter.getCount(),
                        searchType), params);
    }
}
