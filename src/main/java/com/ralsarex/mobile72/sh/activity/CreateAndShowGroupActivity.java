/*
 * Lets a user either create a temporary group or view and manage an existing one, as chosen by the
 * "isCreate" extra. In create mode, the name and introduction come back from GroupEditActivity and
 * the members from GroupMemberListActivity, all through onActivityResult. createGroup then posts
 * them and announces the new group in its chat. In show mode, syncGroup loads the name,
 * introduction and members from the server, and any successful edit-screen result triggers a fresh
 * sync. The persons list feeds AvatarAdapter, which shows at most four avatars plus a trailing
 * "more" cell that reopens the member picker.
 */
package com.ralsarex.mobile72.sh.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.lib.util.LogUtils;
import com.ralsarex.mobile72.sh.Consts;
import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.app.BaseActivity;
import com.ralsarex.mobile72.sh.app.BaseApplication;
import com.ralsarex.mobile72.sh.data.Person;
import com.ralsarex.mobile72.sh.http.WDJsonObjectRequest;
import com.ralsarex.mobile72.sh.im.provider.Ws;
import com.ralsarex.mobile72.sh.utils.ProgressDialogUtils;
import com.ralsarex.mobile72.sh.utils.StatusUtils;

import info.emm.messenger.ChatManager;
import info.emm.messenger.IMClient;
import info.emm.messenger.MQ;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CreateAndShowGroupActivity extends BaseActivity implements OnClickListener {
    private static final String TAG = "CreateAndShowGroupActivity";

    private Context mContext;

    private Button configButton;
    private GridView gridAvaters;
    /**
     * The adapter reads the persons field directly on every call, so each change to that field
     * must be followed by notifyDataSetChanged before the grid shows it.
     */
    private AvatarAdapter avaAdapter;

    private TextView groupName;
    private TextView groupIntro;

    private LinearLayout linearName;
    private LinearLayout linearIntro;
    private RelativeLayout linearMember;

    /**
     * User id of the member whose userrole was 1 in the last sync. It is compared with the current
     * account to label the bottom button as dissolve or quit.
     */
    private long mangerId;
    /**
     * JSON array built by arrayToJsonString after a member pick. It stays null until then, and
     * createGroup treats null or empty as no members chosen.
     */
    private String memberlistStr;
    private boolean isCreate;
    private TextView txtMember;
    private TextView menberNum;
    /** 群聊成员头像数据源 */
    private ArrayList<Person> persons;

    /**
     * Server group id taken from the intent in show mode. It stays 0 in create mode, where it is
     * still passed along to the edit screens.
     */
    private long groupId;

    /**
     * Request codes: EDITTXT for name or introduction edits, EDITAVA for the member picker.
     * onActivityResult branches on them only in create mode.
     */
    private final static int EDITTXT = 1000;
    private final static int EDITAVA = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_show_group);
        // Read before init, which branches on it for the title, the bottom button's action and
        // whether to sync.
        isCreate = getIntent().getBooleanExtra("isCreate", false);
        mContext = this;
        init();
    }

    private void init() {
        configButton = (Button)findViewById(R.id.config_button);
        gridAvaters = (GridView)findViewById(R.id.grid_avaters);
        groupName = (TextView)findViewById(R.id.group_name);
        groupIntro = (TextView)findViewById(R.id.group_intro);
        linearName = (LinearLayout)findViewById(R.id.linear_group_name);
        linearIntro = (LinearLayout)findViewById(R.id.linear_group_intro);
        linearMember = (RelativeLayout)findViewById(R.id.linear_mng_member);
        menberNum = (TextView)findViewById(R.id.number);

        linearName.setOnClickListener(this);
        linearIntro.setOnClickListener(this);
        linearMember.setOnClickListener(this);

        avaAdapter = new AvatarAdapter();

        persons = new ArrayList<Person>();

        gridAvaters.setAdapter(avaAdapter);
        if (isCreate) {
            setTitle("创建群组");
            txtMember = (TextView)findViewById(R.id.txt_member);
            txtMember.setText("添加群组成员");
            // The member count stays blank until a non-empty pick fills it in onActivityResult.
            menberNum.setText("");
            configButton.setText("完成群组创建");
            configButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    createGroup();
                }

            });
        } else {
            setTitle("群组设置");
            // In show mode the avatar grid is shown at once. In create mode it becomes visible
            // only after a non-empty member pick.
            gridAvaters.setVisibility(View.VISIBLE);
            groupId = getIntent().getLongExtra("groupId", 0);
            configButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    quitGroup();
                }

            });
            // Loads the group immediately, so groupId must already be read from the intent, as it
            // is just above.
            syncGroup();
        }
        findViewById(R.id.back).setOnClickListener(this);
    }

    /**
     * Applies an edit result in create mode. GroupEditActivity returns its own launching intent
     * with "retString" added, so the "isGroupName" extra put by onClick comes back unchanged: true
     * from the name row, and absent (therefore false) from the introduction row.
     */
    private void setGroupData(Intent data) {
        String retString = data.getStringExtra("retString");
        if (data.getBooleanExtra("isGroupName", false)) {
            groupName.setText(retString);
        } else {
            groupIntro.setText(retString);
        }

    }

    /**
     * Fetches the group detail and rebuilds persons from its "data" array, after emptying the list
     * before the request is sent. Only a result of 1 updates the screen. If a JSONException occurs
     * partway through, persons keeps the members parsed so far, but the count and the grid are not
     * refreshed.
     */
    private void syncGroup() {
        // Both listeners dismiss this dialog, so success and error alike close it.
        ProgressDialogUtils.showProgressDialog("", mContext, false);
        persons.clear();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "getTempGroupDetail");
        params.put("groupid", "" + groupId);
        WDJsonObjectRequest mRequest = new WDJsonObjectRequest(Consts.SERVER_URL, Request.Method.POST,
                params, true, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ProgressDialogUtils.dismissProgressBar();
                        System.out.println("response=" + response);
                        if (response.optInt("result") == 1) {
                            
                            try {
                                groupName.setText(response.getString("groupname"));
                                groupIntro.setText(response.getString("groupDesc"));
                                JSONArray personAs = response.getJSONArray("data");
                                for (int i = 0; i < personAs.length(); i++) {
                                    Person person = new Person();
                                    JSONObject json = (JSONObject)personAs.get(i);
                                    person.setId(Integer.parseInt(json.getString("userid")));
                                    person.setName(json.getString("username"));
                                    person.setUseravatar(json.getString("userimg"));
                                    // A userrole of 1 marks the manager. If several members carry
                                    // it, the last one in the array wins.
                                    if (1 == json.getInt("userrole")){
                                        mangerId = person.getId();
                                    }
                                    persons.add(person);
                                }
                                menberNum.setText(persons.size() + "人");
                                avaAdapter.notifyDataSetChanged();
                                
                                // Both labels trigger the same quitGroup request; only the text
                                // differs.
                                if (mangerId == getCurAccount().getUserId()) {
                                    configButton.setText("解散群组");
                                }else {
                                    configButton.setText("退出群组");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ProgressDialogUtils.dismissProgressBar();
                        StatusUtils.handleError(error, mContext);
                    }
                });
        BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
    }

    /**
     * Posts only once a member pick has produced memberlistStr. The name and introduction are sent
     * exactly as shown, even when empty. On result 1 it announces the new group in that group's
     * chat and closes the screen. An exception while building or sending that message is printed,
     * and the screen still finishes.
     */
    private void createGroup() {
        if (memberlistStr != null && !memberlistStr.isEmpty()) {
            ProgressDialogUtils.showProgressDialog("", mContext, false);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("commandtype", "tempGroupCreate");
            params.put("groupname", groupName.getText().toString());
            params.put("groupDesc", groupIntro.getText().toString());
            params.put("memberlist", memberlistStr);
            WDJsonObjectRequest mRequest = new WDJsonObjectRequest(Consts.SERVER_URL, Request.Method.POST,
                    params, true, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            ProgressDialogUtils.dismissProgressBar();
                            System.out.println("response=" + response);
                            if (response.optInt("result") == 1) {
                                //发送群组通知
                                try {
                                    // The chat id is the returned group id with the literal "1031"
                                    // in front, the same form quitGroup uses for cleanup; for
                                    // example, group 57 becomes "103157".
                                    String chatGroupid = "1031" + response.getInt("groupid");
                                    String content = getResources().getString(R.string.the_new_temp_group) + ":" + response.getString("groupname");
                                    MQ.VYMessage message = MQ.VYMessage.createSendMessage(MQ.VYMessage.Type.TEXT);
                                    MQ.VYMessageBody msgbody = new MQ.textMessageBody(content);
                                    message.addBody(msgbody);
                                    message.setChatType(MQ.VYMessage.ChatType.CHATTYPE_GROUP);
                                    LogUtils.v("group sendTextChatId="+chatGroupid+" content="+content);
                                    message.setTo(chatGroupid);
                                    IMClient.getInstance().SendMessage(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Reached only on result 1; any other result leaves the entered
                                // data on screen for another try.
                                CreateAndShowGroupActivity.this.finish();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ProgressDialogUtils.dismissProgressBar();
                            StatusUtils.handleError(error, mContext);
                        }
                    });
            BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
        } else {
            Toast.makeText(mContext, "你还未选择成员，不可创建", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the same exit command whether the button reads quit or dissolve. On result 1 it
     * removes local traces on a worker thread, closes an open ChatActivity and finishes. Other
     * results only dismiss the progress dialog.
     */
    private void quitGroup() {
        ProgressDialogUtils.showProgressDialog("", mContext, false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "exitTempGroup");
        params.put("groupid", "" + groupId);
        WDJsonObjectRequest mRequest = new WDJsonObjectRequest(Consts.SERVER_URL, Request.Method.POST,
                params, true, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ProgressDialogUtils.dismissProgressBar();
                        System.out.println("response=" + response);
                        if (response.optInt("result") == 1) {
                            // 删除sqlite中消息
                            new Thread(){
                                @Override
                                public void run() {
                                    String msgtype = "(1,3,2)";
                                    // Deletes this account's stored thread rows for the group's
                                    // chat id whose msg_type is 1, 2 or 3. The broadcast that
                                    // follows lets listeners on the thread table refresh.
                                    mContext.getContentResolver().delete(Ws.ThreadTable.CONTENT_URI, "account_name=? AND buddy_id=? AND msg_type in " + msgtype, new String[]{getAccountName(), "1031" + groupId});
                                    mContext.sendBroadcast(new Intent("com.ralsarex.mobile72.sh.threadtable.changed"));
                                    // 清空IMQ的conversation
                                    ChatManager.getInstance().deleteConversation("1031" + groupId, true);
                                };
                            }.start();
                            
                            // activityInstance is a static reference. Finishing it means back
                            // navigation does not return to the chat of a group just left.
                            if(ChatActivity.activityInstance != null){
                                ChatActivity.activityInstance.finish();
                            }
                            
                            CreateAndShowGroupActivity.this.finish();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ProgressDialogUtils.dismissProgressBar();
                        StatusUtils.handleError(error, mContext);
                    }
                });
        BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
    }

    /**
     * Ignores results that are not RESULT_OK. In create mode the request code decides between a
     * text edit and a member pick. In show mode the edit screens have already saved to the server,
     * so any OK result simply reloads the group.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (isCreate) {
                if (EDITTXT == requestCode) {
                    setGroupData(data);
                } else if (EDITAVA == requestCode) {
                    // The member picker hands its selection over through BaseApplication. It is
                    // cleared right after reading so a later pick cannot reuse it. With none stored,
                    // the earlier selection stays.
                    if (BaseApplication.getInstance().getTempSelectPersons() != null) {
                        // Replaces the list object wholesale, and the adapter picks it up because
                        // it reads the field, not a copy.
                        persons = BaseApplication.getInstance().getTempSelectPersons();
                    }
                    BaseApplication.getInstance().setTempSelectPersons(null);
                    LogUtils.v("" + persons.size());
                    if (persons != null && persons.size() > 0) {
                        gridAvaters.setVisibility(View.VISIBLE);
                        menberNum.setText(persons.size() + "人");
                        // Rebuilt on every pick so createGroup sends the latest selection; for
                        // example, two picked members give a three-entry array with the creator
                        // first.
                        memberlistStr = arrayToJsonString(persons);
                        LogUtils.v("" + persons.size());
                        avaAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                syncGroup();
            }
        }

    }

    /**
     * 数组转换json
     */
    private String arrayToJsonString(ArrayList<Person> getArray) {
        // Puts the current account first, then each picked person as userid and username. A
        // JSONException stops the loop, and the entries added so far are still returned.
        JSONArray jsonArr = new JSONArray();
        try {
            // 将自己名字传给后台
            JSONObject jsonCreater = new JSONObject();
            jsonCreater.put("userid", BaseApplication.getInstance().getDefaultAccount().getUserId());
            jsonCreater.put("username", BaseApplication.getInstance().getDefaultAccount().getUserName());
            jsonArr.put(jsonCreater);

            for (int i = 0; i < getArray.size(); i++) {
                JSONObject json = new JSONObject();
                json.put("userid", getArray.get(i).getId());
                // Concatenating with "" turns a null name into the text "null" instead of leaving
                // the key out.
                json.put("username", "" + getArray.get(i).getName());
                jsonArr.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArr.toString();
    }

    @Override
    public void onClick(View v) {
        // Back always closes the screen. The name, introduction and member rows open their editors
        // only when isTeacher() is true; otherwise the tap does nothing.
        if (v.getId() == R.id.back){
            finish();
        }else if (isTeacher()) {
            Intent intent;
            switch (v.getId()) {
                case R.id.linear_group_name:
                    intent = new Intent(mContext, GroupEditActivity.class);
                    intent.putExtra("isGroupName", true);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("isCreate", isCreate);
                    intent.putExtra("input", groupName.getText().toString());
                    startActivityForResult(intent, EDITTXT);
                    break;

                case R.id.linear_group_intro:
                    intent = new Intent(mContext, GroupEditActivity.class);
                    intent.putExtra("isCreate", isCreate);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("input", groupIntro.getText().toString());
                    startActivityForResult(intent, EDITTXT);
                    break;

                case R.id.linear_mng_member:
                    intent = new Intent(mContext, GroupMemberListActivity.class);
                    intent.putExtra("isCreate", isCreate);
                    intent.putExtra("groupId", groupId);
                    startActivityForResult(intent, EDITAVA);
                    break;
            }
        }

    }

    /**
     * Shows up to four member avatars followed by one "more" cell. Every call inflates a fresh
     * view instead of reusing convertView.
     */
    class AvatarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Adds one cell for "more": 0 members give 1 cell, 3 members give 4, and 5 or more
            // give 5.
            return persons.size() < 5 ? persons.size() + 1 : 5;
        }

        @Override
        public Person getItem(int position) {
            return persons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LinearLayout grview = (LinearLayout)View.inflate(mContext, R.layout.grid_item_img, null);

            ImageView img = (ImageView)grview.findViewById(R.id.item_img);
            // The "more" cell sits at index size when there are fewer than 5 members, otherwise at
            // index 4. For example, 7 members show avatars 0 to 3 and "more" at 4, so getItem is
            // never asked for an index past the list.
            if ((persons.size() < 5 ? persons.size() : 4) == position) {
                img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_more));
                img.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isTeacher()) {
                            Intent intent = new Intent(mContext, GroupMemberListActivity.class);
                            intent.putExtra("isCreate", isCreate);
                            intent.putExtra("groupId", groupId);
                            startActivityForResult(intent, EDITAVA);
                        }
                    }
                });
            } else {
                imageLoader.displayImage(getItem(position).getUseravatar(), img);
            }

            return grview;
        }

    }

}
