// Stand-in for the AMap search SDK (com.amap.api:search; the AMap search server can't be reached here): the result of a bus route search.
package com.amap.api.services.route;

import java.util.List;

public class BusRouteResult extends RouteResult {

	private List<BusPath> paths;

	public List<BusPath> getPaths() {
		return paths;
	}

	void setPaths(List<BusPath> paths) {
		this.paths = paths;
	}
}
