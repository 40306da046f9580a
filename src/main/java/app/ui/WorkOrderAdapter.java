/*
 * Shows a driver's work orders in a RecyclerView and turns each row's buttons into order actions.
 * onBindViewHolder pairs each BaseOrder from the list with the local DynamicOrder that has the
 * same id and type. That record's subStatus decides the type label, which of the three buttons
 * show, their labels and sizes, and which amount is displayed. The same subStatus is read again
 * inside ActionClickListener, which maps a button press to an OrderActionPresenter call. The bind
 * layout and the click dispatch must therefore be changed together. Rows stay empty until
 * setOrders supplies a list, and row taps go to the listener given to setItemClickListener.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.AppUtils;
import util.FeeCalculator;
import util.OrderStore;
import util.StringUtils;
import util.ToastUtils;

import view.OrderView2;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.BaseOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.WayPoint;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZCOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZXOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.presenter.OrderActionPresenter;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.SettleActivity;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderAdapter extends RecyclerView.Adapter{

    /**
     * Used to inflate rows and read strings, and handed to every row's ActionClickListener and
     * presenter calls.
     */
    private Context context;
    /**
     * Starts as an empty list so getItemCount returns 0 before setOrders is called.
     */
    private List<BaseOrder> orders;
    /**
     * Receives the adapter position of a tapped row; it stays null until setItemClickListener is
     * called.
     */
    private OnItemClickListener itemClickListener = null;
    /**
     * Reassigned on every bind, so it only refers to the most recently bound row's listener; each
     * row's buttons keep their own instance.
     */
    private ActionClickListener clickListener;
    /**
     * Passed to every OrderActionPresenter created by the row listeners.
     */
    private OrderView2 view;
    private Activity activity;
    public WorkOrderAdapter(Context context, OrderView2 view, Activity activity){
        this.context = context;
        this.view = view;
        this.activity = activity;
        orders = new ArrayList<>();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Callback for taps on a whole row rather than on one of its action buttons.
     */
    public interface OnItemClickListener{
        void onClick(int position);
    }

    /**
     * One instance is created per bind and shared by the row's three buttons. It holds the
     * DynamicOrder as it was at bind time, so a status change shows up in clicks only after the
     * row is bound again.
     */
    public class ActionClickListener implements View.OnClickListener {

        private DynamicOrder dynamicOrder;
        private OrderActionPresenter presenter;
        private Context context;
        private Activity activity;
        private BaseOrder baseOrder;

        /**
         * A new presenter is built for each listener with the row position, so presenter callbacks
         * can refer back to that row.
         */
        public ActionClickListener(DynamicOrder dynamicOrder, OrderView2 view, Context context, Activity activity, BaseOrder baseOrder, int position) {
            this.dynamicOrder = dynamicOrder;
            presenter = new OrderActionPresenter(view, position);
            this.context = context;
            this.activity = activity;
            this.baseOrder = baseOrder;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.first_btn:
                    if (dynamicOrder.subStatus == -1) {//接单按钮
                        presenter.acceptOrder(context, dynamicOrder.orderId, baseOrder.orderType);
                    } else if (dynamicOrder.subStatus == 0 || dynamicOrder.subStatus == 1 || dynamicOrder.subStatus == 2) {//电话按钮
                        presenter.callPassenger(context, baseOrder.passengerPhone);
                    } else if (dynamicOrder.subStatus == 3) {//点击等待
                        // Passes 5, the value the bind code lays out as the waiting state; the
                        // second button under subStatus 7 passes 2 instead.
                        presenter.updateWaitStatus(dynamicOrder, 5);
                    } else if (dynamicOrder.subStatus == 4 || dynamicOrder.subStatus == 6){//未支付, 进入结算页
                        // Both extras come from the local DynamicOrder, not from the BaseOrder in
                        // the list.
                        Intent intent = new Intent(context, SettleActivity.class);
                        intent.putExtra("orderId", dynamicOrder.orderId);
                        intent.putExtra("orderType", dynamicOrder.orderType);
                        context.startActivity(intent);
                    } else if (dynamicOrder.subStatus == 5){//点击出发
                        presenter.startDriving(context, dynamicOrder, baseOrder.orderType);
                    } else if (dynamicOrder.subStatus == 7) {//开始行程
                        presenter.startDriving(context, dynamicOrder, baseOrder.orderType);
                    }
                    break;
                // Under subStatus 4 and 6 this button is hidden by the bind code, so those values
                // have no branch here.
                case R.id.second_btn:
                    if (dynamicOrder.subStatus == -1){//拒单按钮
                        presenter.confirmCancel(context, dynamicOrder.orderId, baseOrder.orderType);
                    } else if (dynamicOrder.subStatus == 0 || dynamicOrder.subStatus == 1 || dynamicOrder.subStatus == 2  || dynamicOrder.subStatus == 3 || dynamicOrder.subStatus == 5) {
                        presenter.openNavigation(activity, dynamicOrder, baseOrder);
                    } else if (dynamicOrder.subStatus == 7) {//点击等待, 时间到达才能点击
                        // Waiting can only be marked once presenter.isTimeUp accepts the order's
                        // scheduled time; before that the driver only gets a toast.
                        if (presenter.isTimeUp(baseOrder.time)) {
                            presenter.updateWaitStatus(dynamicOrder, 2);
                        } else {
                            ToastUtils.show(context, context.getResources().getString(R.string.not_time_cant_wait));
                        }
                    }
                    break;
                case R.id.third_btn:
                    if (dynamicOrder.subStatus == 0) {//前往预约地点
                        presenter.goToPickup(dynamicOrder);
                    } else if (dynamicOrder.subStatus == 1) {//到达预约地点
                        presenter.arriveAtPlace(context, dynamicOrder, dynamicOrder.orderType);
                    } else if (dynamicOrder.subStatus == 2) {//开始行程
                        presenter.startDriving(context, dynamicOrder, baseOrder.orderType);
                    } else if (dynamicOrder.subStatus == 3 || dynamicOrder.subStatus == 5) {//结算
                        // Freight orders split the shared 3/5 branch: under 3 this button reports
                        // arrival at a waypoint, and only under 5 does it open the settle dialog.
                        // Other order types settle directly from either status.
                        if (dynamicOrder.orderType.equals("freight")) {
                            if (dynamicOrder.subStatus == 3) {
                                presenter.arriveWaypoint(context, baseOrder.orderId);
                            } else {
                                presenter.showSettleDialog(context, dynamicOrder, baseOrder.orderType);
                            }
                        } else {
                            presenter.showSettleDialog(context, dynamicOrder, baseOrder.orderType);
                        }
                    } else if (dynamicOrder.subStatus == 7) {//电话按钮
                        presenter.callPassenger(context, baseOrder.passengerPhone);
                    }
                    break;
            }
        }
    }

    /**
     * Keeps the caller's list reference rather than copying it, so getOrders returns that same
     * list; every row is then rebound.
     */
    public void setOrders(List<BaseOrder> orders){
        this.orders = orders;
        notifyDataSetChanged();
    }

    public List<BaseOrder> getOrders(){
        return orders;
    }

    /**
     * Looks up the child views once per holder, so onBindViewHolder only sets their content.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = View.inflate(context, R.layout.work_order_item, null);
        WorkOrderHolder holder = new WorkOrderHolder(rootView);
        holder.typeText = rootView.findViewById(R.id.work_item_type);
        holder.timeText = rootView.findViewById(R.id.work_item_time);
        holder.firstButton = rootView.findViewById(R.id.first_btn);
        holder.secondButton = rootView.findViewById(R.id.second_btn);
        holder.rootView = rootView.findViewById(R.id.root_view);
        holder.fromPlaceText = rootView.findViewById(R.id.from_place);
        holder.toPlaceText = rootView.findViewById(R.id.to_place);
        holder.orderNumberText = rootView.findViewById(R.id.order_number);
        holder.moneyText = rootView.findViewById(R.id.es_money);
        holder.yuguText = rootView.findViewById(R.id.yugu);
        holder.thirdButton = rootView.findViewById(R.id.third_btn);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
        WorkOrderHolder holder = (WorkOrderHolder) h;
        BaseOrder baseOrder = orders.get(position);
        // The row depends on the local DynamicOrder found by id and type; the BaseOrder alone is
        // not enough to lay it out.
        DynamicOrder dynamicOrder = DynamicOrder.findByIDAndType(baseOrder.orderId, baseOrder.orderType);

        // The row is hidden instead of removed, so it still counts in getItemCount and keeps its
        // position.
        if (dynamicOrder == null) {
            holder.itemView.setVisibility(View.GONE);
            return;//没有本地订单，不显示
        }
        holder.itemView.setVisibility(View.VISIBLE);
        // For 2 and 5 the record is replaced by the object OrderStore.updateIdleOrder returns, and
        // for 3 by the one updateRunningOrder returns. Everything after this, including the
        // listener and the fee, uses the returned object.
        if (dynamicOrder.subStatus == 2 || dynamicOrder.subStatus == 5){
            dynamicOrder = OrderStore.updateIdleOrder(dynamicOrder, false);
        } else if (dynamicOrder.subStatus == 3) {
            dynamicOrder = OrderStore.updateRunningOrder(dynamicOrder, false);
        }

        // For zhuanche orders the label comes from the ZCOrder's serviceType, which is matched
        // against seven values. If none match, typeText is not set in this call.
        if (baseOrder.orderType.equals("zhuanche")) {//专车判断子服务类型
            ZCOrder order = ZCOrder.findByID(baseOrder.orderId);
            if (order.serviceType.equals("tangzu")) {
                holder.typeText.setText(context.getString(R.string.tangzu));
            } else if (order.serviceType.equals("rizu")) {
                holder.typeText.setText(context.getString(R.string.rizu));
            } else if (order.serviceType.equals("banrizu")) {
                holder.typeText.setText(context.getString(R.string.banrizu));
            } else if (order.serviceType.equals("jieji")) {
                holder.typeText.setText(context.getString(R.string.jieji));
            } else if (order.serviceType.equals("songji")) {
                holder.typeText.setText(context.getString(R.string.songji));
            } else if(order.serviceType.equals("jiezhan")) {
                holder.typeText.setText(context.getString(R.string.jiezhan));
            } else if (order.serviceType.equals("songzhan")) {
                holder.typeText.setText(context.getString(R.string.songzhan));
            }
        } else if (baseOrder.orderType.equals("zhuanxian")) {//专线判断子服务类型
            ZXOrder zxOrder = ZXOrder.findByID(baseOrder.orderId);
            holder.typeText.setText(zxOrder.getZxOrderType(context));
        } else {
            // Any other order type uses the BaseOrder's own label.
            holder.typeText.setText(baseOrder.getOrderType(context));
        }

        //按钮点击监听
        clickListener = new ActionClickListener(dynamicOrder,view, context, activity, baseOrder, position);
        holder.firstButton.setOnClickListener(clickListener);
        holder.secondButton.setOnClickListener(clickListener);
        holder.thirdButton.setOnClickListener(clickListener);

        // Each branch sets visibility, label and text size for all three buttons. Longer labels
        // use size 14 and the others 18.
        if (dynamicOrder.subStatus == -1) {//初始状态
            holder.firstButton.setVisibility(View.VISIBLE);
            holder.secondButton.setVisibility(View.VISIBLE);
            holder.thirdButton.setVisibility(View.GONE);
            holder.yuguText.setVisibility(View.VISIBLE);
            holder.firstButton.setText(context.getString(R.string.jie_dan));
            holder.secondButton.setText(context.getString(R.string.judan));
            holder.firstButton.setTextSize(18);
            holder.secondButton.setTextSize(18);
            holder.thirdButton.setTextSize(18);
        } else if (dynamicOrder.subStatus == 0) {//准备前往接乘客
            holder.firstButton.setVisibility(View.VISIBLE);
            holder.secondButton.setVisibility(View.VISIBLE);
            holder.thirdButton.setVisibility(View.VISIBLE);
            holder.yuguText.setVisibility(View.VISIBLE);
            holder.firstButton.setText(context.getString(R.string.phone));
            holder.secondButton.setText(context.getString(R.string.daohang));
            holder.thirdButton.setText(context.getString(R.string.to_appoint));
            holder.firstButton.setTextSize(18);
            holder.secondButton.setTextSize(18);
            holder.thirdButton.setTextSize(14);
        } else if (dynamicOrder.subStatus == 1) {//到达预约地点
            holder.firstButton.setVisibility(View.VISIBLE);
            holder.secondButton.setVisibility(View.VISIBLE);
            holder.thirdButton.setVisibility(View.VISIBLE);
            holder.yuguText.setVisibility(View.VISIBLE);
            holder.firstButton.setText(context.getString(R.string.phone));
            holder.secondButton.setText(context.getString(R.string.daohang));
            holder.thirdButton.setText(context.getString(R.string.arrive_appoint));
            holder.firstButton.setTextSize(18);
            holder.secondButton.setTextSize(18);
            holder.thirdButton.setTextSize(14);
        } else if (dynamicOrder.subStatus == 2) {//等待出发
            holder.firstButton.setVisibility(View.VISIBLE);
            holder.secondButton.setVisibility(View.VISIBLE);
            holder.thirdButton.setVisibility(View.VISIBLE);
            holder.yuguText.setVisibility(View.INVISIBLE);
            holder.firstButton.setText(context.getString(R.string.phone));
            holder.secondButton.setText(context.getString(R.string.daohang));
            holder.thirdButton.setText(context.getString(R.string.click_go_n));
            holder.firstButton.setTextSize(18);
            holder.secondButton.setTextSize(18);
            holder.thirdButton.setTextSize(14);
        } else if (dynamicOrder.subStatus == 3) {//已上车, 在服务中状态
            holder.firstButton.setVisibility(View.VISIBLE);
            holder.secondButton.setVisibility(View.VISIBLE);
            holder.thirdButton.setVisibility(View.VISIBLE);
            holder.yuguText.setVisibility(View.INVISIBLE);
            holder.firstButton.setText(context.getString(R.string.click_wait_n));
            holder.secondButton.setText(context.getString(R.string.daohang));
            holder.thirdButton.setText(context.getString(R.string.jiesuan));
            if (dynamicOrder.orderType.equals("freight")){
                // With n waypoints, points before n-2 get a numbered label. For example, with n =
                // 5 and pointNo 2, 2 < 3 gives the label plus "3". Once pointNo reaches 3, the
                // button shows arrive_end instead.
                if (dynamicOrder.pointNo < WayPoint.findByOrderId(baseOrder.orderId).size() - 2) {
                    holder.thirdButton.setText(context.getResources().getString(R.string.arrive_way_point_2) + (dynamicOrder.pointNo + 1));//已到达途经第(pointNo + 1)个点
                } else {
                    holder.thirdButton.setText(context.getResources().getString(R.string.arrive_end));
                }
            }
            holder.firstButton.setTextSize(14);
            holder.secondButton.setTextSize(18);
            holder.thirdButton.setTextSize(14);


        } else if (dynamicOrder.subStatus == 4 || dynamicOrder.subStatus == 6) {//等待支付
            holder.firstButton.setVisibility(View.VISIBLE);
            holder.secondButton.setVisibility(View.GONE);
            holder.thirdButton.setVisibility(View.GONE);
            holder.yuguText.setVisibility(View.INVISIBLE);
            holder.firstButton.setText(context.getString(R.string.not_zhifu));
            holder.firstButton.setTextSize(14);
            holder.secondButton.setTextSize(18);
            holder.thirdButton.setTextSize(18);
        } else if (dynamicOrder.subStatus == 5) {//正在等待状态
            holder.firstButton.setVisibility(View.VISIBLE);
            holder.secondButton.setVisibility(View.VISIBLE);
            holder.thirdButton.setVisibility(View.VISIBLE);
            holder.yuguText.setVisibility(View.INVISIBLE);
            holder.firstButton.setText(context.getString(R.string.click_go_n));
            holder.secondButton.setText(context.getString(R.string.daohang));
            if (baseOrder.orderType.equals("freight")) {
                holder.thirdButton.setText(context.getString(R.string.jiesuan));
                // For freight orders the settle button appears only when pointNo equals the last
                // index. With 5 waypoints that is pointNo 4, which also hides the first button;
                // before that the first button shows and settle stays hidden.
                if (dynamicOrder.pointNo == WayPoint.findByOrderId(baseOrder.orderId).size() - 1) {//到达终点
                    holder.thirdButton.setVisibility(View.VISIBLE);
                    holder.firstButton.setVisibility(View.GONE);
                } else {
                    holder.thirdButton.setVisibility(View.GONE);
                    holder.firstButton.setVisibility(View.VISIBLE);
                }
            } else {
                holder.thirdButton.setText(context.getString(R.string.jiesuan));
            }
            holder.firstButton.setTextSize(14);
            holder.secondButton.setTextSize(18);
            holder.thirdButton.setTextSize(18);
        } else if (dynamicOrder.subStatus == 7) {//用户标记等待
            holder.firstButton.setVisibility(View.VISIBLE);
            holder.secondButton.setVisibility(View.VISIBLE);
            holder.thirdButton.setVisibility(View.VISIBLE);
            holder.yuguText.setVisibility(View.VISIBLE);
            holder.firstButton.setText(context.getString(R.string.click_go_n));
            holder.secondButton.setText(context.getString(R.string.click_wait_n));
            holder.thirdButton.setText(context.getString(R.string.phone));
            holder.firstButton.setTextSize(14);
            holder.secondButton.setTextSize(14);
            holder.thirdButton.setTextSize(18);
        } else {
            holder.firstButton.setVisibility(View.GONE);
            holder.secondButton.setVisibility(View.GONE);
            holder.thirdButton.setVisibility(View.GONE);
        }

        String orderTime = AppUtils.DateFormatter.format(baseOrder.time, "yyyy-MM-dd HH:mm");
        String nowTime = AppUtils.DateFormatter.format(System.currentTimeMillis(), "yyyy-MM-dd");
        // The offsets fit in int: 1000*60*60*24 is 86,400,000 and twice that is 172,800,000.
        String dayBefore = AppUtils.DateFormatter.format(baseOrder.time - (1000 * 60 * 60 * 24), "yyyy-MM-dd");
        String twoDaysBefore = AppUtils.DateFormatter.format(baseOrder.time - (1000 * 60 * 60 * 24) * 2, "yyyy-MM-dd");
        String orderDay = AppUtils.DateFormatter.format(baseOrder.time, "yyyy-MM-dd");
        String day = "";

        // If the order time minus 24 hours falls on today's date, the order is tomorrow. For
        // example, an order at 09:30 tomorrow shifted back a day lands on today. The checks run
        // tomorrow, then the day after, then today, and any other day falls back to "MM-dd".
        if (dayBefore.equals(nowTime)) {//明天
            day = context.getString(R.string.tomorrow);
        } else if (twoDaysBefore.equals(nowTime)){//后天
            day = context.getString(R.string.bermorgen);
        } else if (orderDay.equals(nowTime)){//今天
            day = context.getString(R.string.today);
        } else {//其他直接显示 月-日
            day = AppUtils.DateFormatter.format(baseOrder.time, "MM-dd");
        }
        // The split keeps only the "HH:mm" part of orderTime, so the label is the day text, a
        // space, then the time.
        String date = day + " " + orderTime.split(" ")[1];
        holder.timeText.setText(date);

        // A "MM-dd" day makes 5 + 1 + 5 = 11 characters and gets size 12. A day word of at most
        // two characters keeps the text within 8 and gets size 16.
        if (date.length() > 8){
            holder.timeText.setTextSize(12);
        } else {
            holder.timeText.setTextSize(16);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was bound.
                itemClickListener.onClick(position);
            }
        });

        holder.fromPlaceText.setText(baseOrder.fromPlace);
        // An empty destination hides its TextView instead of showing a blank line.
        if (StringUtils.isNotEmpty(baseOrder.toPlace)) {
            holder.toPlaceText.setVisibility(View.VISIBLE);
            holder.toPlaceText.setText(baseOrder.toPlace);
        } else {
            holder.toPlaceText.setVisibility(View.GONE);
        }
        //设置订单金额
        if (dynamicOrder.subStatus == 2 || dynamicOrder.subStatus == 3 || dynamicOrder.subStatus == 5 || dynamicOrder.subStatus == 4){
            FeeCalculator calculator = new FeeCalculator(dynamicOrder.orderId, dynamicOrder.orderType);
            double fee = calculator.totalFee;
            holder.moneyText.setText(String.valueOf(fee));
        } else if (dynamicOrder.subStatus == 6){//待支付时取实收金额
            holder.moneyText.setText(String.valueOf(dynamicOrder.shouldCash));
        } else {//其他取预估金额
            holder.moneyText.setText(String.valueOf(baseOrder.budgetPay));
        }

        holder.orderNumberText.setText(baseOrder.orderNumber);

        Log.e("dynamicOrder", "dynamicOrder.status-->" + baseOrder.status);
    }

    @Override
    public int getItemCount() {
        // Counts every order, including rows hidden because no local DynamicOrder exists.
        return orders.size();
    }

    /**
     * Only wraps the row view; its fields are filled in by onCreateViewHolder, not by this
     * constructor.
     */
    class WorkOrderHolder extends RecyclerView.ViewHolder {
        LinearLayout rootView;
        TextView typeText;
        TextView timeText;
        TextView fromPlaceText;
        TextView toPlaceText;
        TextView orderNumberText;
        TextView moneyText;
        TextView yuguText;
        Button firstButton;
        Button secondButton;
        Button thirdButton;

        public WorkOrderHolder(View itemView) {
            super(itemView);
        }
    }

}
