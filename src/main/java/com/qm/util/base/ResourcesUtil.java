/*
 * Looks up Android resource ids by name at run time and loads PNG images from a fixed folder on
 * external storage. Most id lookups go through Resources.getIdentifier with the app's package name
 * and a type such as layout or drawable. These return 0 and log an error when the name is unknown.
 * Styleable ids and arrays are read by reflection from the nested classes of the package's R class
 * instead. The bitmap loaders build a path under lcwwgame/resource and return null when storage is
 * not mounted or the file is absent, and the Drawable wrappers pass that null on.
 */
package com.qm.util.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import java.io.File;

public final class ResourcesUtil {

	/**
	 * Static reference shared through setMainActivity and getMainActivity; nothing in this class
	 * clears it.
	 */
	private static FragmentActivity activity;

	/**
	 * These type names are passed to getIdentifier or matched against R's nested class names, such
	 * as the layout in R$layout.
	 */
	public final static String STRING = "string";

	public final static String COLOR = "color";

	public final static String ID = "id";

	public final static String LAYOUT = "layout";

	public final static String DRAWABLE = "drawable";

	public final static String ANIM = "anim";

	public final static String DIMEN = "dimen";

	public final static String ATTR = "attr";

	public final static String STYLE = "style";

	public final static String STYLEABLE = "styleable";

	public final static String RAW = "raw";

