package com.zaltanex.base;

/**
 * One process as ProcessInfo reports it: ids, name and memory size in KB.
 */
class ProcessInfo_each {
    private int pid;
    private int uid;
    private int memSize;
    private String pocessName;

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

    public void setPocessName(String pocessName) {
        this.pocessName = pocessName;
    }

    public String getPocessName() {
        return pocessName;
    }

    @Override
    public String toString() {
        return "pid:" + pid + " uid:" + uid + " name:" + pocessName + " mem:" + memSize + "KB";
    }
}
