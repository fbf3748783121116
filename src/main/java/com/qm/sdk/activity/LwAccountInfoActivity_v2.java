/*
 * Shows a quick-registration account name and password in a dialog, then renders the dialog's
 * content layout to a bitmap. That bitmap is saved as a JPEG in the device camera folder, and the
 * media scanner is told about the new file. setAccountInfo must run before the views are set up,
 * because findViewById reads mUsername and mUserpwd when it formats the text. The image is saved
 * during view setup, not when the user taps anything. One shared dialog comes from getInstance,
 * and DestoryInstance dismisses it and drops it.
 */
package com.qm.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qm.proxy.framework.util.AppInfo;
import com.qm.proxy.openapi.WDSdk;
import com.qm.util.base.LWLogUtil;
import com.qm.util.base.ResourcesUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LwAccountInfoActivity_v2 extends LWBaseDialogAct {

    /**
     * Created on the first getInstance call and cleared only by DestoryInstance.
     */
    private static LwAccountInfoActivity_v2 instance = null;

    /**
     * Uses the external storage root when it is mounted and a fixed fallback path otherwise; this
     * is worked out once, when the class loads.
     */
    private static final String SAVE_PIC_PATH = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";// 保存到SD卡
    private static final String SAVE_REAL_PATH = SAVE_PIC_PATH + "/DCIM/Camera/";

    /**
     * Stays empty until setAccountInfo runs; both values are formatted into the displayed text and
     * the username into the file name.
     */
    private String mUsername = "";
    private String mUserpwd = "";

    private LinearLayout contentLayout;
    private TextView tvusername;
    private TextView tvuserpwd;
    private TextView tvtip;

    public LwAccountInfoActivity_v2(Context context) {
        super(context);

    }

    public LwAccountInfoActivity_v2(Context context, int theme) {
        super(context, theme);

    }

    /**
     * The dialog is built with the base class's mCtx on the first call; later calls return that
     * same object until DestoryInstance clears it.
     */
    public static LwAccountInfoActivity_v2 getInstance() {
        if (instance == null) {
            synchronized (LwAccountInfoActivity_v2.class) {
                if (instance == null) {
                    instance = new LwAccountInfoActivity_v2(mCtx);
                }
            }
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(ResourcesUtil.getLayoutId(mCtx, "lw_accountlogin_info_v2"));

    }

    @Override
    protected void findViewById() {

        contentLayout = (LinearLayout) this.findViewById(ResourcesUtil.getViewID(mCtx, "content"));
        tvusername = (TextView) this.findViewById(ResourcesUtil.getViewID(mCtx, "tvusername"));
        tvuserpwd = (TextView) this.findViewById(ResourcesUtil.getViewID(mCtx, "tvuserpwd"));
        tvtip = (TextView) this.findViewById(ResourcesUtil.getViewID(mCtx, "tvtip"));
        // The layout is measured with UNSPECIFIED specs and laid out at the origin so it has a
        // real width and height before the window shows. loadBitmapFromView sizes its bitmap from
        // these values, and Bitmap.createBitmap rejects a zero size. The measuring happens before
        // the text below is set.
        contentLayout.setDrawingCacheEnabled(true);
        contentLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        contentLayout.layout(0, 0, contentLayout.getMeasuredWidth(), contentLayout.getMeasuredHeight());
        String account = mCtx.getString(ResourcesUtil.getStringId(mCtx, "lw_quick_reg_account"), mUsername);
        String password = mCtx.getString(ResourcesUtil.getStringId(mCtx, "lw_quick_reg_password"), mUserpwd);
        tvusername.setText(account);
        tvuserpwd.setText(password);
        // The app name is wrapped in brackets and formatted into the tip string; indexOf then
        // finds it so that only that part is coloured. The tip resource must contain the
        // placeholder, or indexOf returns -1.
        String gameName ="["+ AppInfo.getAppName()+"]";
        String tip = mCtx.getString(ResourcesUtil.getStringId(mCtx, "lw_accountlogin_infp_tip_v2"), gameName);
        int gameNameStart = tip.indexOf(gameName);

        SpannableString spannable = new SpannableString(tip);
        // The span covers exactly the bracketed name. For example, the tip "Play [Demo] now" gives
        // start 5 and end 11. The colour is read through the SDK activity's resources, not through
        // mCtx.
        spannable.setSpan(new ForegroundColorSpan(WDSdk.getInstance().getActivity().getResources().getColor(ResourcesUtil.getColorId(WDSdk.getInstance().getActivity(), "lw_red_FF4444"))), gameNameStart, gameNameStart +gameName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvtip.setText(spannable);

        Bitmap bitmap = loadBitmapFromView(contentLayout, false);
        if (bitmap != null) {
            try {
                // The file name is a fixed prefix plus the username, so "abc" gives "...abc.jpg".
                // Saving again for the same username overwrites the earlier image.
                saveFile(bitmap, "ExampleGame-" + mUsername + ".jpg", "");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            LWLogUtil.i("CACHE_BITMAP", "DrawingCache=null");
        }
    }

    @Override
    public void setListener() {

    }

    /**
     * Call this before the dialog is shown; the values are only read when findViewById formats the
     * text.
     */
    public void setAccountInfo(String username, String password) {
        mUsername = username;
        mUserpwd = password;

    }

    public void onClick(View v) {

    }


    @Override
    public void processLogic() {

    }

    /**
     * Dismisses the dialog first, then clears the reference so the next getInstance builds a fresh
     * dialog.
     */
    public static void DestoryInstance() {
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
    }

    /**
     * path is appended directly to the camera folder, with no separator added. Missing parent
     * folders are created. An existing file is truncated by FileOutputStream and rewritten at JPEG
     * quality 100. The stream is closed in finally even if compress throws. An IOException ends
     * the method before the media scan.
     */
    public void saveFile(Bitmap bm, String fileName, String path) throws IOException {
        String folderPath = SAVE_REAL_PATH + path;
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File myCaptureFile = new File(folderPath, fileName);
        if (!myCaptureFile.exists()) {
            myCaptureFile.createNewFile();
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } finally {
            bos.close();
        }
        ImageShow(myCaptureFile);

    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its current size. The canvas is shifted by the
     * negative scroll offsets so that the scrolled content lands at the bitmap origin. A null view
     * gives null.
     */
    public Bitmap loadBitmapFromView(View v, boolean isParemt) {
        if (v == null) {
            return null;
        }
        Bitmap screenshot;
        screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screenshot);
        c.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(c);
        return screenshot;
    }

    // 通知媒体库扫描新保存的图片
    public void ImageShow(File file) {
        // Broadcasts a scan request for the file's URI through the SDK activity, so gallery apps
        // list the new image.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        WDSdk.getInstance().getActivity().sendBroadcast(intent);
    }

}
