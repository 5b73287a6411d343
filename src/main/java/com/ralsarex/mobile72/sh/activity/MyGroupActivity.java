/*
 * Lists the signed-in account's groups in a pull-to-refresh list, reloads them from the server on
 * every resume or pull, caches them in the local database and opens a group chat when a row is
 * tapped. syncGroup empties the shared mGroups list, which the adapter displays directly, then
 * posts a findGroupList request whose reply refills mGroups and starts SaveGroupTask on a copy.
 * SaveGroupTask replaces the account's stored groups and calls syncGroupMember for each one. Each
 * member reply starts a SaveContactTask that replaces that group's stored members.
 */
package com.ralsarex.mobile72.sh.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.ralsarex.lib.util.LogUtils;
import com.ralsarex.mobile72.sh.Consts;
import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.adapter.MyGroupAdapter;
import com.ralsarex.mobile72.sh.app.BaseActivity;
import com.ralsarex.mobile72.sh.app.BaseApplication;
import com.ralsarex.mobile72.sh.data.Contact;
import com.ralsarex.mobile72.sh.data.Group;
import com.ralsarex.mobile72.sh.datasource.DataHelper;
import com.ralsarex.mobile72.sh.http.WDJsonObjectRequest;
import com.ralsarex.mobile72.sh.utils.ProgressDialogUtils;
import com.ralsarex.mobile72.sh.utils.StatusUtils;
import com.ralsarex.ui.widget.PullToRefreshBase;
import com.ralsarex.ui.widget.PullToRefreshListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的群组列表
 * 
 */
public class MyGroupActivity extends BaseActivity {

    private static final String TAG = "MyGroupActivity";

    private MyGroupAdapter myGroupAdapter;

    /**
     * The adapter holds this same list instance, so it is only cleared and refilled in place, each
     * time followed by notifyDataSetChanged; assigning a new list would leave the adapter showing
     * the old one.
     */
    private List<Group> mGroups;

    private PullToRefreshListView mGroupsListView;

    private DataHelper dataHelper;

