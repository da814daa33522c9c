// Stand-in for the AMap search SDK (com.amap.api:search; the AMap search server can't be reached here): the result of a driving route search.
package com.amap.api.services.route;

public class DriveRouteResult extends RouteResult {
}
