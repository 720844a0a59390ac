/*
 * Base for support-library fragments that inflate a layout, bind it with ButterKnife and report
 * visibility changes for lazy loading. onCreate stores the host activity, creates the loading
 * helper and clears the visibility flags. onCreateView inflates findViewByLayout(), binds the
 * view, then runs initView, initData and addListener in that order. onFragmentVisibleChange is
 * called from onCreateView when the fragment is already visible as its view is built, and from
 * setUserVisibleHint once a view exists; onDestroyView resets the flags. Other helpers start
 * activities, show a loading dialog and give the status bar dark icons, trying MIUI, then Flyme,
 * then the Android 6.0 flag.
 */
package com.quadevan.libary.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.quadevan.libary.util.app.LoadingUtil;
import com.quadevan.libary.util.app.StatuBarUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseFrament extends Fragment {

    /**
     * Set in onCreate; the mystartActivity helpers read it, so they need onCreate to have run.
     */
    private Context context;
    private View view;
    private LoadingUtil wating;

    /**
     * Fragment当前状态是否可见
     */
    private boolean isFragmentVisible;

    /**
     * 视图创建后是否已回调过setUserVisibleHint
     */
    private boolean hasCreateView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Each onCreate makes a new LoadingUtil tied to the host activity.
        wating = new LoadingUtil(getActivity());
        initVariable();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A subclass returns 0 to skip inflating; super then returns its default null view and
        // none of the hooks below run.
        if (findViewByLayout() != 0) {
            // Inflating with a null parent drops the layout_ attributes of the root element in the
            // XML.
            view = inflater.inflate(findViewByLayout(), null);
            // Binding comes before initView so the views ButterKnife injects are ready in every
            // hook.
            ButterKnife.bind(this, view);
            initView();
            initData();
            addListener();
            // hasCreateView stays false until setUserVisibleHint runs with a view. This branch
            // therefore covers the first page of a pager, or a fragment outside a pager whose hint
            // keeps its default of true.
            if (!hasCreateView && getUserVisibleHint()) {
                onFragmentVisibleChange(true);// 第一次可见，走完整个视图加载的生命周期之后才回调onFragmentVisibleChange(true)
                isFragmentVisible = true;
            }
            return view;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 初始化数据
     */
    private void initVariable() {
        isFragmentVisible = false;
        hasCreateView = false;
    }


    public abstract int findViewByLayout();

    public void initView() {
    }

    public void initData() {
    }

    public void addListener() {
    }


    /**
     * Returns the view inflated here: null before onCreateView, after onDestroyView, and when
     * findViewByLayout returns 0.
     */
    public View getView() {
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A pager that detaches the page destroys its view; the next view starts the visible
        // state over.
        view = null;
        initVariable();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager may set the hint before the view exists. Nothing is reported then, and
        // onCreateView reports the first visibility instead.
        if (view == null) {
            return;
        }
        hasCreateView = true;
        // A true hint reports visible every time. A false hint reports only when the fragment was
        // marked visible, so hidden-to-hidden calls report nothing.
        if (isVisibleToUser) {
            onFragmentVisibleChange(true);
            isFragmentVisible = true;
            return;
        }
        if (isFragmentVisible) {
            onFragmentVisibleChange(false);
            isFragmentVisible = false;

        }
    }

    /**
     * 当fragment可见性发生变化时回调
     *
     * 如果当前fragment是可见的，那么isVisibleToUser为true
     */
    protected void onFragmentVisibleChange(boolean isVisibleToUser) {

    }

    /*****************************************上面解决懒加载*************************************/


    /**********************************显示loadding*************************************/
    /**
     * 显示loadding
     *
     * @param unablecancle
     */
    public void startLoading(boolean unablecancle) {
        wating.startProgressDialog(unablecancle);
    }

    public void startLoading(boolean cancelable, boolean canceledOnTouchOutside) {
        wating.startProgressDialog(cancelable, canceledOnTouchOutside);
    }

    /**
     * 停止loadding
     */

    public void stopLoading() {
        wating.stopProgressDialog();
    }



    /**
     * 跳转Activity
     */

    protected void mystartActivity(Class<?> targetActivityClass) {
        // A null bundle leaves the intent without extras.
        mystartActivity(targetActivityClass, null);

    }

    /**
     * 跳转Activity
     */
    protected void mystartActivity(Class<?> targetActivityClass, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(context, targetActivityClass);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * 跳转Activity
     */
    protected void mystartActivityForResult(Class<?> targetActivityClass, int requestCode) {
        mystartActivityForResult(targetActivityClass, null, requestCode);

    }

    /**
     * 跳转Activity
     */
    protected void mystartActivityForResult(Class<?> targetActivityClass, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, targetActivityClass);
        if (bundle != null)
            intent.putExtras(bundle);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // along with requestCode.
        startActivityForResult(intent, requestCode);

    }


    /**
     * 隐式跳转Activity
     */
    protected void mystartActivity(String action, Uri uri) {
        // For an implicit intent that no activity matches, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(action, uri);
        startActivity(intent);
    }


    /**
     * 设置沉浸式状态栏
     */
    public void setImmerseLayout(View view) {
        // Both this form and the no-argument form pass true for the dark flag.
        StatuBarUtils.setImmerseLayout(getActivity(), view, true);
    }

    public void setImmerseLayout(View view, boolean isDark) {
        StatuBarUtils.setImmerseLayout(getActivity(), view, isDark);
    }

    public void setImmerseLayout() {
        StatuBarUtils.setImmerseLayout(getActivity(), true);
    }



    /**
     * 设置推断屏幕颜色值模式
     */


    protected void setStateColor(boolean onlylight) {
        // false does nothing; a light mode set earlier stays in place.
        if (onlylight)
            StatusBarLightMode(getActivity());

    }

    /**
     * 状态栏亮色模式，设置状态栏黑色文字、图标，
     * 适配4.4以上版本MIUIV、Flyme和6.0以上版本其他Android
     *
     * @param activity
     * @return 1:MIUI 2:Flyme 3:android6.0 0:未设置
     */
    private int StatusBarLightMode(Activity activity) {
        // setStateColor ignores the result. It stays 0 below KitKat, and from KitKat to Lollipop
        // when neither the MIUI nor the Flyme call succeeds.
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (MIUISetStatusBarLightMode(activity, true)) {
                result = 1;
            } else if (FlymeSetStatusBarLightMode(activity.getWindow(), true)) {
                result = 2;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setSystemUiVisibility replaces the other system UI flags on the decor view.
                // LAYOUT_FULLSCREEN lets content draw under the status bar, and LIGHT_STATUS_BAR
                // turns its icons dark.
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                result = 3;
            }
        }
        return result;
    }

    /**
     * @param activity
     * @param darkmode
     * @return
     * @Description <支持MiUI V6+>
     */
    private static boolean MIUISetStatusBarLightMode(Activity activity, boolean darkmode) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                // The class and field resolve only on MIUI builds; elsewhere the lookup throws,
                // the outer catch absorbs it, and the false result sends the caller on to the
                // Flyme attempt.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                // Set before the inner block, so a failure applying the standard flag still counts
                // as MIUI success.
                result = true;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (darkmode) {
                            activity.getWindow().getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        } else {
                            activity.getWindow().getDecorView().setSystemUiVisibility(0);
                        }
                    }
                } catch (Exception e) {

                }

            } catch (Exception e) {

            }
        }

        return result;
    }


    /**
     * @param window
     * @param darkmode
     * @return
     * @Description <支持Flyme4+>
     */
    private boolean FlymeSetStatusBarLightMode(Window window, boolean darkmode) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // These fields exist only on Flyme builds; elsewhere getDeclaredField throws and
                // the method returns false.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkmode) {
                    // With value 0b0100 and bit 0b0001, setting gives 0b0101 and clearing with &
                    // ~bit gives back 0b0100; the other bits are kept.
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The changed flag takes effect only once setAttributes applies the parameters to
                // the window.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

}
