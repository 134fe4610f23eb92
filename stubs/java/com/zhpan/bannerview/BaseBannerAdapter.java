// Stand-in for the banner library's page adapter: a subclass names the layout of a page
// (getLayoutId) and fills a page with its data (bindData). BannerViewPager inflates and binds the
// pages through it. Written in Java so that subclasses may declare the data as nullable or not.
package com.zhpan.bannerview;

public abstract class BaseBannerAdapter<T> {
    /** Fills the page held by {@code holder} with {@code data}, page {@code position} of {@code pageSize}. */
    public abstract void bindData(BaseViewHolder<T> holder, T data, int position, int pageSize);

    /** The layout resource of a page of the given view type. */
    public abstract int getLayoutId(int viewType);
}
