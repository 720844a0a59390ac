/*
 * Grid of icon-and-label buttons that callers fill through registerMenuItem. Each registration
 * appends to an in-memory list and notifies the adapter, which draws rows from that list by
 * position. A tap looks up the item at that position and passes its registered id, not the
 * position, to that item's own listener.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadevan.libary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入菜单下方的扩展菜单（图标+名称的格子），项由 registerMenuItem 注册。
 */
public class EaseChatExtendMenu extends GridView {
    private final List<MenuItem> items = new ArrayList<>();
    private final ItemAdapter adapter = new ItemAdapter();

    public EaseChatExtendMenu(Context context) {
        this(context, null);
    }

    public EaseChatExtendMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid position equals list index because the adapter serves items in insertion
                // order. Items registered without a listener are ignored on tap.
                MenuItem item = items.get(position);
                if (item.listener != null) {
                    item.listener.onClick(item.id, view);
                }
            }
        });
    }

    public void registerMenuItem(int nameRes, int drawableRes, int itemId, EaseChatExtendMenuItemClickListener listener) {
        MenuItem item = new MenuItem();
        // The label is resolved from its resource now, while the icon stays a resource id until
        // the row is drawn. Duplicate item ids are allowed and are passed through unchanged.
        item.name = getContext().getString(nameRes);
        item.image = drawableRes;
        item.id = itemId;
        item.listener = listener;
        items.add(item);
        adapter.notifyDataSetChanged();
    }

    public interface EaseChatExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }

    private static class MenuItem {
        String name;
        int image;
        int id;
        EaseChatExtendMenuItemClickListener listener;
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, with only their icon and label overwritten, so
            // both must be set every time.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.ease_chat_menu_item, parent, false);
            }
            MenuItem item = items.get(position);
            ((ImageView) convertView.findViewById(R.id.ease_menu_icon)).setImageResource(item.image);
            ((TextView) convertView.findViewById(R.id.ease_menu_name)).setText(item.name);
            return convertView;
        }
    }
}
