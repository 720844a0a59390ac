// Stand-in for CJT camera library's ClickListener (the view's left/right buttons).
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {
    void onClick();
}
