/*
 * Backs the saved-account dropdown shown in a PopupWindow on the login screen, with one row per
 * UserData showing its passport and a delete icon. Tapping a row marks the login activity as
 * having a selected account, passes the record to the platform singleton, copies it into the input
 * fields and closes the popup. The delete icon removes that account's data file and its list
 * entry; once the list is empty it hides the selector, closes the popup, and either sends the
 * login dialog back to its first screen or clears the name field. The list is the caller's own
 * object, so removals here change it too.
 */
package com.qm.sdk.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.proxy.framework.util.AppUtil;
import com.qm.proxy.framework.util.UserData;
import com.qm.sdk.LCWWPlatform;
import com.qm.sdk.activity.LwLoginActivity_v2;
import com.qm.util.base.ResourcesUtil;

import java.util.ArrayList;

public class LWLoginAdapter extends BaseAdapter {
    private static final String TAG="LWLoginAdapter";
    private Context context;
    private PopupWindow popView;
    private TextView mUserName;
    private TextView mPassword;
    private ArrayList<UserData> mUsers = new ArrayList<>();
    private Dialog dialogInstance;
    private RelativeLayout mAccountSelect;
    private ImageView mImageView;
    /**
     * Constructor with an account icon and no password field: password filling and the
     * matching-account check on delete are skipped.
     */
    public LWLoginAdapter(Dialog dialogInstance, Context context, ArrayList<UserData> users, TextView user, RelativeLayout mAccountSelect, PopupWindow popView, ImageView mImageView){
        this.mUsers = users;
        this.dialogInstance=dialogInstance;
        this.context = context;
        this.mUserName = user;
        this.popView = popView;
        this.mAccountSelect=mAccountSelect;
        this.mImageView=mImageView;
    }
    /**
     * Constructor with a password field and no icon view.
     */
    public LWLoginAdapter(Dialog dialogInstance,Context context, ArrayList<UserData> users, TextView user, TextView pass, RelativeLayout mAccountSelect, PopupWindow popView){
        this.mUsers = users;
        this.dialogInstance=dialogInstance;
        this.context = context;
        this.mUserName = user;
        this.mPassword = pass;
        this.popView = popView;
        this.mAccountSelect=mAccountSelect;
    }
    /**
     * Click handlers read popView when clicked, so a popup set here is the one they dismiss.
     */
    public void setPopView(PopupWindow popView){
        this.popView=popView;
    }

    /**
     * Constructor with no dialog, so emptying the list clears the name field.
     */
    public LWLoginAdapter(Context context, ArrayList<UserData> users, TextView user, TextView pass, RelativeLayout mAccountSelect, PopupWindow popView){
        this.mUsers = users;
        this.context = context;
        this.mUserName = user;
        this.mPassword = pass;
        this.popView = popView;
        this.mAccountSelect=mAccountSelect;
    }
    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they shift after a removal.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        ViewHolder holder = null;
        // Inflates the row layout, looked up by resource name, only when no recycled view is
        // given; recycled rows reuse their cached holder.
        if(convertView==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(context,"lw_login_dropdown_item_v2"), null);
            holder.btn = ((ImageView)convertView.findViewById(ResourcesUtil.getViewID(context,"lw_login_dropdown_delete")));
            holder.tv = ((TextView)convertView.findViewById(ResourcesUtil.getViewID(context,"lw_login_dropdown_text")));

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        final UserData userData = mUsers.get(position);

        holder.tv.setText(userData.getPassport());
        holder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LwLoginActivity_v2.getInstance().setSelectAccount(true);
                LCWWPlatform.getInstance().setUserData(userData);
                // fillAccountFields returns true unconditionally, so every row tap closes the
                // popup.
                if(fillAccountFields(userData)){
                    popView.dismiss();
                }
            }
        });

        holder.btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Guards against a null or empty list before indexing.
                if(mUsers!=null && mUsers.size()>=1){
                    AppUtil.deleteDataFile(mUsers.get(position));
                    // Compares against the entry before it is removed. Only when a password field
                    // exists and the deleted passport matches the name field's text is
                    // AppUtil.getUserData() called.
                    if(mPassword != null && mUsers.get(position).getPassport().equals(mUserName.getText().toString())){
                        AppUtil.getUserData();
                    }
                    // Removed only after its data file is deleted.
                    mUsers.remove(position);
                    if(mUsers.size()<1){
                        mAccountSelect.setVisibility(View.INVISIBLE);
                        popView.dismiss();
                        // Matches the dialog by simple class name before casting; returning skips
                        // the refresh below.
                        if(dialogInstance!=null && "LwLoginActivity_v2".equals(dialogInstance.getClass().getSimpleName())) {
                            ((LwLoginActivity_v2) dialogInstance).gotoFirstLoginActivity();
                            return;
                        }else{
                            mUserName.setText(null);
                        }
                    }
                    // Refreshes the rows so the removed account disappears.
                    LWLoginAdapter.this.notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }
    //选中账号名称和密码赋值给输入框
    private boolean fillAccountFields( UserData userData) {
        //设置游客名称和密码在输入框中
        mUserName.setText(userData.getPassport());
        mUserName.setEnabled(true);
        // Fills the password only when the constructor supplied that field.
        if(mPassword != null) {
            mPassword.setText(userData.getPassword());
            mPassword.setEnabled(true);
        }
        // Resets the icon only when the first constructor supplied one.
        if(mImageView != null) {
            mImageView.setImageResource(ResourcesUtil.getDrawableId(context,"lw_ico_account_v2"));
        }
        return true;
    }

    /**
     * Caches each row's text and delete views so recycled rows skip findViewById.
     */
    class ViewHolder{
        private TextView tv;
        private ImageView btn;
    }

}
