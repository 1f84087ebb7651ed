/*
 * Lets a user pick people to add to or remove from a department, then posts the choice to the
 * server. The launching intent's "from" extra picks the mode. In add mode the unit's staff list is
 * fetched, and current department members are shown checked and locked. In delete mode the passed
 * member list, minus the manager, is shown. Row checkbox listeners in AddressListAdapter collect
 * user ids in personList, which holds ids to add or ids to remove depending on the mode. The
 * title's save button turns personList into userIds and sends one of two POST requests, closing
 * the page when errcode is 200.
 */
package com.fendevel.css.ui.newpersonmanage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.bean.AddressListInfo;
import com.fendevel.css.bean.CompanyPeople;
import com.fendevel.css.bean.NewDepartmentInfo;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.PinYinUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.view.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

//部门人员的新增与删除选择页面
public class NewCheckDepartmentActivity extends BaseActivity {
    private ListView lv_addresslist;
    private AddressListInfo addresslistinfo;
    /**
     * Rows shown by the adapter. In delete mode this is the same list object as users; in add mode
     * it is a separate list of copies filled by getData.
     */
    private List<CompanyPeople.MsgEntity.UsersEntity> friends = new ArrayList<CompanyPeople.MsgEntity.UsersEntity>();
    /**
     * Source people: built from the passed members in delete mode, replaced by the server's user
     * list in add mode.
     */
    private List<CompanyPeople.MsgEntity.UsersEntity> users = new ArrayList<CompanyPeople.MsgEntity.UsersEntity>();
    private AddressListAdapter addressListAdapter;
    private String department_id;
    private String project_group_id;
    private String manager_id;
    private String user_id;
    private String from;
    /**
     * User ids as strings, toggled by the row checkboxes: people to add in add mode, people to
     * remove in delete mode. Stays null until the adapter is set, and onRight1Click checks for
     * that before reading it.
     */
    ArrayList personList;
    /**
     * Filled from personList only when save is pressed.
     */
    String[] userIds;//选中成员id的数组
    /**
     * Current department members passed in as listobj. Their user_id strings must parse as ints,
     * or parseInt throws.
     */
    List<NewDepartmentInfo.DepartmentResult.UserBean>data=new ArrayList<NewDepartmentInfo.DepartmentResult.UserBean>();
    String token;
    private CompanyPeople userOfProject;
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.department_list);
        setBaseTitle("部门人员管理");
        setRight1Text("保存");
        setTitleColor(R.color.white);
        lv_addresslist = (ListView) findViewById(R.id.lv_addresslist);
        bindListeners();
        Intent intent=getIntent();
        department_id=intent.getStringExtra("department_id");
        manager_id=intent.getStringExtra("manager_id");
        project_group_id=intent.getStringExtra("project_group_id");
        from=intent.getStringExtra("from");
        data = (List<NewDepartmentInfo.DepartmentResult.UserBean>) getIntent().getSerializableExtra("listobj");//接收传过来的部门人员集合
        // from must be non-null; any value other than "add" takes the delete branch.
        if (from.equals("add")){
            getData();//从新增人员点击过来，调用此方法
        }else {//从删除点击过来的
            for (int j = 0; j <data.size() ; j++) {
                // The manager is skipped, so no row exists for marking them for removal.
                if (!manager_id.equals(data.get(j).user_id)){
                    CompanyPeople.MsgEntity.UsersEntity user=new CompanyPeople.MsgEntity.UsersEntity();
                    user.setName(data.get(j).name);
                    user.setTitle(data.get(j).type_name);
                    user.setUser_id(Integer.parseInt(data.get(j).user_id));
                    user.setUser_pic(data.get(j).user_pic);
                    // The model flag starts false, but delete-mode rows take their checked state
                    // from personList in getView, not from this flag.
                    user.setChecked(false);
                    users.add(user);
                }
            }
            friends=users;//listView的数据需要friends组装，因此此处将users的值给friends
            addressListAdapter = new AddressListAdapter();
            // personList is created together with the adapter, so pressing save before the list is
            // on screen only shows the toast.
            personList=new ArrayList();
            lv_addresslist.setAdapter(addressListAdapter);
        }

    }
    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // A null list (adapter not yet built) and an empty one both end in the toast.
        if (personList!=null&&personList.size()>0){
            // Copies the ids into an array, e.g. personList ["5","7"] gives userIds {"5","7"},
            // which the add request serialises as a JSON array.
            userIds=new String[personList.size()];
            personList.toArray(userIds);
            if (from.equals("add")){
                addDepartmentPersonnels();//新增人员使用此方法调用传递参数
            }else {
                deleteDepartmentPersonnels();//删除人员使用这个方法
            }
        }else {
            ToastUtils.shortgmsg(this,"请选择人员！");
        }
    }

    private void bindListeners() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Holds a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    static class ViewHldor {
        public CircleImageView iv_icon;
        public TextView tv_name;
        public TextView tv_type;
        public TextView tv_item_first_word;
        public RelativeLayout personnel_main;
        CheckBox check;
    }

    //删除部门人员
    private void deleteDepartmentPersonnels() {
        loadStart() ;
        // Builds the id list by hand: personList ["5","7"] becomes the text "[5,7]". Gson then
        // writes it as a JSON string value, not an array, giving {"deleteUsers":"[5,7]",...}. The
        // only caller guarantees at least one id, so the closing bracket is always appended.
        String datas = "[";
        for (int i = 0; i <personList.size() ; i++) {
            if (i == personList.size()-1){
                datas = datas + personList.get(i)+"]";
            }else {
                datas = datas + personList.get(i)+",";
            }
        }
       // The token stored in shared preferences goes straight into the Authorization header.
       String token= SpUtils.getInstance(context).get("token",null);
       String  strUrl= ConstantUtils.deleteAttThirdUsersOfDepartment;
        HttpUtils client = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String,Object> hasMap = new HashMap<String, Object>();
        hasMap.put("department_id", department_id);
        hasMap.put("deleteUsers", datas);
        Gson gson=new Gson();
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap),"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.send(HttpRequest.HttpMethod.POST,strUrl,params,new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                try {
                    JSONObject json=new JSONObject(responseInfo.result);//页面返回的数据
                    String code=json.getString("errcode");//页面返回码
                    String msg = json.getString("msg");
                    // errcode is compared as a string. Any other value ends in loadNonet, and so
                    // does a body without errcode or msg, since getString throws JSONException
                    // there.
                    if (code.equals("200")){
                        ToastUtils.shortgmsg(context,"操作成功");
                        personList.clear();
                        NewCheckDepartmentActivity.this.finish();
                    }else {
                        loadNonet();
                        Log.i("msg",msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }

            }
        });
    }
            //点击保存时新增部门人员
    private void addDepartmentPersonnels() {
        loadStart() ;
        final String    token= SpUtils.getInstance(context).get("token",null);
        String  strUrl= ConstantUtils.addAttThirdUsersToDepartment;
        HttpUtils client = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String,Object> hasMap = new HashMap<String, Object>();
        hasMap.put("department_id", department_id);
        // userIds is a String[], so unlike the delete call Gson writes a real JSON array, e.g.
        // {"users":["5","7"],"department_id":...}.
        hasMap.put("users", userIds);
        Gson gson=new Gson();
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap),"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.send(HttpRequest.HttpMethod.POST,strUrl,params,new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                loadNonet();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                try {
                    JSONObject json=new JSONObject(responseInfo.result);//页面返回的数据
                    String code=json.getString("errcode");//页面返回码
                    // The value is discarded, but reading it makes a response without msg throw
                    // JSONException, which also ends in loadNonet.
                    json.getString("msg");
                    if (code.equals("200")){
                        ToastUtils.shortgmsg(context,"操作成功");
                        personList.clear();
                        NewCheckDepartmentActivity.this.finish();
                    }else {
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }

            }
        });
    }

           //获取单位人员列表
    private void getData() {
        loadStart() ;
      final   String token= SpUtils.getInstance(context).get("token",null);
        String strUrl= ConstantUtils.getUsersOfUnits;
        String unit_id=SpUtils.getInstance(this).get("unit_id",null);
        HttpUtils client = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // Requests page 1 with a page size of 100 for the unit id kept in shared preferences; no
        // further pages are requested.
        params.addQueryStringParameter("unit_id", unit_id);
        params.addQueryStringParameter("pageIndex", "1");
        params.addQueryStringParameter("pageSize", "100");
        client.send(HttpRequest.HttpMethod.GET,strUrl,params,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                loadNonet();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                try {
                    JSONObject json=new JSONObject(responseInfo.result);//页面返回的数据
                    String code=json.getString("errcode");//页面返回码
                    json.getString("msg");
                    if (code.equals("200")){
                        // On errcode 200 the whole body is parsed again, this time into
                        // CompanyPeople.
                        userOfProject= JsonUtils.ToGson(responseInfo.result, CompanyPeople.class);
                        users=userOfProject.getMsg().getUsers();
                        if (users!=null&&users.size()>0){
                            // friends is cleared and refilled with fresh copies, so a reload does
                            // not duplicate rows.
                            friends.clear();
                            for (int i = 0; i < users.size(); i++) {//复制人员信息，已在部门中的人员标记为选中
                                CompanyPeople.MsgEntity.UsersEntity user=new CompanyPeople.MsgEntity.UsersEntity();
                                user.setName(users.get(i).getName());
                                user.setTitle(users.get(i).getTitle());
                                user.setUser_id(users.get(i).getUser_id());
                                user.setUser_pic(users.get(i).getUser_pic());
                                // The copy is checked when its id matches any passed member; once
                                // it is true, the guard stops later mismatches from resetting it.
                                // E.g. id 5 against members ["5","9"]: k=0 sets true and k=1 is
                                // skipped. With an empty data list the flag keeps the entity's
                                // default.
                                for (int k = 0; k <data.size() ; k++) {
                                    if (!user.isChecked()){
                                        if (Integer.parseInt(data.get(k).user_id)==users.get(i).getUser_id()){
                                            user.setChecked(true);
                                        }else {
                                            user.setChecked(false);
                                        }
                                    }
                                }
                                friends.add(user);
                            }
                            addressListAdapter = new AddressListAdapter();
                            // personList starts empty. Existing members are marked through
                            // isChecked rather than this list, so their ids are not sent as
                            // additions.
                            personList=new ArrayList();
                            lv_addresslist.setAdapter(addressListAdapter);
                        }else {
                            // A null or empty user list shows the no-data state instead of an
                            // adapter.
                            loadNoData() ;
                        }
                    }else {
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }

            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Only add mode has a request to repeat. Delete mode's list came from the intent, so
        // reload just calls loadSuccess.
        if (from.equals("add")){
            getData();
        }else {
            loadSuccess();
        }
    }
 	class AddressListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        /**
         * Row ids are not used, so every row reports 0.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHldor holder;
            // Child views are inflated and looked up only for a new row; a recycled row reuses the
            // holder stored in its tag.
            if(convertView==null){
                holder = new ViewHldor();
                convertView=View.inflate(getApplicationContext(), R.layout.item_friends_addresslist, null);
                holder.iv_icon=(CircleImageView) convertView.findViewById(R.id.civ_icon_friends_addresslist);
                holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name_friends_addresslist);
                holder.tv_type=(TextView) convertView.findViewById(R.id.tv_type_friends_addresslist);
                holder.tv_item_first_word=(TextView) convertView.findViewById(R.id.tv_item_first_word);
                holder.personnel_main=(RelativeLayout) convertView.findViewById(R.id.personnel_main);
                holder.check=(CheckBox) convertView.findViewById(R.id.check);
                convertView.setTag(holder);
            }else{
                holder=(ViewHldor) convertView.getTag();
            }
            // The row's initial is the first character of the name's pinyin; a name whose pinyin
            // is empty has none.
            String pinyin=PinYinUtils.getPinYin(friends.get(position).getName());
            String fristword=pinyin.isEmpty() ? "" : pinyin.substring(0, 1);
            // A new BitmapUtils is built each time a row is bound, with the head icon as both the
            // loading and the failure image.
            BitmapUtils utils=new BitmapUtils(getApplicationContext());
            utils.configDefaultLoadingImage(R.drawable.headicon);
            utils.configDefaultLoadFailedImage(R.drawable.headicon);
            utils.configDefaultBitmapConfig(Bitmap.Config.ARGB_4444);
            utils.display(holder.iv_icon, friends.get(position).getUser_pic());
            holder.tv_name.setText(friends.get(position).getName());
            holder.check.setVisibility(View.VISIBLE);
            // The old listener must be detached before setChecked. A recycled row still carries
            // the listener for its previous position, which would otherwise add or remove that
            // position's id.
            holder.check.setOnCheckedChangeListener(null);
            String uid=String.valueOf(friends.get(position).getUser_id());
            // Current members show checked and cannot be toggled. Other rows are checked when
            // their id is already in personList, so picks survive scrolling and row reuse.
            if (from.equals("add")){//添加新人员的时候走这里
                holder.check.setChecked(friends.get(position).isChecked()||personList.contains(uid));//如果选中为true，未选中为false
                if (friends.get(position).isChecked()){
                    holder.check.setClickable(false);
                }else {
                    holder.check.setClickable(true);//设置点击状态
                }
            }else {//从删除点击进来的，全部为true
                // Checked here means kept: a row is unchecked only when its id is in personList,
                // marked for removal. Every row therefore starts checked, because personList
                // starts empty.
                holder.check.setChecked(!personList.contains(uid));
                holder.check.setClickable(true);
            }
           // The listener captures this row's position so it toggles the id of the person now
           // bound to it.
           holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The two branches mirror getView: in delete mode unchecking records an id and
                    // checking drops it; in any other mode checking records an id and unchecking
                    // drops it.
                    if (from.equals("delete")){//代表是从删除人员进来的，选中默认是true，所以选中时状态为false，应该删除
                        if (buttonView.isChecked()){
                            int x=personList.indexOf(String.valueOf(friends.get(position).getUser_id()));//根据条件动态增删数组中的元素
                            // indexOf gives -1 for an id that was never recorded. Because x is an
                            // int, remove deletes by index, not by value.
                            if (x!=-1){
                                personList.remove(x);
                            }
                        }else {//选择的是为false，加到数组中
                            // E.g. unchecking user 7 in delete mode adds "7", so the delete
                            // request later carries "[7]".
                            personList.add(String.valueOf(friends.get(position).getUser_id()));
                        }
                    }else {
                        if (buttonView.isChecked()){//由添加进来的，true代表要添加
                            personList.add(String.valueOf(friends.get(position).getUser_id()));//根据条件动态增删数组中的元素
                        }else {//点击状态为false的时候
                            int x=personList.indexOf(String.valueOf(friends.get(position).getUser_id()));
                            if (x!=-1){
                                personList.remove(x);//只添加勾选，不勾选就移除
                            }
                        }
                    }
                }
            });

            // A person without a title shows a fixed fallback label instead.
            if(friends.get(position).getTitle()!=null){
                holder.tv_type.setText(friends.get(position).getTitle());
            }else{
                holder.tv_type.setText("公司ID");
            }
            holder.tv_item_first_word.setText(fristword);
            // The initial header is shown on the first row and wherever a row's initial differs
            // from the previous row's. E.g. pinyin Li, Liu, Wang shows L, hides it, then shows W.
            // friends is not sorted here, so the same initial can head more than one run.
            if(position==0){
                holder.tv_item_first_word.setVisibility(View.VISIBLE);
            }else{
                CompanyPeople.MsgEntity.UsersEntity  friend=friends.get(position-1);

                String friendPinyin=PinYinUtils.getPinYin(friend.getName());
                String curword=friendPinyin.isEmpty() ? "" : friendPinyin.substring(0, 1);
                if(curword.equals(fristword)){
                    holder.tv_item_first_word.setVisibility(View.GONE);
                }else{
                    holder.tv_item_first_word.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

    }
}
