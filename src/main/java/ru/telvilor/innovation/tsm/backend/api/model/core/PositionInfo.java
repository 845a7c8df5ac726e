/*
 * Pairs an optional GPS point with an optional GSM point describing one position. Either may be
 * null, and toString then prints null in its place.
 */
package ru.telvilor.innovation.tsm.backend.api.model.core;

public class PositionInfo {
	private GpsPointInfo gpsPoint;
	private GsmPointInfo gsmPoint;
	public PositionInfo() {
	}
	public PositionInfo(GpsPointInfo gpsPoint, GsmPointInfo gsmPoint) {
		this.gpsPoint = gpsPoint;
		this.gsmPoint = gsmPoint;
	}
	public GpsPointInfo getGpsPoint() {
		return gpsPoint;
	}
	public GsmPointInfo getGsmPoint() {
		return gsmPoint;
	}
	public void setGpsPoint(GpsPointInfo gpsPoint) {
		this.gpsPoint = gpsPoint;
	}
	public void setGsmPoint(GsmPointInfo gsmPoint) {
		this.gsmPoint = gsmPoint;
	}
	@Override
	public String toString() {
		return "PositionInfo{" +
				"gpsPoint=" + gpsPoint +
				", gsmPoint=" + gsmPoint +
				'}';
	}
}
