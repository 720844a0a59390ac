/*
 * Turns a list of LoopBean items into a looping ViewPager carousel. setData builds one ImageView
 * per item, plus a copy of the last item in front and a copy of the first item behind. It hands
 * that list to LoopPagerAdapter and draws one dot per real item in pointLin. A main-looper Handler
 * advances the shared current index every 3000 ms while isLoop is set, and onPageSelected jumps
 * without animation from either filler page to its real twin, so the loop seems endless. The
 * constructor wires the adapter and the page listener itself, so callers only need setData and, as
 * needed, startLoop or stopLoop.
 */
package com.quadevan.libary.util.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.quadevan.libary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 无限轮播的
 * Shows a looping carousel of image pages in a ViewPager, with one indicator dot per real
 * image in pointLin and automatic advance every 3000 ms.
 */
public class ViewPagerUtil implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private Handler mHandler;
    private boolean isLoop = false;
    private Context context;
    /**
     * Index of the page last shown as a real page; real pages run from 1 to getCount() - 2, and
     * dot i matches page i + 1.
     */
    private int current;
    private LinearLayout pointLin;
    /**
     * Drawable resource set on each indicator dot; which dot is selected is shown only through
     * setEnabled.
     */
    private int page_selectId;
    private LoopPagerAdapter adaper;
    private OnItemClickLisener onItemClickLisener;
    private ScrollChengLisener scrollChengLisener;


    /**
     * The loop starts before the adapter is set; when built on the main thread, the first message
     * runs only after this constructor returns, and handleMessage reads adaper.getCount() afresh
     * each time.
     */
    public ViewPagerUtil(Context context, ViewPager viewPager, LinearLayout pointLin, int page_selectId) {
        this.viewPager = viewPager;
        this.context = context;
        this.pointLin = pointLin;
        this.page_selectId = page_selectId;
        adaper = new LoopPagerAdapter();
        LoopShow();
        startLoop();
        viewPager.setAdapter(adaper);
        viewPager.addOnPageChangeListener(this);
    }

    public LoopPagerAdapter getAdapter() {
        return adaper;
    }

    public void setScrollChengLisener(ScrollChengLisener scrollChengLisener) {
        this.scrollChengLisener = scrollChengLisener;
    }

    public void setOnItemClickLisener(OnItemClickLisener onItemClickLisener) {
        this.onItemClickLisener = onItemClickLisener;
    }


    /**
     * Each message 1 moves one page forward and schedules the next one after 3000 ms; removing
     * message 1 in stopLoop breaks that chain.
     */
    private void LoopShow() {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1 && isLoop) {
                    current = current + 1;
                    // Past the end the index wraps to 1, the first real page. With five pages
                    // (three items), current 3 goes to 4, the trailing filler, and onPageSelected
                    // then jumps to 1.
                    if (current >= adaper.getCount()) {
                        current = 1;
                    }
                    viewPager.setCurrentItem(current);
                    mHandler.sendEmptyMessageDelayed(1, 3000);
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * 传递轮播的模型进行解析
     *
     * @param beans
     */
    public void setData(List<LoopBean> beans) {
        // A null list leaves the carousel untouched; an empty list clears the adapter and stops
        // the loop.
        if (beans == null) return;
        List<LoopBean> list = new ArrayList<>();
        int size = beans.size();
        for (int i = 0; i < size; i++) {
            //如果只有一张图片直接显示就是
            if (size <= 1) {
                LoopBean loopBean = new LoopBean();
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A positive resId wins; otherwise the image is loaded from resurl through
                // ImageLoadUtils, with the stub drawable passed along.
                if (beans.get(i).getResId() > 0) {
                    imageView.setImageResource(beans.get(i).getResId());
                } else
                    ImageLoadUtils.showImageView(context, R.drawable.ic_stub, beans.get(i).getResurl(), imageView);
                // Only the view and T are copied into the new bean, so resId and resurl read back
                // as 0 and null from the adapter's items.
                loopBean.setView(imageView);
                loopBean.setT(beans.get(i).getT());
                list.add(loopBean);
            }
            //如果是多张图片进行添加，添加的区别主要是按照为第一张最后一张还是中间的图片来定的
            //首位的填充页显示最后一张，末位的填充页显示第一张
            else {
                // Example for items A, B, C: i = 0 adds C then A, i = 1 adds B, i = 2 adds C then
                // A, giving C A B C A (five pages). With two items A, B the result is B A B A.
                if (i == 0) {
                    LoopBean loopBean = new LoopBean();
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (beans.get(size - 1).getResId() > 0) {
                        imageView.setImageResource(beans.get(size - 1).getResId());
                    } else
                        ImageLoadUtils.showImageView(context, R.drawable.ic_stub, beans.get(size - 1).getResurl(), imageView);
                    loopBean.setView(imageView);
                    loopBean.setT(beans.get(size - 1).getT());
                    list.add(loopBean);
                    //允许得有两张
                    ImageView imageViewNew = new ImageView(context);
                    LoopBean loopBeanNew = new LoopBean();
                    imageViewNew.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (beans.get(i).getResId() > 0) {
                        imageViewNew.setImageResource(beans.get(i).getResId());
                    } else
                        ImageLoadUtils.showImageView(context, R.drawable.ic_stub, beans.get(i).getResurl(), imageViewNew);
                    loopBeanNew.setT(beans.get(i).getT());
                    loopBeanNew.setView(imageViewNew);
                    list.add(loopBeanNew);
                } else if (i == size - 1) {
                    LoopBean loopBean = new LoopBean();
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (beans.get(i).getResId() > 0) {
                        imageView.setImageResource(beans.get(i).getResId());
                    } else
                        ImageLoadUtils.showImageView(context, R.drawable.ic_stub, beans.get(i).getResurl(), imageView);
                    loopBean.setView(imageView);
                    loopBean.setT(beans.get(i).getT());
                    list.add(loopBean);
                    //允许得有两张
                    ImageView imageViewNew = new ImageView(context);
                    LoopBean loopBeanNew = new LoopBean();
                    imageViewNew.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (beans.get(0).getResId() > 0) {
                        imageViewNew.setImageResource(beans.get(0).getResId());
                    } else
                        ImageLoadUtils.showImageView(context, R.drawable.ic_stub, beans.get(0).getResurl(), imageViewNew);
                    loopBeanNew.setT(beans.get(0).getT());
                    loopBeanNew.setView(imageViewNew);
                    list.add(loopBeanNew);
                } else {
                    ImageView imageView = new ImageView(context);
                    LoopBean loopBean = new LoopBean();
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (beans.get(i).getResId() > 0) {
                        imageView.setImageResource(beans.get(i).getResId());
                    } else
                        ImageLoadUtils.showImageView(context, R.drawable.ic_stub, beans.get(i).getResurl(), imageView);
                    loopBean.setT(beans.get(i).getT());
                    loopBean.setView(imageView);
                    list.add(loopBean);
                }
            }

        }
        adaper.setData(list);
        //如果是大于一张才进行轮播显示，否则恢复默认
        if (size > 1) {
            // Page 1 is the first real item; jumping to it without animation hides the leading
            // filler, and the dots are rebuilt for the new list.
            viewPager.setCurrentItem(1, false);
            initPoint();
        } else stopLoop();
    }

    public void startLoop() {
        // The isLoop guard keeps a second start from queuing a parallel message chain.
        if (mHandler == null || isLoop) return;
        isLoop = true;
        mHandler.sendEmptyMessage(1);
    }

    public void stopLoop() {
        if (mHandler == null || !isLoop) return;
        isLoop = false;
        mHandler.removeMessages(1);
    }


    private void initPoint() {
        // The dot count leaves out the two filler pages, so five pages give three dots.
        int count = adaper.getCount() - 2;
        pointLin.removeAllViews();
        for (int j = 0; j < count; j++) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(page_selectId);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);//创建一个布局参数对象
            // Equal weights spread the dots across pointLin; the margins of 20 are raw pixel
            // values, not dp.
            linearParams.weight = 1;
            linearParams.topMargin = 20;
            linearParams.leftMargin = 20;
            imageView.setLayoutParams(linearParams);//将布局参数对象 交给 图片视图对象
            // Only the first dot starts enabled, matching page 1 set in setData.
            if (j == 0) imageView.setEnabled(true);
            else imageView.setEnabled(false);
            pointLin.addView(imageView);
        }
    }

    private void ChangerPointStatus() {
        int p_count = pointLin.getChildCount();
        for (int i = 0; i < p_count; i++) {
            View view = pointLin.getChildAt(i);
            // Dot i lights up for page i + 1; for example, page 3 of C A B C A enables dot 2 (item
            // C).
            if (i == current - 1) {
                view.setEnabled(true);
            } else {
                view.setEnabled(false);
            }

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (scrollChengLisener!=null){
            scrollChengLisener.ChengLisener(adaper.getmList().get(position));
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (scrollChengLisener!=null){
            scrollChengLisener.ChengLisener(adaper.getmList().get(position));
        }
        // Landing on a filler jumps without animation to its real twin: page 0 goes to getCount()
        // - 2 (the last item), and the last page goes to 1 (the first item). That jump fires
        // onPageSelected again with the real position, which then updates current and the dots.
        if (position == 0) {
            viewPager.setCurrentItem(adaper.getCount() - 2, false);
        } else if (position == adaper.getCount() - 1) {
            viewPager.setCurrentItem(1, false);
        } else {
            current = position;
            ChangerPointStatus();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * viewPager的适配器
     */
    public class LoopPagerAdapter extends PagerAdapter {
        private List<LoopBean> mList = new ArrayList<>();

        /**
         * Copies the given list into its own, so later changes to the caller's list do not reach
         * the pager until setData is called again.
         */
        public void setData(List<LoopBean> list) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View mView = mList.get(position).getView();
            // A bean's view may still be attached from an earlier instantiateItem, for instance
            // after notifyDataSetChanged, so it is detached before being added again.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            container.addView(mView);
            // The listener captures this adapter position, so a click on a filler page reports the
            // filler bean and its index.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickLisener != null) {
                        onItemClickLisener.OnClick(mList.get(position), position);
                    }
                }
            });
            return mView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public List<LoopBean> getmList() {
            return mList;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so new data replaces
            // all views.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    /**
     * One carousel entry: an image source (resId or resurl), the view built for it, and a payload
     * of type T passed back through the listeners.
     */
    public static class LoopBean<T> {
        private int resId;
        private String resurl;
        private View view;

        public int getResId() {
            return resId;
        }

        public void setResId(int resId) {
            this.resId = resId;
        }

        public String getResurl() {
            return resurl;
        }

        public void setResurl(String resurl) {
            this.resurl = resurl;
        }

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        private T t;

        public T getT() {
            return t;
        }

        public void setT(T t) {
            this.t = t;
        }
    }

    /**
     * Called on a page click with that page's bean and adapter index, filler pages included.
     */
    public interface OnItemClickLisener {
        void OnClick(LoopBean loopBean, int position);
    }

    /**
     * Called on each scroll step and each page selection with the bean involved.
     */
    public interface ScrollChengLisener {
        void ChengLisener(LoopBean loopBean);

    }

}
