// Stand-in for the AMap search SDK (com.amap.api:search; the AMap search server can't be reached here): the walk within one step of a bus path.
package com.amap.api.services.route;

public class RouteBusWalkItem extends WalkPath {
}
