package com.xiaomi.migamechannel;

/**
 * The store channel a build is published through; its name is the "ch" code of every event.
 */
public enum MiGameChannel {
  Others, PPS, EWan, DangLe, SoGou, MuZhiWan, AnZhi, XiaoMi
}
