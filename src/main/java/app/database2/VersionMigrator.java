/*
 * Performs upgrade work by comparing the version code stored in AppPrefs with the fixed current
 * code. migrateIfNeeded passes both codes to runMigrations. runMigrations flags the skin dialog on
 * a first install, passes the codes to DownloadRecoveryAgent, applies one-off preference fixes for
 * each version threshold crossed, and starts the legacy data restore and the ad-block database
 * copy as background tasks. It then stores the current code, after both tasks have been started.
 */
package app.database2;

import android.app.Application;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.prefs.AppPrefs;
import theme.ThemeManager;
import util.AppContext;
import util.DebugConfig;
import config.AppConfig;
import download.restore.DownloadRecoveryAgent;
import task.BackgroundTask;
import task.ProgressCallback;
import task.TaskResultCallback;
import task.TaskRunner;

// 版本升级
public class VersionMigrator {
    /**
     * 从assets目录下复制广告拦截的数据库
     *
     * @param context 上下文
     */
    private static void copyAdBlockDatabase(final Application context, final int originVersion, final int currentVersion) {
        // Nothing is copied when the configuration turns ad blocking off.
        if (!AppConfig.getInstance().getConfig().adBlockEnabled) {
            return;
        }
        TaskRunner.with(context)
                .background(new BackgroundTask<Application, Void, Void, Void>() {
                    @Override
                    public Void doInBackground(Application contextWeak, ProgressCallback<Void> publisher, Void... param) {
                        if (null == contextWeak) {
                            return null;
                        }
                        // 数据库的目录
                        File dbDir = new File(contextWeak.getFilesDir().getParent(), "databases");

                        // result stays true when the databases directory, a sibling of
                        // getFilesDir(), already exists, and otherwise takes the outcome of
                        // mkdirs(). A failed mkdirs skips the copy.
                        boolean result = true;
                        // 创建数据库目录
                        if (!dbDir.exists()) {
                            result = dbDir.mkdirs();
                        }
                        if (result) {
                            File file = new File(dbDir, "ab_block_private.db");
                            // The asset is copied when an upgrade crosses version 399, when the
                            // file is missing, or when the success flag from an earlier copy is
                            // unset. A copy that was interrupted is therefore retried on the next
                            // start.
                            if ((originVersion < 399 && currentVersion >= 399) || !file.exists()
                                    || !AppPrefs.getInstance().getBoolean("prisario_update_ad_mark_success", false)) {
                                // 重新替换广告拦截的数据库
                                AppPrefs.getInstance().putBoolean("prisario_update_ad_mark_success", false);
                                // The success flag was just cleared, so a copy that throws midway
                                // leaves it false, and the condition above triggers the copy
                                // again.
                                final AssetManager assetManager = contextWeak.getAssets();
                                InputStream in = null;
                                FileOutputStream out = null;
                                try {
                                    in = assetManager.open("ab_block_private.db");
                                    out = new FileOutputStream(file);
                                    // Copies in 1 KB chunks, writing only the bytes actually read,
                                    // and stops when read returns -1 at the end of the stream.
                                    byte[] buffer = new byte[1024];
                                    int read;
                                    while ((read = in.read(buffer)) != -1) {
                                        out.write(buffer, 0, read);
                                    }
                                    // Set only after the whole asset has been written without an
                                    // IOException.
                                    AppPrefs.getInstance().putBoolean("prisario_update_ad_mark_success", true);
                                    DebugConfig.log("johndoelog", "广告标记数据库拷贝完成");
                                } catch (IOException e) {
                                } finally {
                                    // Both streams are closed even when the copy threw, and errors
                                    // while closing are swallowed.
                                    try {
                                        if (out != null) {
                                            out.flush();
                                            out.close();
                                        }
                                        if (in != null) {
                                            in.close();
                                        }
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        }
                        return null;
                    }
                }).execute();
    }

    /**
     * A stored code of 0 means no version was ever saved, which runMigrations treats as a first
     * install.
     */
    public static void migrateIfNeeded() {
        int oldV = AppPrefs.getInstance().getInt("version_code", 0);
        int newV = 598;
        runMigrations(oldV, newV);
    }

    /**
     * Each block runs only when the stored version is below its threshold and the current one is
     * at or above it. An upgrade from 500 to 598 runs the 520 and 530 blocks but not the 393
     * block, and a first install, with 0, runs all three.
     */
    private static void applyVersionFixes(int originVersion, int currentVersion) {
        // The reset flag also keeps the theme reset from running again after it has succeeded
        // once.
        if (originVersion < 393 && currentVersion >= 393 && !AppPrefs.getInstance().getBoolean("prisario_reset_theme_color", false)) {
            AppPrefs.getInstance().putInt("prisario_style_index", ThemeManager.getInstance().getThemeConfig().defaultStyleIndex);
            AppPrefs.getInstance().putBoolean("prisario_reset_theme_color", true);
        }
        if (originVersion < 520 && currentVersion >= 520) {
            if (AppPrefs.getInstance().getInt("LockWindowStyle", 0) == 2) {
                AppPrefs.getInstance().putInt("LockWindowStyle", 0);
            }
            fixQuickPageFlip();
            // Stores the current window-slide setting explicitly under the side-slip navigation
            // key.
            AppPrefs.getInstance().putBoolean("prisario_side_slip_back_forward", AppPrefs.getInstance().isWindowSlide());
        }

        if (originVersion < 530 && currentVersion >= 530) {
            // The theme name is the config's base name plus the names entry at the current style
            // index.
            ThemeManager.getInstance().setThemeName(ThemeManager.getInstance().getThemeConfig().baseName + ThemeManager.getInstance().getThemeConfig().names[ThemeManager.getInstance().getStyleIndex()]);
            // 退出时清除
            AppPrefs.getInstance().putBoolean("clear_user_history_on_exit", AppPrefs.getInstance().isClearUserHistoryOnExit());
            // Each exit-clearing option is written under its key with the value its getter returns
            // now.
            AppPrefs.getInstance().putBoolean("clear_cookies_on_exit", AppPrefs.getInstance().isClearCookiesOnExit());
            AppPrefs.getInstance().putBoolean("clear_cache_on_exit", AppPrefs.getInstance().isClearCacheOnExit());
        }
    }


    /**
     * applyVersionFixes runs before the legacy restore starts. fixQuickPageFlip therefore runs
     * once here and again after the restore finishes.
     */
    private static void runMigrations(final int originVersion, int currentVersion) {
        // The skin dialog is requested only when no version code was stored before.
        ThemeManager.getInstance().showSkinDialog = originVersion == 0;
        // 文件下载恢复
        new DownloadRecoveryAgent().onProgressChanged(originVersion, currentVersion);
        // 修复一些数据
        applyVersionFixes(originVersion, currentVersion);
        // 升级旧版本数据：例如书签，浏览记录，下载记录等
        restoreLegacyData();
        // 拷贝广告拦截标记的数据库
        copyAdBlockDatabase(AppContext.getInstance().getApplication(), originVersion, currentVersion);

        // The stored code is written only when it changed. The next start then sees equal codes,
        // and no threshold block runs again.
        if (originVersion != currentVersion) {
            AppPrefs.getInstance().putInt("version_code", currentVersion);
        }
    }

    // 修正快速页面翻页数据
    private static void fixQuickPageFlip() {
        // With no stored index (-1) nothing changes. If the feature is disabled but the index is
        // nonzero, say 3, it is switched on. If it is enabled with index 0, the index is replaced
        // by the configured default.
        boolean enable = AppPrefs.getInstance().getBoolean("prisario_quick_page_flip_enable", AppConfig.getInstance().getConfig().quickPageFlipEnabled);
        int index = AppPrefs.getInstance().getInt("prisario_quick_page_flip_index", -1);
        if (index != -1) {
            if (!enable) {
                if (index != 0) {
                    AppPrefs.getInstance().putBoolean("prisario_quick_page_flip_enable", true);
                }
            } else if (index == 0) {
                AppPrefs.getInstance().putInt("prisario_quick_page_flip_index", AppConfig.getInstance().getConfig().quickPageFlipIndex);
            }
        }
    }

    /**
     * 升级旧版本数据：例如书签，浏览记录，下载记录等
     */
    private static void restoreLegacyData() {
        // 用户记录，书签，网络设置，下载状态，有一者没做那就去升级吧
        if (!AppPrefs.getInstance().getBoolean("prisario_restore_user_history", false) ||
                !AppPrefs.getInstance().getBoolean("prisario_restore_bookmark", false) ||
                !AppPrefs.getInstance().getBoolean("prisario_restore_web_setting", false) ||
                !AppPrefs.getInstance().getBoolean("prisario_restore_download", false)) {
            // Starts the task when any of the four restore flags is still false. Each restore
            // method checks its own flag, so steps that already finished return at once.
            TaskRunner.with(null)
                    .background(new BackgroundTask<Void, Void, Void, Void>() {
                        @Override
                        public Void doInBackground(Void param, ProgressCallback<Void> publisher, Void... ext) {
                            //刷新web设置
                            LegacyDataMigrator.restoreWebSettings();
                            //刷新下载状态
                            LegacyDataMigrator.restoreDownloads();
                            //恢复浏览记录
                            LegacyDataMigrator.restoreUserHistory(AppContext.getInstance().getApplication());
                            //恢复书签
                            LegacyDataMigrator.restoreBookmarks(AppContext.getInstance().getApplication());
                            DebugConfig.log("johndoelog", "3.9.9版本数据迁移完成。");
                            return null;
                        }
                    }).onResult(new TaskResultCallback<Void, Void>() {
                        // Runs after the restore because restoreWebSettings may have rewritten the
                        // quick page flip index, which fixQuickPageFlip then reconciles with the
                        // enable flag.
                        @Override
                        public void onResult(Void aVoid, Void afterWork) {
                            // 数据恢复需要优先于该方法执行
                            fixQuickPageFlip();
                        }
                    }).execute();
        } else {
            DebugConfig.log("johndoelog", "3.9.9版本数据迁移已完成，无需迁移。");
        }
    }
}
