/*
 * Keeps a cached list of mounted storage volume paths, built on demand through reflective calls on
 * the system StorageManager, with the primary external storage path always first. A broadcast
 * receiver empties the cache and notifies registered listeners, so the next getStoragePaths call
 * rebuilds the list.
 */
package com.lb.library.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import util.DebugConfig;

import storage.StoragePathManager.StorageChangeListener;

public class StorageHelper {
	/**
	 * Shared cache; an empty list means it is rebuilt on the next request.
	 */
	private final static List<String> storagePaths = new ArrayList<String>(2);
	private static StorageBroadcastReceiver storageReceiver;
	private static List<StorageChangeListener> listeners = new ArrayList<StorageChangeListener>();

	public static List<String> getStoragePaths(Context context) {
		if (storagePaths.isEmpty() || storageReceiver == null) {
			List<String> storagePathsNew = new ArrayList<String>(2);
			StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			try {
				// 存储卡列表
				Method getVolumePaths = manager.getClass().getMethod("getVolumePaths");
				String[] volumePaths = (String[]) getVolumePaths.invoke(manager);
				if (volumePaths != null) {
					// 实际已经挂载的存储卡
					Method getVolumeState = manager.getClass().getMethod("getVolumeState", String.class);
					for (String volumePath : volumePaths) {
						String volumeState = (String) getVolumeState.invoke(manager, volumePath);
						if (Environment.MEDIA_MOUNTED.equals(volumeState)) {
							storagePathsNew.add(volumePath);
						}
					}
				}
			} catch (Exception e) {
				DebugConfig.logError("FileUtil", e);
			}
			String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			if (storagePathsNew.isEmpty()) {
				storagePathsNew.add(externalPath);
			} else {
				// Removing before inserting at index 0 keeps the primary path from appearing
				// twice, e.g. [sdcard1, emulated/0] becomes [emulated/0, sdcard1].
				storagePathsNew.remove(externalPath);
				storagePathsNew.add(0, externalPath);
			}
			storagePaths.clear();
			storagePaths.addAll(storagePathsNew);
		}
		// Returns a copy so callers cannot alter the shared cache.
		return new ArrayList<String>(storagePaths);
	}

	public static class StorageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			storagePaths.clear();
			for (StorageChangeListener listener : listeners) {
				listener.onStorageChanged();
			}
		}
	}
}
