/*
 * Callback that receives one route's name, time, id, cost and count.
 */
package com.ixnebex.mobilewallet.service;

public interface RouteListener {

    void setRouteResults(String name, int time, String id, int cost, int count);

}
