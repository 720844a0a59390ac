/*
 * Builds a row of equal-width tabs, one per DropMenuBean passed to setData. A tap on a tab checks
 * it and opens a full-screen popup below the row. The popup holds a first list with that tab's
 * entries and, when entries have children, a second list with the selected entry's children.
 * Picking an entry with no children, or any second-level entry, closes the popup. The picked name
 * is written into the tab label and reported through OnMenuClickLisener. After setScroll, a tap
 * first collapses the AppBarLayout, and the popup opens only once the offset reaches the header
 * height.
 */
package com.quadevan.libary.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadevan.libary.R;
import com.quadevan.libary.base.adapter.BaseRecyclerViewAdapter;
import com.quadevan.libary.base.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DropMenu extends LinearLayout {

    private Context context;
    private View contntView;
    /**
     * Popup holding both lists; every way it closes runs the dismiss listener set in initView.
     */
    private MyPopWindow content;
    private MyRecyclerView menu_item_one;
    private MyRecyclerView menu_item_two;
    private LinearLayout content_child;
    private BaseRecyclerViewAdapter<DropMenuEntity> adapterOne;
    private BaseRecyclerViewAdapter<DropMenuEntity.childMenu> adapterTwo;
    /**
     * Indexed by tab position in setContent, so tab i must match bean i, as setData adds them in
     * order.
     */
    private List<DropMenuBean> data;
    /**
     * Set by a tab tap and cleared by Show, so the popup opens once per tap and not on every later
     * collapse event.
     */
    private boolean isOpenMenu;
    /**
     * Height of the header view; an offset of minus this height means the app bar is fully
     * collapsed.
     */
    private int headViewHeight;
    private AppBarLayout scroll;
    private OnMenuClickLisener onMenuClickLisener;
    private OpenCloseLisener openCloseLisener;
    private ScrollYChengListener scrollYChengListener;

    public void setOnMenuClickLisener(OnMenuClickLisener onMenuClickLisener) {
        this.onMenuClickLisener = onMenuClickLisener;
    }

    public DropMenu(Context context) {
        this(context, null);
    }

    public DropMenu(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void setScrollYChengListener(ScrollYChengListener scrollYChengListener) {
        this.scrollYChengListener = scrollYChengListener;
    }

    public void setOpenCloseLisener(OpenCloseLisener openCloseLisener) {
        this.openCloseLisener = openCloseLisener;
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        // Inflated with no parent, so the size of the popup comes from the MATCH_PARENT values
        // passed to MyPopWindow.
        contntView = LayoutInflater.from(context).inflate(R.layout.drop_menu_content, null);
        content = new MyPopWindow(contntView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The alpha of this color is 00, so the popup background is see-through.
        content.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        content.setOutsideTouchable(true);
        menu_item_one = contntView.findViewById(R.id.menu_item_one);
        menu_item_two = contntView.findViewById(R.id.menu_item_two);
        content_child = contntView.findViewById(R.id.content_child);
        adapterOne = new BaseRecyclerViewAdapter<>(context, R.layout.drop_menu_content_reycle_item, new ArrayList<DropMenuEntity>());
        adapterTwo = new BaseRecyclerViewAdapter<>(context, R.layout.drop_menu_content_reycle_item, new ArrayList<DropMenuEntity.childMenu>());
        menu_item_one.setAdapter(adapterOne);
        menu_item_two.setAdapter(adapterTwo);
        content_child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                content.dismiss();
            }
        });
        // Unchecks every tab and reports close whichever way the popup closed: outside touch, a
        // content_child tap or a pick.
        content.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                CleanSelectStatus();
                if (openCloseLisener != null) {
                    openCloseLisener.close();
                }
            }
        });
    }

    /**
     * 设置收缩联动
     */
    public void setScroll(AppBarLayout scroll, final View head_view) {
        this.scroll = scroll;
        // The header height is known only after layout; the listener keeps reading until the
        // height is above zero, then removes itself.
        head_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headViewHeight = head_view.getHeight();
                if (headViewHeight > 0) {
                    head_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        scroll.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollYChengListener != null) {
                    scrollYChengListener.onOffsetChanged(verticalOffset);
                }
                // For a 300px header, the popup opens when the offset reaches -300. Show does
                // nothing unless a tab tap set isOpenMenu, so plain scrolling never opens it. The
                // nonzero check stops an unmeasured header of height 0 from matching the expanded
                // offset 0.
                if (Math.abs(verticalOffset) > 0 && Math.abs(headViewHeight) == Math.abs(verticalOffset)) {
                    Show();
                }
            }
        });
    }

    public interface ScrollYChengListener {
        void onOffsetChanged(int current);
    }

    public void setData(List<DropMenuBean> data) {
        this.data = data;
        // Width 0 with weight 1 splits the row evenly; three beans in a 900px row give 300px tabs.
        for (int i = 0; i < data.size(); i++) {
            View mView = LayoutInflater.from(context).inflate(R.layout.drop_menu_head_item, null);
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            mView.setLayoutParams(params);
            // The tab layout must have a RelativeLayout root with the CheckBox as first child, or
            // the casts throw. setHeaderText, setCheckStatus and CleanSelectStatus rely on the
            // same structure.
            CheckBox childAt = (CheckBox) ((RelativeLayout) mView).getChildAt(0);
            Drawable drawable = context.getResources().getDrawable(R.drawable.drop_menu_select_status);
            // setCompoundDrawables draws only drawables with bounds set, so the arrow is given a
            // 30x30 px box to the right of the label.
            drawable.setBounds(0, 0, 30, 30);
            childAt.setCompoundDrawables(null, null, drawable, null);
            childAt.setCompoundDrawablePadding(20);
            childAt.setText(data.get(i).getHeaderName());
            addView(mView);
            // Each listener keeps its own copy of the index, so tab 2 always calls
            // ChengSelectStatus(2).
            final int position = i;
            mView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChengSelectStatus(position);
                }
            });
        }
    }

    /**
     * Replaces the label of tab position only. An index outside the row changes nothing.
     */
    private void setHeaderText(int position, String text) {
        int childCount = getChildCount();
        for (int j = 0; j < childCount; j++) {
            if (j == position) {
                CheckBox childAt = (CheckBox) ((RelativeLayout) getChildAt(j)).getChildAt(0);
                childAt.setText(text);
            }
        }
    }

    /**
     * 改变选中状态
     */
    public void ChengSelectStatus(int position) {
        // Set before the collapse starts so that the Show call from onOffsetChanged can open the
        // popup; without an app bar, Show runs at once.
        isOpenMenu = true;
        if (scroll != null) {
            scroll.setExpanded(false, true);
        } else {
            Show();
        }
        setCheckStatus(position);
        setContent(position);
    }

    private void setCheckStatus(int position) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            RelativeLayout childAt = (RelativeLayout) getChildAt(i);
            CheckBox cb = (CheckBox) childAt.getChildAt(0);
            if (i == position) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
        }
    }

    /**
     * A first-level tap passes the entity with a null childMenu; a second-level tap passes a null
     * entity with the childMenu.
     */
    public interface OnMenuClickLisener<T> {
        void MenuClick(int headPosition, DropMenuEntity<T> entity, DropMenuEntity.childMenu<T> childMenu);
    }

    /**
     * First-level entry: t carries caller data, isSelect drives the highlight and persists between
     * openings, and a null child list makes it a leaf.
     */
    public static class DropMenuEntity<T> {
        private String menuName;
        private T t;
        private boolean isSelect = false;
        private List<childMenu<T>> child;

        public String getMenuName() {
            return menuName;
        }

        public void setMenuName(String menuName) {
            this.menuName = menuName;
        }

        public T getT() {
            return t;
        }

        public void setT(T t) {
            this.t = t;
        }

        public List<childMenu<T>> getChild() {
            return child;
        }

        public void setChild(List<childMenu<T>> child) {
            this.child = child;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        /**
         * Second-level entry, with the same caller data and highlight flag as its parent type.
         */
        public static class childMenu<T> {
            private T t;
            private String menuName;
            private boolean isSelect = false;

            public T getT() {
                return t;
            }

            public void setT(T t) {
                this.t = t;
            }

            public String getMenuName() {
                return menuName;
            }

            public void setMenuName(String menuName) {
                this.menuName = menuName;
            }

            public boolean isSelect() {
                return isSelect;
            }

            public void setSelect(boolean select) {
                isSelect = select;
            }
        }
    }

    /**
     * Only the first entry's child list decides whether the second list is hidden, and an empty
     * entry list makes get(0) throw. Otherwise the last entry with isSelect set supplies the
     * second list, so [A selected, B] shows A's children. With none selected, the second list is
     * left as it was.
     */
    private void setContent(int postion) {
        List<DropMenuEntity> menuContents = data.get(postion).getMenuContent();
        initOneMenuContent(menuContents, postion);
        if (menuContents.get(0).getChild() == null) {
            menu_item_two.setVisibility(GONE);
        } else {
            DropMenuEntity defaultT = null;
            for (int i = 0; i < menuContents.size(); i++) {
                if (menuContents.get(i).isSelect) {
                    defaultT = menuContents.get(i);
                }
            }
            if (defaultT != null) {
                initTwoMenuContent(defaultT.getChild(), postion);
            }
        }
    }

    /**
     * One tab: its label and its first-level entries.
     */
    public static class DropMenuBean<T> {
        private String headerName;
        private List<DropMenuEntity<T>> menuContent;

        public List<DropMenuEntity<T>> getMenuContent() {
            return menuContent;
        }

        public void setMenuContent(List<DropMenuEntity<T>> menuContent) {
            this.menuContent = menuContent;
        }

        public String getHeaderName() {
            return headerName;
        }

        public void setHeaderName(String headerName) {
            this.headerName = headerName;
        }
    }

    /**
     * The item listener is replaced on each opening so that clicks report and relabel the tab now
     * open.
     */
    private void initOneMenuContent(final List<DropMenuEntity> menuContents, final int postion) {
        adapterOne.setDatas(menuContents);
        adapterOne.setItemDataListener(new BaseRecyclerViewAdapter.ItemDataListener() {
            @Override
            public void setItemData(final BaseViewHolder mholder, final Object o) {
                final TextView menu_name = mholder.getView(R.id.menu_name);
                final DropMenuEntity entity = (DropMenuEntity) o;
                // Highlight color for the selected entry, normal color for the rest.
                if (entity.isSelect) {
                    menu_name.setTextColor(Color.parseColor("#29A1F7"));
                } else {
                    menu_name.setTextColor(Color.parseColor("#333333"));
                }
                menu_name.setText(entity.getMenuName());
                mholder.setItemOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView menu_name = mholder.getView(R.id.menu_name);
                        // Only the tapped row keeps isSelect. The colors set in this loop all land
                        // on the tapped row's label, but notifyDataSetChanged rebinds every row,
                        // and setItemData recolors each one from its flag.
                        for (int j = 0; j < adapterOne.getDatas().size(); j++) {
                            if (j == mholder.getLayoutPosition()) {
                                menu_name.setTextColor(Color.parseColor("#29A1F7"));
                                adapterOne.getDatas().get(j).setSelect(true);
                            } else {
                                adapterOne.getDatas().get(j).setSelect(false);
                                menu_name.setTextColor(Color.parseColor("#333333"));
                            }
                        }
                        adapterOne.notifyDataSetChanged();
                        // An entry with children fills the second list and keeps the popup open; a
                        // leaf closes the popup and renames the tab.
                        if (entity.getChild() != null) {
                            initTwoMenuContent(entity.getChild(), postion);
                            if (onMenuClickLisener != null) {
                                onMenuClickLisener.MenuClick(postion, entity, null);
                            }
                        } else {
                            content.dismiss();
                            CleanSelectStatus();
                            // The tapped row's text, trimmed, becomes the tab label.
                            setHeaderText(postion, menu_name.getText().toString().trim());
                            if (onMenuClickLisener != null) {
                                onMenuClickLisener.MenuClick(postion, entity, null);
                            }
                        }
                    }
                });
            }
        });
    }

    private void initTwoMenuContent(final List<DropMenuEntity.childMenu> child, final int postion) {
        // setContent may have hidden this list for a tab with no children, so it is shown again
        // here.
        menu_item_two.setVisibility(VISIBLE);
        adapterTwo.setDatas(child);
        adapterTwo.setItemDataListener(new BaseRecyclerViewAdapter.ItemDataListener() {
            @Override
            public void setItemData(final BaseViewHolder mholder, final Object o) {
                final TextView menu_name = mholder.getView(R.id.menu_name);
                final DropMenuEntity.childMenu entry = (DropMenuEntity.childMenu) o;
                if (entry.isSelect) {
                    menu_name.setTextColor(Color.parseColor("#29A1F7"));
                } else {
                    menu_name.setTextColor(Color.parseColor("#333333"));
                }
                menu_name.setText(entry.getMenuName());
                mholder.setItemOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView menu_name = mholder.getView(R.id.menu_name);
                        for (int j = 0; j < adapterTwo.getDatas().size(); j++) {
                            if (j == mholder.getLayoutPosition()) {
                                menu_name.setTextColor(Color.parseColor("#29A1F7"));
                                adapterTwo.getDatas().get(j).setSelect(true);
                            } else {
                                menu_name.setTextColor(Color.parseColor("#333333"));
                                adapterTwo.getDatas().get(j).setSelect(false);
                            }
                        }
                        adapterTwo.notifyDataSetChanged();
                        // A second-level pick always ends the menu: the popup closes, tabs are
                        // unchecked and the tab takes the child's name.
                        content.dismiss();
                        CleanSelectStatus();
                        setHeaderText(postion, menu_name.getText().toString().trim());
                        if (onMenuClickLisener != null) {
                            onMenuClickLisener.MenuClick(postion, null, entry);
                        }
                    }
                });
            }
        });
    }

    /**
     * Unchecks every tab; the dismiss listener calls this again after a pick, which changes
     * nothing further.
     */
    private void CleanSelectStatus() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            RelativeLayout childAt = (RelativeLayout) getChildAt(i);
            CheckBox cb = (CheckBox) childAt.getChildAt(0);
            cb.setChecked(false);
        }
    }

    /**
     * Runs only when a tab tap set isOpenMenu. The flag is cleared first, so repeated collapse
     * offsets open the popup once, anchored under this row.
     */
    private void Show() {
        if (isOpenMenu) {
            isOpenMenu = false;
            content.showAsDropDown(this);
            if (openCloseLisener != null) {
                openCloseLisener.open();
            }
        }
    }

    /**
     * open is called when Show opens the popup, close from its dismiss listener.
     */
    public interface OpenCloseLisener {
        void open();

        void close();
    }
}
