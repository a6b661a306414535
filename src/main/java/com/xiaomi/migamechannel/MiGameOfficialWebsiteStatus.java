package com.xiaomi.migamechannel;

/**
 * The service's answer to OfficeWebsiteInitialize: the website is open (Normal) or closed (Close)
 * for the token; Error when the token was refused or the service could not be asked.
 */
public enum MiGameOfficialWebsiteStatus {
  Normal, Close, Error
}
