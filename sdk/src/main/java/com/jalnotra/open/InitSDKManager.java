/*
 * Loads an SDK jar packaged in the app's assets into the running app. When the SDK class does not
 * resolve yet, init refreshes the stored version record and copies the jar into a private
 * directory. It then builds a DexClassLoader over the jar and uses reflection to splice that
 * loader's dex elements in front of the app loader's own, so later Class.forName lookups succeed.
 * Finally it initializes the MDID library if that class is present.
 */
package com.jalnotra.open;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.jalnotra.utils.OuterValueTable;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class InitSDKManager {
    private static InitSDKManager instance;

    private Context context;

    /**
     * Probes with Class.forName, which resolves through the loader that defined InitSDKManager, so
     * it returns true once that loader can see the class. Because Throwable is caught, a missing
     * class yields false.
     */
    private static boolean hasSdkClass() {
        try {
            Class.forName("com.jalnotra.utils.OuterValueTable");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Lazily creates the singleton without locking. init synchronizes on instance, so getInstance
     * must be called before init.
     */
    public static InitSDKManager getInstance() {
        if (null == instance) {
            instance = new InitSDKManager();
        }
        return instance;
    }


    /**
     * 初始化SDK
     *
     * @param cxt 上下文
     */
    public void init(Context cxt) {
        synchronized (instance) {
            this.context = cxt.getApplicationContext();

            // fileRelease is both the copy target and the file that checkAndClearOldDex deletes on
            // a version bump. dexOutputDir receives the DexClassLoader's optimized output.
            File fileRelease = new File(cxt.getDir("dex_load", Context.MODE_PRIVATE), "ad_adview.jar");
            File dexOutputDir = cxt.getDir("dex", Context.MODE_PRIVATE);
            // This branch is skipped when the SDK class already resolves, so a second init in the
            // same process neither re-copies nor re-injects.
            if (!hasSdkClass()) {
                try {
                    checkAndClearOldDex(fileRelease);
                    InputStream inputStream;
                    if (null != (inputStream = cxt.getAssets().open("ad_adview.jar"))) {
                        copyStream(inputStream, fileRelease.getAbsolutePath());
                    } else {
                        Log.i("InitSDkManager", "SDK file damaged");
                    }
                    List<File> jarFiles = new ArrayList<File>();
                    jarFiles.add(fileRelease);

                    DexClassLoader dexClassLoader;
                    // The parent is the app's loader. This loader only serves as a source of dex
                    // elements, which injectDexElements moves into the app's loader.
                    dexClassLoader = new DexClassLoader(fileRelease.getAbsolutePath(),
                            dexOutputDir.getAbsolutePath(), null, cxt.getClassLoader());

                    Resources resources = createAssetResources(cxt, fileRelease.getAbsolutePath());
                    injectDexElements(dexClassLoader, cxt.getApplicationContext());
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.i("InitSDkManager", "SDK load failed");
                }
            }

            // The class is probed again after loading; a failure is only logged, and init carries
            // on to the MDID step.
            if (!hasSdkClass()) {
                Log.i("InitSDkManager", "SDK load error");
            }

            //MDID
            boolean exist = false;
            // JLibrary.InitEntry runs only if the class resolves. Any Throwable, including one
            // thrown inside InitEntry, leaves exist false and is logged as "not found".
            try {
                Class.forName("com.bun.miitmdid.core.JLibrary");
                exist = true;
                JLibrary.InitEntry(this.context);
            } catch (Throwable t) {
                exist = false;
            }

            if (exist == false) {
                Log.i("InitSDkManager", "class com.bun.miitmdid.core.JLibrary not found");
            }

        }
    }

    /**
     * Reads the stored jar version from sp_dex_info/lastVersion. It defaults to 0 when the key is
     * unset or when context is still null.
     */
    private int getLoadedVersion() {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("sp_dex_info", Context.MODE_PRIVATE);
            return sharedPreferences.getInt("lastVersion", 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 检测是否需要更新dex
     */
    private void checkAndClearOldDex(File... fileRelease) {
        // Compares the stored version with the fixed 416. On a fresh install the stored value is
        // 0, which is below 416, so the jar file is deleted and 416 is written back. On the next
        // start 416 is not below 416, so the file is kept.
        try {
            int loadVersion = getLoadedVersion();
            int nowVersion = 416;
            Log.i("InitSDkManager", "当前版本为:" + loadVersion + ";最新版为：" + nowVersion);
            if (loadVersion < nowVersion) {
                Log.i("InitSDkManager", "本地loadversion版本=" + loadVersion + "与库版本=" + nowVersion + "不符,删除旧版");
                for (int i = 0; i <= 0; i++) {
                    File oldDex = fileRelease[0];
                    if (oldDex.exists()) oldDex.delete();
                }

                try {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("sp_dex_info", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("lastVersion", 416);
                    editor.apply();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                Log.i("InitSDkManager", "与本地LoaderVersion一致：" + loadVersion);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置SDK的下载通知栏是否显示
     *
     * @param enable 是否显示
     */
    public static void setDownloadNotificationEnable(boolean enable) {
        // Writes straight into the SDK's static table. The Throwable catch covers a failure to
        // load OuterValueTable, which then only prints a stack trace.
        try {
            OuterValueTable.downloadConfirm = enable;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * 传入oaid
     *
     * @param oaid oaid
     */
    public static void setOaid(String oaid) {
        try {
            OuterValueTable.OAID = oaid;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a Resources object over the jar through the hidden AssetManager.addAssetPath, reusing
     * the host's display metrics and configuration. Returns null on any reflective failure.
     */
    private static Resources createAssetResources(Context context, String path) {
        try {
            AssetManager assets = AssetManager.class.newInstance();
            Method addAssetPath = assets.getClass().getMethod("addAssetPath",
                    new Class[]{String.class});
            addAssetPath.invoke(assets, new Object[]{path});
            Resources superRes = context.getResources();
            return new Resources(assets, superRes.getDisplayMetrics(),
                    superRes.getConfiguration());
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Returns true only after a full copy and
     * false on any error.
     */
    private static boolean copyStream(InputStream is, String filePath) {
        boolean ret = false;
        try {
            FileOutputStream os = new FileOutputStream(new File(filePath));
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = is.read(buffer)) != -1) {
                os.write(buffer, 0, byteCount);
            }
            os.flush();
            is.close();
            os.close();
            ret = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Builds an array of length appCount plus the SDK count, places the SDK element at index 0 and
     * shifts each app element up by one. It then stores the array in the app loader's
     * pathList.dexElements, so the SDK jar is searched first. Example: with 2 app elements and 1
     * SDK element, total is 3; the app elements land at 1 and 2 and the SDK element at 0.
     */
    private void injectDexElements(ClassLoader dexClassLoader, Context cxt) {
        ClassLoader pathClassLoader = cxt.getClassLoader();
        try {
            //获取dexElements
            Object appElements = getDexElements(getPathList(pathClassLoader));
            Object sdkElements = getDexElements(getPathList(dexClassLoader));

            //SDK的dex放前面
            Class<?> elementType = appElements.getClass().getComponentType();

            //合并后的dexElements
            int appCount = Array.getLength(appElements);
            int total = appCount + Array.getLength(sdkElements);
            Object dexElementArray = Array.newInstance(elementType, total);

            for (int k = 0; k < total; ++k) {
                if (k < appCount) {
                    Array.set(dexElementArray, k + 1, Array.get(appElements, k));
                } else {
                    Array.set(dexElementArray, 0, Array.get(sdkElements, k - appCount));
                }
            }

            // 重新赋值给dexElements
            Object currentPathList = getPathList(pathClassLoader);
            Class currentPathListClass = currentPathList.getClass();
            Field dexElementsField = currentPathListClass.getDeclaredField("dexElements");
            dexElementsField.setAccessible(true);
            dexElementsField.set(currentPathList, dexElementArray);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private Object getPathList(Object baseDexClassLoader)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchFieldException {
        //BaseDexClassLoader
        return getFieldValue(baseDexClassLoader,
                Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
    }

    /**
     * Reads a declared field, falling back to the direct superclass when cl does not declare it,
     * then opens access and reads the value from obj.
     */
    private static Object getFieldValue(Object obj, Class<?> cl, String field)
            throws IllegalAccessException, NoSuchFieldException {
        Field localField;
        try {
            localField = cl.getDeclaredField(field);
        } catch (Throwable e) {
            //保护性代码
            localField = cl.getSuperclass().getDeclaredField(field);
        }
        localField.setAccessible(true);
        return localField.get(obj);
    }

    private Object getDexElements(Object pathList)
            throws IllegalAccessException, NoSuchFieldException {
        return getFieldValue(pathList, pathList.getClass(), "dexElements");
    }


    /**
     * Drops the singleton so the next getInstance builds a fresh one. Injected dex elements stay
     * in the app loader.
     */
    public void destroy() {
        instance = null;
    }

}
