/*
 * Callbacks a presenter uses to drive the order list screen: a loading indicator shown and
 * dismissed around work, and a redraw of one row or of the whole list.
 */
package view;

/**
 * The screen that lists the driver's orders (WorkActivity), as the row actions of
 * presenter.OrderActionPresenter see it.
 */
public interface OrderView2 {

    void showLoading(boolean cancelable);

    void dismissLoading();

    /**
     * The row at this position changed on the device; it is bound again.
     */
    void refreshOrder(int position);

    /**
     * Orders came or went; the list is loaded again.
     */
    void refreshOrderList();
}
