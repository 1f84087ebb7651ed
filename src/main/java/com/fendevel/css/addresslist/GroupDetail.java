/*
 * Shows a group's members in a grid and reloads them from the server every time the screen
 * resumes. The launch intent supplies either group_id or groupid, and onCreate records which one
 * in idType so getData can build the getGroupByEmId URL. A successful response refills users for
 * the adapter and stores two parsed forms of the group: group for the delete screen and groupId
 * for both the add and delete screens. Tapping either of the two cells after the members opens the
 * add screen or the delete screen.
 */
package com.fendevel.css.addresslist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.adapter.GroupDetailAdapter;
import com.fendevel.css.bean.GetGroup;
import com.fendevel.css.bean.GroupDetailInfo;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊详情：群成员，最后两格是添加成员（AddGroupFriend）和删除成员（DeleteFriendActivity）。
 * 传入 group_id（服务器的群 id，ChatFragment、MyGroupListAdapter）或 groupid（环信群 id，GroupListAdapter）。
 */
public class GroupDetail extends BaseActivity {

    private GridView gv_group_detail;
    private GroupDetailAdapter adapter;
    /**
     * The same list object is given to the adapter; getData clears and refills it in place, so
     * notifyDataSetChanged is enough to redraw.
     */
    private List<GroupDetailInfo.MsgEntity.GroupEntity.UsersEntity> users = new ArrayList<GroupDetailInfo.MsgEntity.GroupEntity.UsersEntity>();
    /*同一个群，传给删除人员界面*/
    private GetGroup.Group group;
    /**
     * The raw id from the intent; idType says which kind of id it is.
     */
    private String id;
    /*getGroupByEmId 的最后一段：0 服务器的群 id，1 环信群 id*/
    private String idType;
    /**
     * The server group id from the last successful load, and 0 until one arrives.
     */
    private int groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_group_detail);
        setBaseTitle("群聊详情");
        id = getIntent().getStringExtra("group_id");
        // group_id wins when both extras are present; groupid is read only when group_id is
        // missing, and if neither is present id stays null and appears as "null" in the URL.
        idType = "0";
        if (id == null) {
            id = getIntent().getStringExtra("groupid");
            idType = "1";
        }
        gv_group_detail = (GridView) findViewById(R.id.gv_group_detail);
        adapter = new GroupDetailAdapter(this, users);
        gv_group_detail.setAdapter(adapter);
        gv_group_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                // The cells after the members: with 5 members, position 5 opens the add screen and
                // position 6 the delete screen, while taps on member cells do nothing.
                if (position == users.size()) {
                    //添加成员
                    Intent intent = new Intent(context, AddGroupFriend.class);
                    // groupId is sent rather than id, so both screens receive the server id even
                    // when this screen was opened with the chat SDK id.
                    intent.putExtra("groupid", groupId);
                    intent.putExtra("addOrdelete", "add");
                    startActivity(intent);
                } else if (position == users.size() + 1) {
                    //删除成员，群主不在可删除的人里
                    ArrayList<GetGroup.Group.User> members = new ArrayList<GetGroup.Group.User>();
                    for (GetGroup.Group.User user : group.users) {
                        // Leaves out the member whose user_id equals the group's user_id, so the
                        // owner cannot be chosen for removal.
                        if (!user.user_id.equals(group.user_id)) {
                            members.add(user);
                        }
                    }
                    Intent intent = new Intent(context, DeleteFriendActivity.class);
                    intent.putExtra("users", members);
                    intent.putExtra("groupid", groupId);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so this single call covers the first load as
        // well as returns from the add and delete screens.
        super.onResume();
        // 从添加、删除成员回来时重新获取成员
        getData();
    }

    @Override
    public void onReloadClick() {
        // Retries the same request that onResume sends.
        getData();
    }

    private void getData() {
        loadStart();
        String token = SpUtils.getInstance(context).get("token", null);
        // For example, id "15" taken from group_id gives getGroupByEmId + "/15/0".
        String url = ConstantUtils.getGroupByEmId + "/" + id + "/" + idType;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
                ToastUtils.shortgmsg(context, "网络连接异常，请检查网络是否可用?");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        // The response is read twice: once whole into GroupDetailInfo, and once
                        // through its msg text into GetGroup for the delete screen.
                        GroupDetailInfo info = JsonUtils.ToGson(responseInfo.result, GroupDetailInfo.class);
                        group = JsonUtils.ToGson(msg, GetGroup.class).group;
                        groupId = info.getMsg().getGroup().getGroup_id();
                        // Clear and addAll keep the adapter's list reference while replacing its
                        // contents.
                        users.clear();
                        users.addAll(info.getMsg().getGroup().getUsers());
                        adapter.notifyDataSetChanged();
                        // The title shows the group name with the member count, e.g. "工程群(8)" for
                        // eight members.
                        setBaseTitle(info.getMsg().getGroup().getGroup_name() + "(" + users.size() + ")");
                        loadSuccess();
                    } else {
                        loadNonet();
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error switches to the failure state without a toast.
                    loadNonet();
                }
            }
        });
    }
}
