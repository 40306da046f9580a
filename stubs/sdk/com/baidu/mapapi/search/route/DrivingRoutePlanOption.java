// Stand-in for the Baidu map SDK's DrivingRoutePlanOption; a plain stand-in, not the vendor SDK.
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

public class DrivingRoutePlanOption {
    public PlanNode mFrom;
    public PlanNode mTo;
    public List<PlanNode> mWayPoints;

    public DrivingRoutePlanOption from(PlanNode from) {
        mFrom = from;
        return this;
    }

    public DrivingRoutePlanOption to(PlanNode to) {
        mTo = to;
        return this;
    }

    public DrivingRoutePlanOption passBy(List<PlanNode> wayPoints) {
        mWayPoints = wayPoints == null ? null : new ArrayList<>(wayPoints);
        return this;
    }
}
