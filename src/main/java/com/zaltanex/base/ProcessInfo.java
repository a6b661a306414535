/*
 * Reports device and process memory figures for an Android app. The constructor reads total RAM
 * from /proc/meminfo once and caches it both in bytes and as a formatted string. getMemoryInfo
 * joins that cached total, the available memory reported by ActivityManager, and this process's
 * Dalvik private dirty size. The entry in p is shared and reused: getCurrentProcessMemory
 * refreshes it on each call. A scan of running app processes can also overwrite it while
 * rebuilding processInfoList.
 */
package com.zaltanex.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProcessInfo {
	/**
	 * Null until getRunningAppProcessInfo builds it, so showProcess must not run before that scan.
	 */
	private List<ProcessEntry> processInfoList = null;
	/**
	 * Created on first use by getCurrentProcessMemory and reused after that; the process scan
	 * replaces it when it meets the fixed process name.
	 */
	private ProcessEntry p = null;
	private ActivityManager mActivityManager = null;
	/**
	 * Held in bytes and set by the constructor; it stays 0 if /proc/meminfo cannot be read.
	 */
	private long totalMem = 0;

	private String strTotalMem = "";
	private Context mContext = null;


	public ProcessInfo(ActivityManager am, Context cont) {
		mActivityManager = am;
		mContext = cont;
		// Must run here so totalMem and strTotalMem are filled before getMemoryInfo or the getters
		// read them.
		getTotalMemory();
	}

	// 总内存-可用内存-当前进程内存
	public String getMemoryInfo() {
		// The result is three parts joined by '-': formatted total, formatted available, then the
		// process size ending in "KB".
		String message = strTotalMem;
		message = message + "-" + getAvailMemory();
		return message + "-" + getCurrentProcessMemory();
	}

	public long getCurrentProcessMemoryLong() {
		int pid = android.os.Process.myPid();
		int[] myMempid = new int[] { pid };
		memoryInfo = null;
		// getProcessMemoryInfo returns one entry per pid passed in, so index 0 belongs to this
		// process.
		memoryInfo = mActivityManager.getProcessMemoryInfo(myMempid);
		// Total PSS is in kilobytes; the return converts it to bytes, e.g. 20000 KB gives
		// 20480000.
		int memSize = memoryInfo[0].getTotalPss();
		return memSize * 1024;
	}

	private void showCurrentProcess() {
		if (p != null) {
			System.out.println("当前系统可用内存大小:" + getAvailMemory());
			System.out.println(p.getProcessName() + "占用内存大小"
					+ p.getMemSize());
		}
	}

	private void showProcess() {
		int size = processInfoList.size();
		for (int i = 0; i < size; i++) {
			System.out.println(processInfoList.get(i).toString());
		}
	}

	public String getTotalMemory() {
		final String path = "/proc/meminfo";
		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			String line = reader.readLine();
			// The first line of /proc/meminfo has the form "MemTotal: <n> kB", so splitting on
			// whitespace puts the number at index 1.
			String[] arrayOfString = line.split("\\s+");
			totalMem = Integer.valueOf(arrayOfString[1]).intValue(); // 获得系统总内存，单位是KB，乘以1024转换为Byte


			totalMem *= 1024;
			reader.close();
		} catch (IOException e) {
		}

		// If reading failed, this formats whatever totalMem already held, which is 0 on the first
		// call.
		strTotalMem = Formatter.formatFileSize(mContext, totalMem);
		return strTotalMem;
	}
	
	public String getAvailMemory()
    {
            //获取android当前可用内存大小
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            mActivityManager.getMemoryInfo(mi);
            //mi.availMem; 当前系统的可用内存
            return HumanReadable(mi.availMem);
    }

	public long getAvailMemoryLong() {
		// 获取android当前可用内存大小
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mActivityManager.getMemoryInfo(mi);
		return mi.availMem;
	}
	
	public long getAvailMemoryFromContext() {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	/**
	 * Static and uncached: it rereads /proc/meminfo on every call and returns 0 when the file
	 * cannot be read.
	 */
	public static long getTotalMemoryLong() {
		String path = "/proc/meminfo";
		long initial_memory = 0;
		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			String line = reader.readLine();
			String[] arrayOfString = line.split("\\s+");

			initial_memory = Long.valueOf(arrayOfString[1]).intValue() * 1024L;
			reader.close();
			fileReader.close();
		} catch (IOException e) {
		}
		return initial_memory;
	}
	
	public long getTotalMemLong(){
		return totalMem;
	}
	
	public String getTotalMemLongInfo(){
		return strTotalMem;
	}

	@SuppressLint("DefaultLocale")
	public String HumanReadable(long _bytes) {
		// The thresholds are powers of 1024, and the branches go from largest to smallest, so the
		// first unit reached wins.
		long GIGABYTE = 1024 * 1024 * 1024;
		long MEGABYTE = 1024 * 1024;
		long KILOBYTE = 1024;

		String fsize = null;

		if (_bytes >= GIGABYTE) 
		{
			fsize = String.format("%.1f GB", (float)_bytes / (float)GIGABYTE);
		}
		else if (_bytes >= MEGABYTE) 
		{
			float f = (float)_bytes / (float)MEGABYTE;
			// Values above 100 units drop the decimal. 157286400 bytes is 150 MB and shows "150
			// MB", while 52428800 bytes shows "50.0 MB"; anything under 1024 shows as whole bytes.
			if (f > 100) 
			{
				fsize = String.format("%.0f MB", f);
			}
			else 
			{
				fsize = String.format("%.1f MB", f);
			}
		}
		else if (_bytes >= KILOBYTE) 
		{
			float f = (float)_bytes / (float)KILOBYTE;
			if (f > 100) 
			{
				fsize = String.format("%.0f KB", f);
			} 
			else 
			{
				fsize = String.format("%.1f KB", f);
			}
		}
		else 
		{
			fsize = String.format("%d B", _bytes);
		}

		return fsize;
	}

	
	private String formatFileSize(long size) {
		return Formatter.formatFileSize(mContext, size);
	}

	Debug.MemoryInfo[] memoryInfo;

	private String getCurrentProcessMemory() {
		int pid = android.os.Process.myPid();
		int uid = android.os.Process.myUid();
		int[] myMempid = new int[] { pid };
		memoryInfo = null;
		memoryInfo = mActivityManager.getProcessMemoryInfo(myMempid);
		// Uses Dalvik private dirty memory in KB, a different measure from the total PSS that
		// getCurrentProcessMemoryLong returns.
		int memSize = memoryInfo[0].dalvikPrivateDirty;
		if (p == null) {
			p = new ProcessEntry();
		}
		p.setPid(pid);
		p.setUid(uid);
		p.setMemSize(memSize);
		// The name is left blank here; getCurrentProcessName is not consulted.
		p.setProcessName("");

		return ((p == null) ? "获取失败" : (p.getMemSize() + "KB"));
	}

	List<ActivityManager.RunningAppProcessInfo> mlistRunning;

	private String getCurrentProcessName() {
		int pid = android.os.Process.myPid();
		// 获得当前进程的名字

		// 通过调用ActivityManager的getRunningAppProcesses()方法获得系统里所有正在运行的进程
		if (mlistRunning != null) {
			mlistRunning.clear();
		}

		// Returns the name of the running process whose pid matches this one, or "" if none does.
		mlistRunning = mActivityManager.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo appProcessInfo : mlistRunning) {
			// 进程ID号
			if(appProcessInfo.pid == pid)
			{
				return appProcessInfo.processName;
			}
		}
		return "";
	}

	private void getRunningAppProcessInfo() {
		// 通过调用ActivityManager的getRunningAppProcesses()方法获得系统里所有正在运行的进程
		processInfoList = new ArrayList<ProcessEntry>();
		List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager
				.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> appProcessIterator = appProcessList
				.iterator();
		while (appProcessIterator.hasNext()) {
			ActivityManager.RunningAppProcessInfo appProcessInfo = appProcessIterator
					.next();
			// 进程ID号
			int pid = appProcessInfo.pid;
			// 用户ID
			int uid = appProcessInfo.uid;

			// 进程名
			String processName = appProcessInfo.processName;
			int[] myMempid = new int[] { pid };
			Debug.MemoryInfo[] memoryInfo = mActivityManager
					.getProcessMemoryInfo(myMempid);
			// 返回独占内存大小，单位是KB; 这个值就是所谓非共享内存
				int memSize = memoryInfo[0].dalvikPrivateDirty;
				// A match replaces p with a new entry, so p can end up describing another process
				// than the current one.
				if (processName.equals("com.zzz.showFPS")) {
					p = new ProcessEntry();
					p.setPid(pid);
					p.setUid(uid);
					p.setMemSize(memSize);
					p.setProcessName(processName);

				}
				ProcessEntry processInfo = new ProcessEntry();
				processInfo.setPid(pid);
				processInfo.setUid(uid);
				processInfo.setMemSize(memSize);
				processInfo.setProcessName(processName);
				// Every process is added, including the one that also went into p.
				processInfoList.add(processInfo);
			}
	}
}
