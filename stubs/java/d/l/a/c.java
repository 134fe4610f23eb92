// Stand-in for the banner library's page adapter (BaseBannerAdapter), under the short name its
// callers use: a subclass names the layout of a page (d) and fills a page with its data (a).
// com.zhpan.bannerview.BannerViewPager inflates and binds the pages through it. Written in Java
// so that subclasses may declare the data as nullable or not.
package d.l.a;

public abstract class c<T> {
    /** Fills the page held by {@code holder} with {@code data}, page {@code position} of {@code pageSize}. */
    public abstract void a(d_2<T> holder, T data, int position, int pageSize);

    /** The layout resource of a page of the given view type. */
    public abstract int d(int viewType);
}
