// Stand-in for the AMap search SDK (com.amap.api:search; the AMap search server can't be reached here): the result of a cycling route search.
package com.amap.api.services.route;

public class RideRouteResult extends RouteResult {
}
