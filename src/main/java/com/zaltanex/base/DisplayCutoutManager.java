/*
 * Detects whether the device screen has a notch (cutout), records its width and height, and can
 * switch the activity into full-screen layout that extends into the cutout. All state is static
 * and keyed off the activity passed to Init, which must be called before any other public method.
 * On API 28 and above, the cutout is read from the window insets once the decor view has run a
 * posted task. Below API 28, vendor-specific checks are tried in a fixed order, and the first one
 * that reports a notch supplies the size.
 */
package com.zaltanex.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.List;

public class DisplayCutoutManager {
	
	/**
	 * Activity shared by every method. Until Init sets it, the public methods only log an error
	 * and return early or return 0.
	 */
	private static Activity mActivity=null;
	
	private static final String TAG = "CatDog" + DisplayCutoutManager.class.getSimpleName();
	/**
	 * 是否有缺口
	 */
	private static boolean _isNotchScreen = false;
	
	/**
	 * 缺口矩形的大小, 顺序依次为：宽，高
 	 */
	private static int[] _notchRects = new int[2];
	
	/**
	 * 缺口 vivo
	 */
	private  static final int VIVO_NOTCH = 0x00000020;
	/**
	 * 圆角 vivo
	 * */
	private  static final int VIVO_FILLET = 0x00000008;
	
	/**
	 * 初始化全面屏管理工具类
	 * */
	public static void Init(Activity activity)
	{
		// On API 28 and above, detection runs later on the UI thread, so getIsNotchScreen and
		// getNotchRects may still return their defaults right after Init returns.
		mActivity=activity;
		getNotchScreenParam();
	}

	
	/**
	 * Requests no title bar, lets the window lay out into the short-edge cutout, and hides the
	 * navigation and status bars. requestWindowFeature must run before the activity's content is
	 * set, so this needs to be called early in the activity's setup.
	 */
	@SuppressWarnings("ResourceType")
	@TargetApi(Build.VERSION_CODES.P)
	public static void openFullScreenModel() {
	   //判断如果activity为空的话,打印日志且返回
		
		if(mActivity==null)
		{
			PLog.e(TAG,"没有初始化DisplayCutoutManager,请先调用Init函数...");
			return;
		}
		
		/** 仅 API 28 及以上在代码中设置，以下版本只打印日志 */
		if (getCurrentSDKVersion() >= Build.VERSION_CODES.P) {
			//去除标题栏
			mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
			/** 刘海屏全屏显示FLAG */
			WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			mActivity.getWindow().setAttributes(lp);
			View decorView = mActivity.getWindow().getDecorView();
			int option = decorView.getSystemUiVisibility();
			// The new flags are OR-ed onto the current visibility so that any bits already set on
			// the decor view are kept.
			option |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			mActivity.getWindow().getDecorView().setSystemUiVisibility(option);
		}
		else
		{
			PLog.e(TAG,"Android P 版本以下的，在xml中进行设置");
		}    
	}
	
