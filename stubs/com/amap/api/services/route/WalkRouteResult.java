// Stand-in for the AMap search SDK (com.amap.api:search; the AMap search server can't be reached here): the result of a walking route search.
package com.amap.api.services.route;

import java.util.List;

public class WalkRouteResult extends RouteResult {

	private List<WalkPath> paths;

	public List<WalkPath> getPaths() {
		return paths;
	}

	void setPaths(List<WalkPath> paths) {
		this.paths = paths;
	}
}
