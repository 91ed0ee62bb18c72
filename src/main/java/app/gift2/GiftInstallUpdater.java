/*
 * Checks each gift entry's package with PackageChecker.isInstalled, updates entries whose stored
 * installed flag differs, and returns only the entries it changed.
 */
package app.gift2;

import android.app.Application;

import app.packages.PackageChecker;
import util.AppContext;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷新安装状态，返回状态有变化的条目
 */
public class GiftInstallUpdater implements ItemProcessor<List<GiftEntity>> {
    @Override
    public List<GiftEntity> process(List<GiftEntity> data) {
        List<GiftEntity> dataEntity = new ArrayList<>();
        Application app = AppContext.getInstance().getApplication();
        // Without an Application nothing is checked, no entry is changed, and an empty list is
        // returned.
        if (app == null) {
            return dataEntity;
        }
        for (GiftEntity item : data) {
            boolean nativeValue = PackageChecker.isInstalled(app, item.getPackageName());
            // Example: an entry marked not installed whose package now reports installed gets its
            // flag set to true and is added. Entries are changed in place, so the caller's list
            // sees the new flags too.
            if (item.isInstalled() != nativeValue) {
                item.setInstalled(nativeValue);
                dataEntity.add(item);
            }
        }
        return dataEntity;
    }
}
