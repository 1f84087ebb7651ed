/*
 * Shows the current user's friend list, fetched from the server with the stored token and sorted
 * by the pinyin of each name. Tapping a row opens a detail screen, and the two header rows open
 * search or new friends. initView builds the views and adapter, then BaseFragment calls initData,
 * which starts the request and counts pending invites from the local database. The callback
 * refills the friends list, notifies the adapter and switches the overlay to content, empty or
 * no-network. The raw response is kept in result for the search screen.
 */
package com.fendevel.css.base.details;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.adapter.AddressListAdapter;
import com.fendevel.css.addresslist.NewMessage;
import com.fendevel.css.addresslist.PersonDetail;
import com.fendevel.css.addresslist.SearchFriends;
import com.fendevel.css.bean.AddressListInfo;
import com.fendevel.css.bean.InviteMessage;
import com.fendevel.css.db.InviteMessgeDao;
import com.fendevel.css.fragment.BaseFragment;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.PinYinUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录页：好友列表（点击进入详细资料）、新的朋友（未处理邀请数）、搜索好友
 */
public class AddresslistPager extends BaseFragment implements View.OnClickListener {

    private ListView lv_addresslist;
    private RelativeLayout rl_search_addresslist;
    private RelativeLayout rl_new_friends;
    private TextView tv_new_friends_point;

    private AddressListAdapter adapter;
    private List<AddressListInfo.MsgEntity.FriendsEntity> friends = new ArrayList<AddressListInfo.MsgEntity.FriendsEntity>();
    /*好友接口的原始返回，搜索界面据此过滤*/
    private String result;

    @Override
    public View initView() {
        // Wraps the layout so the list area can show the loading, empty or no-network overlay;
        // until this runs, loadStart and the other overlay calls do nothing.
        View view = createViewLoad(R.layout.address_list_pager, R.id.rl_addresslist_top, R.id.lv_addresslist);
        lv_addresslist = (ListView) view.findViewById(R.id.lv_addresslist);
        rl_search_addresslist = (RelativeLayout) view.findViewById(R.id.rl_search_addresslist);
        rl_new_friends = (RelativeLayout) view.findViewById(R.id.rl_new_friends);
        tv_new_friends_point = (TextView) view.findViewById(R.id.tv_new_friends_point);

        // The adapter gets the friends list object itself; later responses refill that same object
        // instead of assigning a new one.
        adapter = new AddressListAdapter(activity, friends);
        lv_addresslist.setAdapter(adapter);
        lv_addresslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, PersonDetail.class);
                // position indexes friends directly, and the int ID is sent as text, e.g. 42
                // becomes "42".
                intent.putExtra("otherUserId", "" + friends.get(position).getUser_id());
                intent.putExtra("card_id", "1");
                startActivity(intent);
            }
        });
        rl_search_addresslist.setOnClickListener(this);
        rl_new_friends.setOnClickListener(this);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        initDatas();
        showPoint();
    }

    @Override
    public void onReloadClick() {
        initDatas();
    }

    /**
     * 请求好友列表。好友变化（广播 action_contact_changed）时 MainActivity 也会调用。
     */
    public void initDatas() {
        // adapter is created in initView, so a call that arrives before the view exists returns
        // without sending a request.
        if (adapter == null) {
            return;
        }
        loadStart();
        // The token saved at login goes into the Authorization header; if none is stored, the
        // default given here is null.
        String token = SpUtils.getInstance(context).get("token", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getfriends_url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String msg) {
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // Any other errcode, for example "401", takes the else branch: it toasts the
                    // server msg and shows the no-network overlay.
                    String errcode = json.getString("errcode");
                    if (errcode.equals("200")) {
                        // result is replaced only on success, so a failed retry keeps the last
                        // good response available to search.
                        result = responseInfo.result;
                        AddressListInfo info = JsonUtils.ToGson(result, AddressListInfo.class);
                        // Cleared even when msg.friends is null, so an absent list leaves friends
                        // empty and shows the no-data overlay.
                        friends.clear();
                        if (info.getMsg().getFriends() != null) {
                            friends.addAll(info.getMsg().getFriends());
                        }
                        // 按拼音排序，同一首字母只显示一个字母头
                        Collections.sort(friends, new Comparator<AddressListInfo.MsgEntity.FriendsEntity>() {
                            @Override
                            public int compare(AddressListInfo.MsgEntity.FriendsEntity f1, AddressListInfo.MsgEntity.FriendsEntity f2) {
                                // Compares the strings from PinYinUtils.getPinYin with
                                // String.compareTo, which is case-sensitive and ordered by char
                                // values.
                                return PinYinUtils.getPinYin(f1.getName()).compareTo(PinYinUtils.getPinYin(f2.getName()));
                            }
                        });
                        adapter.notifyDataSetChanged();
                        if (friends.size() == 0) {
                            loadNoData();
                        } else {
                            loadSuccess();
                        }
                    } else {
                        ToastUtils.shortgmsg(context, json.getString("msg"));
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON or a missing errcode or msg key ends here and shows the same
                    // state as a failed request.
                    loadNonet();
                }
            }
        });
    }

    /**
     * 显示未处理的好友邀请数，没有则隐藏
     */
    public void showPoint() {
        // Returns while the view or context is unset, for example in a call made before onCreate
        // or initView.
        if (tv_new_friends_point == null || context == null) {
            return;
        }
        int count = 0;
        // Every call reads all stored invites, and only BEINVITEED ones are counted; for example,
        // statuses BEINVITEED, AGREED, BEINVITEED give a badge of "2".
        List<InviteMessage> messages = new InviteMessgeDao(context).getMessagesList();
        for (InviteMessage message : messages) {
            if (message.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {
                count++;
            }
        }
        if (count > 0) {
            tv_new_friends_point.setText("" + count);
            tv_new_friends_point.setVisibility(View.VISIBLE);
        } else {
            tv_new_friends_point.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_search_addresslist:
                // result stays null until the first successful load, so search shows a toast
                // instead of opening with no data.
                if (result == null) {
                    ToastUtils.shortgmsg(context, "好友列表尚未加载");
                    return;
                }
                Intent search = new Intent(activity, SearchFriends.class);
                search.putExtra("result", result);
                startActivity(search);
                break;
            case R.id.rl_new_friends:
                startActivity(new Intent(activity, NewMessage.class));
                break;
        }
    }
}