    private Button configBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_group);
        setTitle("我的群组");
        dataHelper = DataHelper.getHelper(this);
        configBtn = (Button) findViewById(R.id.set);
        // Only when isTeacher() is true does the header button become a create button, opening
        // CreateAndShowGroupActivity with isCreate set to true; otherwise the button is removed
        // from the layout.
        if (isTeacher()) {
        	configBtn.setText("创建");
        	configBtn.setVisibility(View.VISIBLE);
        	configBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent in = new Intent(MyGroupActivity.this, CreateAndShowGroupActivity.class);
					in.putExtra("isCreate", true);
					startActivity(in);
				}
			});
		}else {
			configBtn.setVisibility(View.GONE);
		}
        mGroups = new ArrayList<Group>();

        myGroupAdapter = new MyGroupAdapter(this, mGroups);

        mGroupsListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        mGroupsListView.setAdapter(myGroupAdapter);
        mGroupsListView.setEmptyView(findViewById(R.id.empty));
        // Only pulling down triggers a refresh, and each pull calls syncGroup.
        mGroupsListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        
        mGroupsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

          @Override
          public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            syncGroup();
          }
        });

        mGroupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          // The tapped position indexes mGroups directly; the bundle carries the group ID as a
          // string under chatid, chattype and type of 1, isTempGroup true and the group name, all
          // wrapped under the data extra.
          public void onItemClick(AdapterView<?> parent, View view, int pos,
              long id) {
    		Intent intent = new Intent();
    		intent.setClass(MyGroupActivity.this, ChatActivity.class);
    		Bundle bundle = new Bundle();
    		bundle.putString("chatid", "" + mGroups.get(pos).getGroupId());
    		bundle.putInt("chattype", 1);
    		bundle.putInt("type", 1);
    		bundle.putBoolean("isTempGroup", true);
    		bundle.putString("name", mGroups.get(pos).getName());
    		intent.putExtra("data", bundle);
    		LogUtils.d("starting chat----> buddyId=" + mGroups.get(pos).getGroupId() + " chattype=1");
    		startActivity(intent);
          }
        });
        
        // The search bar opens LocalSearchResultActivity with type 1 rather than filtering this
        // list.
        RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.search_btn);
        searchLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyGroupActivity.this, LocalSearchResultActivity.class);
				i.putExtra("type", 1);
				startActivity(i);
			}
		});
        
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyGroupActivity.this.finish();
			}
		});
    }

    @Override
    protected void onResume() {
      super.onResume();
      // Syncing on every resume means a group made on the create screen appears once the user
      // returns here.
      syncGroup();
    }

    private void syncGroup() {
        // The dialog is dismissed in both the success and the error listener, so every finished
        // request closes it.
        ProgressDialogUtils.showProgressDialog("", MyGroupActivity.this,
            true);
        // Clearing before the request leaves the empty view showing until a reply arrives; after
        // an error or a reply whose ret is not 0, the list stays empty.
        mGroups.clear();
        myGroupAdapter.notifyDataSetChanged();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "findGroupList");
        WDJsonObjectRequest mRequest = new WDJsonObjectRequest(
            Consts.SERVER_URL, Request.Method.POST, params, true,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                  ProgressDialogUtils.dismissProgressBar();
                  // Any reply ends a pull's refresh; one from onResume never started the indicator.
                  mGroupsListView.onRefreshComplete();
                  System.out.println("response=" + response);
                // optInt returns 0 when ret is missing, so such a reply also counts as success; a
                // missing data array then throws JSONException, which is caught and leaves the
                // list empty.
                if (response.optInt("ret") == 0) {
                  try {
                    JSONArray groups = response.getJSONArray("data");
                    for (int i = 0; i < groups.length(); i++) {
                    	Group group = new Group();
                      JSONObject json = (JSONObject) groups.get(i);
                      group.setGroupId(Integer.parseInt(json
                          .getString("groupId")));
                      group.setName(json.getString("groupName"));
                      // Tagging each group with the current account name is what lets
                      // SaveGroupTask later delete and reload exactly this account's rows.
                      group.setLoginName(getAccountName());
                      mGroups.add(group);
                    }
                    // Saving runs off the main thread, on a copy, since a later refresh clears
                    // mGroups. It replaces every stored group for this account with the list just
                    // received.
                    new SaveGroupTask(new ArrayList<Group>(mGroups)).execute();
                    // The adapter is refreshed right after the save task starts, so rows appear
                    // without waiting for the database write.
                    myGroupAdapter.notifyDataSetChanged();
                   } catch (JSONException e) {
                     e.printStackTrace();
                   }
                }
              }
            }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError arg0) {
            	ProgressDialogUtils.dismissProgressBar();
            	mGroupsListView.onRefreshComplete();
                StatusUtils.handleError(arg0,MyGroupActivity.this);
              }
            });
        BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
    }

    /**
     * Runs from SaveGroupTask's background thread, once per saved group, and only enqueues the
     * request; the reply and its save happen later and independently of the other groups.
     */
    private void syncGroupMember(final long groupId) {
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("commandtype", "getTempGroupDetail");
      params.put("groupid", groupId + "");
      WDJsonObjectRequest mRequest = new WDJsonObjectRequest(
          Consts.SERVER_URL, Request.Method.POST, params, true,
          new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {
              System.out.println("response=" + response);
              List<Contact> contacts = new ArrayList<Contact>();
              // Success here means result equal to 1, unlike the group list's ret of 0; a missing
              // result yields 0, so the reply is ignored and the stored members are left as they
              // were.
              if (response.optInt("result") == 1) {
                try {
                  JSONArray personAs = response.getJSONArray("data");
                  for (int i = 0; i < personAs.length(); i++) {
                    Contact person = new Contact();
                    JSONObject json = (JSONObject) personAs.get(i);
                    person.setId(Integer.parseInt(json.getString("userid")));
                    person.setName(json.getString("username"));
                    person.setAvatar(json.getString("userimg"));
                    // The account name is required because SaveContactTask deletes by loginName
                    // and usertype before inserting.
                    person.setLoginName(getAccountName());
                    contacts.add(person);
                  }
                  // 群组成员以群组ID作为联系人类型保存
                  new SaveContactTask(contacts,groupId).execute();
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            }
          }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
              StatusUtils.handleError(arg0,MyGroupActivity.this);
            }
          });
      BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
    }

    /**
     * Queries the stored groups whose loginName matches the current account and logs each one's
     * IDs; it returns true only if at least one row was found, and false when the query throws
     * SQLException, since groups stays null.
     */
    private boolean hasGroup() {
    	List<Group> groups = null;
        try {
          QueryBuilder<Group, Integer> groupsBuilder = dataHelper
              .getGroupDao().queryBuilder();
          groupsBuilder.where().eq("loginName", getCurAccount().getLoginname());
          groups = groupsBuilder.query();
          
          
          if (groups != null && groups.size() > 0) {
              for (Group group : groups) {
                  LogUtils.v("*******getdb group Id:" + group.getId() + "  groupId:" + group.getGroupId());
              }
          }
          
          
        } catch (SQLException e) {
          e.printStackTrace();
        }
        return groups != null && groups.size() > 0;
    }

    /**
     * 保存群组
     * 
     */
    class SaveGroupTask extends AsyncTask<Void, Void, Boolean> {

      /**
       * A copy taken at creation time, so syncGroup clearing mGroups on a later refresh cannot
       * change what is being saved.
       */
      private List<Group> groups;

      SaveGroupTask(List<Group> groups) {
        this.groups = groups;
      }

      @Override
      protected Boolean doInBackground(Void... params) {
    	  // Without an application instance or a default account there is no login name to scope
    	  // the delete, so nothing is saved; the returned value is unused because onPostExecute is
    	  // empty.
    	  if (BaseApplication.getInstance() == null) {
    		  return true;
    	  }
    	  if (BaseApplication.getInstance().getDefaultAccount() == null) {
    		  return true;
    	  }
        String loginName = BaseApplication.getInstance().getDefaultAccount()
            .getLoginname();
        // An empty list skips the delete as well, so a server reply with no groups keeps the
        // previously stored groups. Example: with three stored groups and two received, all three
        // are deleted, two are inserted and two member requests are sent.
        if (groups != null && groups.size() > 0) {
          try {
            final DeleteBuilder<Group, Integer> deleteContactBuilder = dataHelper
                .getGroupDao().deleteBuilder();
            deleteContactBuilder.where().eq("loginName", loginName);
            // The count of deleted rows is only logged; insertion proceeds whatever it is.
            final int result = deleteContactBuilder.delete();
            LogUtils.i("GroupData().deleteBuilder().delete():" + result);
            for (int i = 0; i < groups.size(); i++) {
            	Group group = groups.get(i);
        	  	LogUtils.v("createIfNotExists  group id = " + group.getGroupId());
                // createIfNotExists inserts only when no row with the same ID exists, which
                // matters if the same group appears twice in one reply.
                dataHelper.getGroupDao().createIfNotExists(group);
                // Each group triggers its own member request, so N groups cause N requests to the
                // server.
                syncGroupMember(group.getGroupId());
            }
          } catch (SQLException e) {
            e.printStackTrace();
          }
        }
        return true;
      }

      @Override
      protected void onPostExecute(Boolean result) {
      }
    }

    /**
     * 保存联系人
     * 
     */
    class SaveContactTask extends AsyncTask<Void, Void, Boolean> {

      private List<Contact> contacts;
      /**
       * Example: for group 42 the task deletes this account's contacts whose usertype is 42, then
       * inserts each received member with usertype 42, leaving other groups' members untouched.
       */
      private long userType;

      SaveContactTask(List<Contact> contacts,long userType) {
        this.contacts = contacts;
        this.userType=userType;
      }

      @Override
      protected Boolean doInBackground(Void... arg0) {
    	  if (BaseApplication.getInstance() == null) {
    		  return true;
    	  }
    	  if (BaseApplication.getInstance().getDefaultAccount() == null) {
    		  return true;
    	  }
        String loginName = BaseApplication.getInstance().getDefaultAccount()
            .getLoginname();
        // An empty member list skips the delete, so previously stored members of that group
        // remain.
        if (contacts != null && contacts.size() > 0) {
          try {
            final DeleteBuilder<Contact, Integer> deleteContactBuilder = dataHelper
                .getContactData().deleteBuilder();
            deleteContactBuilder.where().eq("loginName", loginName).and()
                .eq("usertype", userType);
            final int result = deleteContactBuilder.delete();
            LogUtils.i("ContactData().deleteBuilder().delete():" + result);
            for (Contact contact : contacts) {
              // The type is set just before each insert, overwriting whatever the Contact carried,
              // so every inserted row matches the delete filter used above.
              contact.setUsertype(userType);
              dataHelper.getContactData().create(contact);
            }
          } catch (SQLException e) {
            e.printStackTrace();
          }
        }
        return true;
      }

      @Override
      protected void onPostExecute(Boolean result) {

      }
    }
}
