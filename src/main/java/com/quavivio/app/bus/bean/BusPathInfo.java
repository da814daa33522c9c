/*
 * Wraps a route-search BusPath and, once at construction, picks out the steps that ride a bus and
 * builds a short label for each from its line names. getBusSteps and getStepDescriptions return
 * two parallel lists: the label at index i belongs to the step at index i.
 */
package com.quavivio.app.bus.bean;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.quavivio.app.bus.util.RouteStepUtil;

import java.util.ArrayList;
import java.util.List;

public final class BusPathInfo {

    public BusPath busPath;
    private List<BusStep> busSteps;
    private List<String> stepDescriptions;
    
    public BusPathInfo(BusPath busPath) {
        this.busPath = busPath;
        parseSteps();
    }

    public BusPath getBusPath() {
        return busPath;
    }
    
    /**
     * Steps for which RouteStepUtil.hasBusLines is false are skipped, so walking-only steps appear
     * in neither list.
     */
    private void parseSteps() {
        stepDescriptions = new ArrayList<String>();
        busSteps = new ArrayList<BusStep>();

        for (BusStep step : busPath.getSteps()) {
            if (RouteStepUtil.hasBusLines(step)) {
                StringBuilder linesName = new StringBuilder();
                for (int index = 0; index < step.getBusLines().size(); index++) {
                    String busline = step.getBusLines().get(index).getBusLineName();
                    // A name holding both brackets is cut at its last "(", so "K5(North--South)"
                    // becomes "K5". Several lines are then joined with "/", giving " K5/K7" with a
                    // leading space.
                    if (busline != null && busline.contains("(") && busline.contains(")")) {
                        busline = busline.substring(0, busline.lastIndexOf("("));
                    }
                    if (index != 0) {
                        linesName.append("/");
                    }
                    linesName.append(busline);
                }
                stepDescriptions.add(" " + linesName);
                busSteps.add(step);
            }
        }
    }
    
    public float getDistance() {
        return busPath.getDistance();
    }
    
    public float getWalkDistance() {
        return busPath.getWalkDistance();
    }
    
    public List<String> getStepDescriptions() {
        return stepDescriptions;
    }
    
    public List<BusStep> getBusSteps() {
        return busSteps;
    }
}
