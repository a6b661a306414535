package com.xiaomi.migamechannel;

/**
 * Receives the website status that MiGameStatistics.OfficeWebsiteInitialize asked for.
 */
public interface MiGameRoleConfig {
  void config(MiGameOfficialWebsiteStatus status);
}
