// Stand-in for SmartRefreshLayout 1.x's RefreshLayout api interface (the members our callers use).
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /** Ends a running refresh; success only changes the text shown while the header closes. */
    RefreshLayout finishRefresh(boolean success);

    /** Ends a running load-more; success only changes the text shown while the footer closes. */
    RefreshLayout finishLoadMore(boolean success);

    /** Opens the header and starts a refresh as if pulled; false when refresh is off or busy. */
    boolean autoRefresh();
}
