// Stand-in for the AMap search SDK (com.amap.api:search; the AMap search server can't be reached here): a walking path.
package com.amap.api.services.route;

public class WalkPath extends Path {
}