	/**
	 * 获取状态栏高度
	 * */
	@SuppressLint("InternalInsetResource")
	@SuppressWarnings("ResourceType")
	public static int getStatusBarHeight() {
	   //判断如果activity为空的话,打印日志且返回0
		
		if(mActivity==null)
		{
			PLog.e(TAG,"没有初始化DisplayCutoutManager, 请先调用Init函数.");
			return 0;
		}
	    int result = 0;
	    // Looks up the platform's "status_bar_height" dimen by name; an id of 0 means it was not
	    // found, and the result then stays 0.
	    int resourceId = mActivity.getBaseContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	        result = mActivity.getBaseContext().getResources().getDimensionPixelSize(resourceId);
	    }   
	    PLog.e("Rainer___", "获取状态栏高度:" + result);
	    return result;
	}
	
	/**
     * 获取当前系统 sdk 版本
     */
    private static int getCurrentSDKVersion() {
        return Build.VERSION.SDK_INT;
    }  
	
	/**
	 * Fills _isNotchScreen and _notchRects; called only from Init.
	 */
	private static void getNotchScreenParam()
	{
		
	   //判断如果activity为空的话,打印日志且返回
		if(mActivity==null)
		{
			PLog.e(TAG,"没有初始化DisplayCutoutManager, 请先调用Init函数.");
			return ;
		}
		
		/** API 28 及以上使用系统接口获取缺口区域 */
		if (getCurrentSDKVersion() >= Build.VERSION_CODES.P) {
			final View decorView = mActivity.getWindow().getDecorView();
			// Posting defers the read until the decor view is attached; before that,
			// getRootWindowInsets can return null and no cutout would be found.
			decorView.post(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.P)
                public void run() {
                    WindowInsets windowInsets = decorView.getRootWindowInsets();
                    if (windowInsets != null) {
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        if (displayCutout == null) {
                            return;
                        }
                        List<Rect> rects = displayCutout.getBoundingRects();
                        
                        // Only the first bounding rect is measured, even if the cutout has
                        // several.
                        if(rects.size() >= 1)
                        {
                            setNotch(true);
                            setNotchRects(rects);
                        }
                        return;
                    }else{
                    	PLog.e("Rainer___", "获得到的windowInsets 为空。。。");
                    }
                }
            });
		} else {
			/** 开始适配主流异形屏手机 华为，OPPO，VIVO，小米 */
			Context context = mActivity.getBaseContext();
			/** 如果是华为设备则 拥有缺口的即劉海屏*/
			if (hasNotchAtHuaWei(context)) {
				// The vendor checks run in this order and stop at the first match; each check
				// swallows its own errors and reports false, so a failed check simply falls
				// through to the next one.
				setNotch(true);
				int[] ret = getNotchSizeAtHuaWei(context);
				setNotchRects(ret);
			}else if (hasNotchAtOppo(context)) {
				setNotch(true);
				int[] ret = getNotchSizeAtOppo();
				setNotchRects(ret);
			}
			/** 如果是VIVO设备，有缺口则是劉海屏 */
			else if (hasNotchAtVivo(context)) {
				setNotch(true);
				int[] ret = getNotchSizeAtVivo(context);
				setNotchRects(ret);
			} else if (hasNotchAtXiaoMi(context)){
				setNotch(true);
				int[] ret = getNotchSizeAtXiaoMi(context);
				setNotchRects(ret);
			}
		}
	}
	
	private static void setNotch(boolean isNotch) {
		_isNotchScreen = isNotch;
	}
	
	/**
	 * The size comes from the rect edges. For example, Rect(400, 0, 680, 90) gives {280, 90}. An
	 * empty list or a null first rect leaves the previous values.
	 */
	private static void setNotchRects(List<Rect> rects) {
		if(rects.size() > 0) {
			Rect notch = rects.get(0);
			if (notch != null) {
				_notchRects[0] = notch.right - notch.left;
				_notchRects[1] = notch.bottom - notch.top;
			}
		}
	}
	
	private static void setNotchRects(int[] rects) {
		// Replaces the array reference itself, so a caller holding an earlier result of
		// getNotchRects keeps the old array.
		_notchRects = rects;
	}

	/**
	 * 判断是否为刘海屏
	 */
	public static boolean getIsNotchScreen() {
		return _isNotchScreen;
	}

	/**
	 * 获取缺口的宽高
	 */
	public static int[] getNotchRects() {
	   // Returns the stored array itself, so writes by the caller change the recorded size.
	   return _notchRects;
	}
	
	/** @hide */
    private static boolean hasNotchAtHuaWei(Context context) {
    	// Loads the vendor class by name through reflection and calls its static hasNotchInScreen.
    	// Any failure is logged, and the return in finally then yields false.
    	boolean ret = false;
    	try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e){
           PLog.e(TAG, "hasNotchAtHuaWei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
           PLog.e(TAG, "hasNotchAtHuaWei NoSuchMethodException");
        } catch (Exception e) {
        	PLog.e(TAG, "hasNotchAtHuaWei Exception:" + e.getMessage());
        } finally {
           return ret;
        }
    }
    
    /** @hide
     * ret[0]:width
     * ret[1]:height
     * */
    private static int[] getNotchSizeAtHuaWei(Context context) {
    	// {0, 0} is kept if the reflective getNotchSize call fails.
    	int[] ret = new int[]{0, 0};
    	try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e){
           PLog.e(TAG, "getNotchSizeAtHuaWei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
           PLog.e(TAG, "getNotchSizeAtHuaWei NoSuchMethodException");
        } catch (Exception e) {
        	PLog.e(TAG, "getNotchSizeAtHuaWei Exception:" + e.getMessage());
        } finally {
           return ret;
        }
    }

    /** @hide
     *  判断vivo是否有缺口
     * */
    private static boolean hasNotchAtVivo(Context context) {
    	boolean ret = false;
    	try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // Calls the static isFeatureSupport(int) with the VIVO_NOTCH flag; a missing class or
            // method gives false.
            ret = (boolean) get.invoke(FtFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e){
           PLog.e(TAG, "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
           PLog.e(TAG, "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
        	PLog.e(TAG, "hasNotchAtVivo Exception:" + e.getMessage());
        } finally {
           return ret;
        }
    }
    
    /** @hide
     * ret[0]:width
     * ret[1]:height
     * */
    private static int[] getNotchSizeAtVivo(Context context) {
    	// {100, 27} is returned unscaled if the density read throws or is not positive. Otherwise
    	// both are scaled and rounded: for density 3.0, 100·3+0.5 = 300.5 → 300 and 27·3+0.5 =
    	// 81.5 → 81.
    	int[] ret = new int[]{100, 27};
    	try {
    		float density = context.getResources().getDisplayMetrics().density;
    		if (density > 0) {
    			ret[0] = (int)(100 * density + 0.5f);
    			ret[1] = (int)(27 * density + 0.5f);
    		}
    	} catch (Exception e) {
		   PLog.e(TAG, "getNotchSizeAtVivo Exception:" + e.getMessage());
		} finally {
           return ret;
        }
    }
    
    private static boolean hasNotchAtOppo(Context context) {
    	boolean ret = false;
    	try {
    		// A plain system-feature query with no reflection; if the query throws, the result is
    		// false.
    		ret = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    	} catch (Exception e) {
		   PLog.e(TAG, "hasNotchAtOppo Exception:" + e.getMessage());
		} finally {
           return ret;
        }
    }
    
    private static int[] getNotchSizeAtOppo(){
    	// The height is raised to the status bar height when that is taller. For example, a 96 px
    	// status bar gives {324, 96}. This relies on mActivity already being set by Init.
    	int[] ret = new int[]{324, 80};
    	int statusHeight = getStatusBarHeight();
    	if (statusHeight > ret[1]) {
    		ret[1] = statusHeight;
    	}
    	return ret;
    }

	/**
	 * 小米刘海屏判断.
	 * @hide
	 * @return true 表示有刘海
	 */
	private static boolean hasNotchAtXiaoMi(Context context) {
		// Reads the system property "ro.miui.notch" through the hidden
		// SystemProperties.get(String) via reflection; only the exact string "1" counts as a
		// notch.
		boolean ret = false;
		try {
	  		ClassLoader cl = context.getClassLoader();
	  		Class SystemProperties = cl.loadClass("android.os.SystemProperties");
	  		//参数类型
	  		Class[] typeArgs = new Class[1];
	  		typeArgs[0] = String.class;
	  		Method get = SystemProperties.getMethod("get", typeArgs);
	  		//参数
	  		Object[] valueArgs = new Object[1];
	  		valueArgs[0] = "ro.miui.notch";
	  		Object notchProperty = get.invoke(SystemProperties, valueArgs);
	  		if (null != notchProperty && String.valueOf(notchProperty).equals("1")) {
	  			ret = true;
	  		}
	  	} catch (ClassNotFoundException e) {
	  		PLog.e(TAG, "hasNotchAtXiaoMi ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			PLog.e(TAG, "hasNotchAtXiaoMi NoSuchMethodException");
		} catch (Exception e) {
			PLog.e(TAG, "hasNotchAtXiaoMi Exception:" + e.getMessage());
		} finally {
		  return ret;
		}
	}
	
	/** @hide
     * ret[0]:width
     * ret[1]:height
     * */
    private static int[] getNotchSizeAtXiaoMi(Context context) {
    	// Width and height are looked up as separate platform dimens, so either one can stay 0
    	// independently when its resource id is not found.
    	int[] ret = new int[]{0, 0};
    	try {
    		int resourceId = context.getResources().getIdentifier("notch_width", "dimen", "android");
    		int resourceHeightId = context.getResources().getIdentifier("notch_height", "dimen", "android");
    		if (resourceId > 0) {
    			ret[0] = context.getResources().getDimensionPixelSize(resourceId);
    		}
    		if (resourceHeightId > 0) {
    			ret[1] = context.getResources().getDimensionPixelSize(resourceHeightId);
    		}
    	} catch (Exception e) {
		   PLog.e(TAG, "getNotchSizeAtXiaoMi Exception:" + e.getMessage());
		} finally {
           return ret;
        }
    }
}
