/*
 * Shows a centered loading dialog that the user cannot dismiss, with a looping three-frame image
 * animation. Its layout, theme and view ids are looked up by resource name. The constructor
 * inflates the layout and finds the message and image views. show starts the animation each time
 * the dialog appears, and setMessage changes the text only when the message view exists.
 */
package com.qm.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.qm.util.base.ResourcesUtil;

public class ProgressDialog extends Dialog {
	
	private TextView tvMsg = null;
	private ImageView imageView = null;
	private AnimationDrawable animationDrawable = null;

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
		// Neither the back key nor an outside touch closes it, so the caller must dismiss it.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		this.setContentView(ResourcesUtil.getLayoutId(context, "progress_dialog"));
		getWindow().getAttributes().gravity = Gravity.CENTER;
		initLoadingView();
	}

    public static ProgressDialog createDialog(Context context) {
        return new ProgressDialog(context, ResourcesUtil.getStyleId(context, "ProgressDialog"));
    }
    
    private void initLoadingView() {
    	tvMsg = (TextView)findViewById(ResourcesUtil.getViewID(this.getContext(), "id_tv_loadingmsg"));
		imageView = (ImageView)findViewById(ResourcesUtil.getViewID(this.getContext(), "loadingImageView"));
		if (imageView != null) {
			// The one-argument ResourcesUtil.getDrawable reads lcwwgame/resource/loading_1.png and
			// the like from external storage, without the lcwwsdk_ prefix.
			Drawable drawable01 = ResourcesUtil.getDrawable("loading_1");
			Drawable drawable02 = ResourcesUtil.getDrawable("loading_2");
			Drawable drawable03 = ResourcesUtil.getDrawable("loading_3");
			
			// If any of the three files is missing, the layout's own background is left in place.
			if(drawable01 != null && drawable02 != null && drawable03 != null) {
				AnimationDrawable animationDrawable = new AnimationDrawable();
				animationDrawable.setOneShot(false);
				// Each frame lasts 100 ms, so one loop takes 300 ms.
				animationDrawable.addFrame(drawable01, 100);
				animationDrawable.addFrame(drawable02, 100);
				animationDrawable.addFrame(drawable03, 100);
				imageView.setBackgroundDrawable(animationDrawable);
			}
			// The only place the field is set, because the animation built above is a local of the
			// same name; a null background leaves the field null.
			animationDrawable = (AnimationDrawable) imageView.getBackground();
		}
    }
    
    @Override
    public void show() {
    	super.show();
		// Null when the image view or its background is missing, and then the dialog shows without
		// animation.
		if (animationDrawable != null) {
			animationDrawable.start();
		}
    }

    public void setMessage(String strMessage){
    	if(tvMsg != null){
    		tvMsg.setText(strMessage);
    	}
    }
}