	/**
	 * 根据字符串类型和字符串名字返回对应类型的R.xx.id
	 * 
	 * @param iDRName
	 *            R类的内部类
	 * @param nameString
	 *            资源文件名字
	 * @return 在R文件中对应名字的id
	 */
	public static int getIdByName(Context context, String iDRName,
			String nameString) {
		// The R class must live under the app's package name; otherwise Class.forName throws and 0
		// is returned.
		String className = context.getPackageName();

		int id = 0;
		try {
			Class<?> idRClass = null;
			idRClass = Class.forName(className + ".R");
			Class[] classes = idRClass.getClasses();
			Class desireClass = null;
			for (Class cla : classes) {
				// Nested class names look like com.example.R$styleable, so the part after $ is
				// compared with iDRName.
				String[] name = cla.getName().split("\\$");
				String rName = name[1];
				if (rName.equals(iDRName)) {
					desireClass = cla;
					break;
				}
			}

			// For a static field, getInt ignores its argument; a missing field throws
			// NoSuchFieldException, which is caught below and leaves id at 0.
			if (desireClass != null)
				id = desireClass.getField(nameString).getInt(desireClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	private static int getResourcesIdByName(Context context, String type,
			String resourcesName) {
		Resources resources = context.getResources();
		// getIdentifier returns 0 when nothing matches, and that 0 is returned to the caller after
		// logging.
		int id = resources.getIdentifier(resourcesName, type, context.getPackageName());
		if(id==0){
			LWLogUtil.e(resourcesName+"资源文件读取不到！");
		}
		return id;
	}

	private static int[] getResourceIDsByName(Context context, String type,
			String resourcesName) {
		int[] ids = null;
		try {
			String className = context.getPackageName();
			Class<?> idRClass = null;
			idRClass = Class.forName(className + ".R");
			Class[] classes = idRClass.getClasses();
			Class desClass = null;
			for (int i = 0; i < classes.length; i++) {
				String[] name = classes[i].getName().split("\\$");

				// Checks that the split has a second part before comparing it with the type.
				if (name.length >= 2 && name[1].equals(type)) {
					desClass = classes[i];
					break;
				}
			}

			// Styleable arrays are int[] static fields, so the argument to get is ignored; any
			// exception here leaves ids null.
			if (desClass != null)
				ids = (int[]) desClass.getField(resourcesName)
						.get(resourcesName);

			return ids;

		} catch (Exception e) {
		}

		return ids;
	}

	public static int getAnimId(Context context, String animName) {
		return getResourcesIdByName(context, ANIM, animName);
	}

	public static int getDrawableId(Context context, String drawableName) {
		return getResourcesIdByName(context, DRAWABLE, drawableName);
	}

	public static int getLayoutId(Context context, String layoutName) {
		return getResourcesIdByName(context, LAYOUT, layoutName);
	}

	public static int getViewID(Context context, String viewId) {
		return getResourcesIdByName(context, ID, viewId);
	}

	public static int getColorId(Context context, String colorName) {
		return getResourcesIdByName(context, COLOR, colorName);
	}

	public static int getDimenId(Context context, String dimenName) {
		return getResourcesIdByName(context, DIMEN, dimenName);
	}

	public static int getStringId(Context context, String stringName) {
		return getResourcesIdByName(context, STRING, stringName);
	}

	public static int getAttrId(Context context, String attrName) {
		return getResourcesIdByName(context, ATTR, attrName);
	}

	public static String getStringFormResouse(Context context, String stringName) {
		// A 0 id from an unknown name is passed straight on, so Resources.getString throws
		// NotFoundException.
		int stringId = getResourcesIdByName(context, STRING, stringName);
		return context.getResources().getString(stringId);
	}

	public static int getStyleable(Context context, String resName) {
		// Goes through reflection rather than getIdentifier, so an unknown name prints a stack
		// trace instead of logging an error.
		return getIdByName(context, STYLEABLE, resName);
	}

	public static int getRaw(Context context, String resName) {
		return getResourcesIdByName(context, RAW, resName);
	}

	public static int[] getStyleableArray(Context context, String resName) {
		return getResourceIDsByName(context, STYLEABLE, resName);
	}

	public static int getStyleId(Context context, String styleName) {
		return getResourcesIdByName(context, STYLE, styleName);
	}

	/**
	 * 从SD卡lcwwgame/resource目录读取lcwwsdk_前缀的png图片，按160dpi解码
	 */
	public static Drawable getDrawable(Context context, String name) {
		// DENSITY_DEFAULT is 160, so the image is treated as mdpi and scaled to the screen; on a
		// 320 dpi screen a 50-pixel-wide image decodes 100 pixels wide.
		Bitmap bitmap = getBitmap(context, name, DisplayMetrics.DENSITY_DEFAULT);
		if (bitmap != null) {
			return new BitmapDrawable(bitmap);
		} else {
			return null;
		}
	}

	public static NinePatchDrawable getNinePatchDrawable(Context context,
			String name) {
		// Reads the file name without the lcwwsdk_ prefix and decodes it at its own size, with no
		// density scaling.
		Bitmap bitmap = getBitmap(name);
		if (bitmap != null) {
			byte[] chunk = bitmap.getNinePatchChunk();
			return new NinePatchDrawable(context.getResources(), bitmap, chunk,
					new Rect(), null);
		} else {
			return null;
		}
	}

	/**
	 * 按指定密度读取图片并生成NinePatchDrawable，不支持的密度按160dpi处理
	 */
	public static NinePatchDrawable getNinePatchDrawable(Context context,
			String name, int inDensity) {
		// Unlike the two-argument overload, this reads the lcwwsdk_ prefixed file and scales from
		// the filtered density.
		Bitmap bitmap = getBitmap(context, name, filterDensity(inDensity));
		if (bitmap != null) {
			byte[] chunk = bitmap.getNinePatchChunk();
			return new NinePatchDrawable(context.getResources(), bitmap, chunk,
					new Rect(), null);
		} else {
			return null;
		}
	}

	private static int filterDensity(int inDensity) {
		// The six listed densities pass through unchanged, and any other value, such as 400,
		// becomes 160.
		switch (inDensity) {
		case DisplayMetrics.DENSITY_LOW:// 120dpi
		case DisplayMetrics.DENSITY_DEFAULT:// 160dpi
		case DisplayMetrics.DENSITY_TV:// 213dpi
		case DisplayMetrics.DENSITY_HIGH:// 240dpi
		case DisplayMetrics.DENSITY_XHIGH:// 320dpi
		case DisplayMetrics.DENSITY_XXHIGH:// 480dpi
			return inDensity;

		default:
			return DisplayMetrics.DENSITY_DEFAULT;
		}
	}

	/**
	 * 从SD卡lcwwgame/resource目录读取lcwwsdk_前缀的png图片，按给定密度缩放到屏幕密度
	 */
	public static Bitmap getBitmap(Context context, String name, int inDensity) {
		// Nothing is read unless external storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StringBuilder filePath = new StringBuilder();
			// For name loading_1 the path is the external storage root followed by
			// /lcwwgame/resource/lcwwsdk_loading_1.png.
			filePath.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator)
					.append("lcwwgame").append(File.separator).append("resource").append(File.separator)
					.append("lcwwsdk_").append(name).append(".png");

			File file = new File(filePath.toString());
			if (file.exists()) {
				Options opts = new Options();
				opts.inDensity = inDensity;
				opts.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
				// decodeFile can still return null for an existing file it cannot decode.
				return BitmapFactory.decodeFile(filePath.toString(), opts);
			}
		}
		return null;
	}

	/**
	 * 从SD卡lcwwgame/resource目录读取指定名称的png图片
	 */
	public static Drawable getDrawable(String name) {

		Bitmap bitmap = getBitmap(name);
		if (bitmap != null) {
			return new BitmapDrawable(bitmap);
		} else {
			return null;
		}
	}

	/**
	 * 从SD卡lcwwgame/resource目录读取指定名称的png图片
	 */
	public static Bitmap getBitmap(String name) {

		StringBuilder sb = new StringBuilder();
		String sdRoot = sb.append(Environment.getExternalStorageDirectory().getAbsolutePath())
				.append(File.separator).append("lcwwgame").append(File.separator).append("resource")
				.append(File.separator).append(name).append(".png").toString();
		File file = null;

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 找不到sd卡
			return null;
		}

		file = new File(sdRoot);
		if (file.exists()) {
			// Decoded at the file's own pixel size with default options.
			return BitmapFactory.decodeFile(sdRoot);
		} else {
			return null;
		}
	}

	/**
	 * getMainActivity returns null until this has been called.
	 */
	public static void setMainActivity(FragmentActivity act) {
		activity = act;
	}

	public static FragmentActivity getMainActivity() {
		return activity;
	}
}
