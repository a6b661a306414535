/*
 * Holds one process's pid, uid, name and memory size, mainly for logging through toString. Only
 * the memory size and the name can be read back.
 */
package com.zaltanex.base;

/**
 * One process as ProcessInfo reports it: ids, name and memory size in KB.
 */
class ProcessEntry {
    private int pid;
    private int uid;
    private int memSize;
    private String processName;

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setMemSize(int memSize) {
        this.memSize = memSize;
    }

    public int getMemSize() {
        return memSize;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getProcessName() {
        return processName;
    }

    @Override
    public String toString() {
        // For example, pid 1234, uid 10087, name game and 5120 KB print as pid:1234 uid:10087
        // name:game mem:5120KB.
        return "pid:" + pid + " uid:" + uid + " name:" + processName + " mem:" + memSize + "KB";
    }
}
