/*
 * Holds one service address entry: a street address, a GPS location, a phone number and a
 * schedule. Each field is set by its setter and read by its getter with no checks or defaults, so
 * any of them may be null.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.info;

import ru.telvilor.innovation.tsm.backend.api.model.core.GpsPointInfo;

public class ServiceAddressItem {
  private String address;
  private GpsPointInfo location;
  private String phone;
  private String schedule;

  public String getAddress() {
    return address;
  }

  public GpsPointInfo getLocation() {
    return location;
  }

  public String getPhone() {
    return phone;
  }

  public String getSchedule() {
    return schedule;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void setLocation(GpsPointInfo location) {
    this.location = location;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setSchedule(String schedule) {
    this.schedule = schedule;
  }
}
