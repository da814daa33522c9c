package com.quavivio.statistics;

/**
 * The app's callback for the statistics library (StatisticsAgent.init). The library reports
 * nothing back that the app acts on, so it has no members.
 */
public class StatisticsCallback {
}
