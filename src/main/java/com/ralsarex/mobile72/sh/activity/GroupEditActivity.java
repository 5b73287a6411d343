/*
 * Edits a group's name (up to 20 characters) or introduction (up to 100), as chosen by the
 * "isGroupName" extra, with a counter of characters left. In create mode the text is only handed
 * back to the caller through the result intent. Otherwise changeGroupName or changeGroupIntro
 * posts it, and the screen finishes with RESULT_OK only when the server answers with result 1,
 * which makes the caller reload the group. A name change also flags an open ChatActivity to
 * refresh its title and copies the name into the local Group row.
 */
package com.ralsarex.mobile72.sh.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.j256.ormlite.dao.Dao;
import com.ralsarex.mobile72.sh.Consts;
import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.app.BaseActivity;
import com.ralsarex.mobile72.sh.app.BaseApplication;
import com.ralsarex.mobile72.sh.data.Group;
import com.ralsarex.mobile72.sh.http.WDJsonObjectRequest;
import com.ralsarex.mobile72.sh.utils.ProgressDialogUtils;
import com.ralsarex.mobile72.sh.utils.StatusUtils;

import java.sql.SQLException;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class GroupEditActivity extends BaseActivity {
    private static final String TAG = "GroupEditActivity";

    /**
     * Both flags are set from the launching intent in onCreate before init reads them.
     */
    private boolean isCreate;
    private boolean isGroupName;

    private TextView textNum;
    private EditText edtInput;
    private Button configBtn;
    private String inputStr;
    /**
     * Character limit for the current mode: 20 for a name, 100 for an introduction.
     */
    private int tNum;
    /**
     * Created lazily by whichever keyboard helper runs first.
     */
    private InputMethodManager manager;

    /**
     * Boxed from a primitive extra, which defaults to 0 when none was sent.
     */
    private Long groupId;

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_edit);
        inputStr = getIntent().getStringExtra("input");
        isCreate = getIntent().getBooleanExtra("isCreate", false);
        isGroupName = getIntent().getBooleanExtra("isGroupName", false);
        groupId = getIntent().getLongExtra("groupId", 0);
        mContext = this;
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        textNum = (TextView)findViewById(R.id.text_num);
        edtInput = (EditText)findViewById(R.id.edt_input);
        showKeyboard();
        if (isGroupName) {
            setTitle("修改群组名称");
            tNum = 20;
        } else {
            setTitle("修改群组介绍");
            edtInput.setHint("请输入群组介绍");
            tNum = 100;
        }
        textNum.setText("" + tNum);
        // Prefills the field and counter from the caller's text; for example, a 6-character name
        // leaves 14.
        if (!inputStr.isEmpty()) {
            edtInput.setText(inputStr);
            textNum.setText("" + (tNum - inputStr.length()));
        }
        edtInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Over-long text, such as a 25-character paste into a name, is cut to its first 20
                // characters. The setText call fires this watcher again, which then sees exactly
                // the limit, takes the else branch and still shows 0.
                if (tNum - s.length() < 0) {
                    edtInput.setText(s.subSequence(0, tNum));
                    textNum.setText("0");
                } else {
                    textNum.setText("" + (tNum - s.length()));
                }
            }
        });
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });

        configBtn = (Button)findViewById(R.id.set);
        configBtn.setText("修改");
        configBtn.setVisibility(View.VISIBLE);
        configBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                editGroup();
            }
        });
    }

    private void editGroup() {
        // The field is read once into inputStr, which the requests and the local database update
        // then use.
        inputStr = edtInput.getText().toString();
        if (isCreate) {
            hideKeyboard();
            // Returns the launching intent itself, so extras such as "isGroupName" travel back
            // together with "retString". CreateAndShowGroupActivity relies on this to choose which
            // field to fill.
            Intent intent = getIntent();
            intent.putExtra("retString", inputStr);
            setResult(RESULT_OK, intent);
            finish();
        } else if (isGroupName){
            changeGroupName();
        } else {
            changeGroupIntro();
        }
    }

    /**
     * Posts the new name. An error or a non-1 result keeps the screen open with the typed text.
     */
    private void changeGroupName() {
        ProgressDialogUtils.showProgressDialog("", this, false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "tempGroupModify");
        params.put("groupname", inputStr);
        params.put("groupid", "" + groupId);
        WDJsonObjectRequest mRequest = new WDJsonObjectRequest(Consts.SERVER_URL, Request.Method.POST,
                params, true, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ProgressDialogUtils.dismissProgressBar();
                        System.out.println("response=" + response);
                        if (response.optInt("result") == 1) {
                            if(ChatActivity.activityInstance != null){
                                ChatActivity.activityInstance.setNeedSetTitle(true);
                            }
                            // Copies the new name into the local Group row, if one is stored yet, on a
                            // worker thread. The screen finishes without waiting for it.
                            new Thread(){
                                @Override
                                public void run() {
                                    try {
                                        Dao<Group, Integer> groupDao = getDBHelper().getGroupDao();
                                        // Matches on the groupId column and updates only the first
                                        // row found.
                                        Group getGroup = groupDao.queryBuilder().where().eq("groupId", groupId).queryForFirst();
                                        if (getGroup != null) {
                                            getGroup.setName(inputStr);
                                            groupDao.update(getGroup);
                                        }
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                            hideKeyboard();
                            setResult(RESULT_OK);
                            finish();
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
     * Same flow as changeGroupName but with the introduction parameter, and without touching
     * ChatActivity or the local database.
     */
    private void changeGroupIntro() {
        ProgressDialogUtils.showProgressDialog("", this, false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "tempGroupIntroductionModify");
        params.put("groupIntroduction", inputStr);
        params.put("groupid", "" + groupId);
        WDJsonObjectRequest mRequest = new WDJsonObjectRequest(Consts.SERVER_URL, Request.Method.POST,
                params, true, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ProgressDialogUtils.dismissProgressBar();
                        System.out.println("response=" + response);
                        if (response.optInt("result") == 1) {
                            hideKeyboard();
                            setResult(RESULT_OK);
                            finish();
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

    private void showKeyboard() {
        if (manager == null) {
            manager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        Handler handler = new Handler();
        // The toggle is posted to run 500 ms later on the main thread. toggleSoftInput flips the
        // current keyboard state rather than forcing it open.
        handler.postDelayed(new Runnable() {
            public void run() {
                manager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }
        }, 500);
    }

    private void hideKeyboard() {
        if (manager == null) {
            manager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // Hides only when the window's soft input mode is not SOFT_INPUT_STATE_HIDDEN and some
        // view holds focus, because the window token is taken from the focused view.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && getCurrentFocus() != null)
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
