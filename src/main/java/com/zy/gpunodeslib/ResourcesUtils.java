/*
 * Central static helper for an Android library that pairs Java code with a native library: one
 * stored Context serves asset, resource, file, bitmap, locale and media-store work.
 * InitResourcesUtils must run first; it stores the Context, seeds the resource folder names, hands
 * the context and asset manager to the native side and loads the locale files. Most other methods
 * read that stored Context and return null, false or 0 while it is missing. Paths follow one
 * convention: a string starting with '/' is a real filesystem path, anything else is an APK asset
 * path, and many methods branch on that first character. Directory accessors compute app storage
 * locations lazily, cache them in static fields and create folders under a shared home directory.
 * Other groups sort file names by trailing number, save images and videos into the media store,
 * and send debug text to an optional callback.
 */
package com.zy.gpunodeslib;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * All members are static except setDefaultFontName, so the fields below act as process-wide state
 * shared by every caller and every thread.
 */
public class ResourcesUtils {
    /**
     * Codes returned by getLanguage and compared with each locale file's language field.
     * getLanguage never returns ZH or PT itself: Chinese becomes ZH_CN or ZH_TW, and Portuguese
     * appears only as PT_BR.
     */
    public static final String EN = "en";
    public static final String ES = "es";
    public static final String PT = "pt";
    public static final String FR = "fr";
    public static final String DE = "de";
    public static final String RU = "ru";
    public static final String ZH = "zh";
    public static final String AUTO = "auto";
    public static final String KO = "ko";
    public static final String JA = "ja";
    public static final String ZH_CN = "zh_cn";
    public static final String ZH_TW = "zh_tw";
    public static final String PT_BR = "pt_br";
    public static final String VersionNameKey = "VersionName";
    public static final String VersionCodeKey = "VersionCode";
    public static final String VersionUpdateTimeKey = "VersionUpdateTime";
    public static final String PrivacyAgreeKey = "PrivacyAgree";
    public static final String AdsSafeShowKey = "AdsSafeShow";
    public static final String OpenNumberKey = "OpenNumber";
    /**
     * Display density copied from DisplayMetrics on the first InitResourcesUtils; it stays 1.0
     * until then.
     */
    public static float _dip = 1.0f;
    /**
     * Refreshed by loadUserLocaleLanguages from getLanguage, so it holds a code such as zh_cn
     * rather than a raw system language.
     */
    public static String _Language = EN;
    /**
     * Cleared and refilled with one entry per file under assets/locales on each
     * loadUserLocaleLanguages call.
     */
    public static List<ZYLocale> mLocales = new ArrayList<>();  //用来存储所有的语言
    public static ZYLocale mDefautLocaleLanguage = null;     //默认语言（英语），当前语言取不到字符串时，就从默认语言中取字符串
    public static ZYLocale mLocaleLanguage = null;        //当前语言
    /**
     * Collection URI that saveVideo inserts its new row into before copying the file bytes.
     */
    private static final String VIDEO_BASE_URI = "content://media/external/video/media";
    /**
     * Set only by the first InitResourcesUtils after start or after close(). Nearly every method
     * checks it before touching assets, resources or the content resolver.
     */
    private static Context mContext = null;
    /**
     * Guards the one-time setup in InitResourcesUtils; close() clears it so the next init runs the
     * setup again.
     */
    private static boolean isInitlized = false;
    /**
     * imageFolders holds up to 20 asset subfolders from addAssetImageFolder, in insertion order.
     * pathForResource, getAssetBitmap and readTextFile search them in that order after the asset
     * root.
     */
    private static int imageFolderCount = 0;
    private static String[] imageFolders = new String[20];
    /**
     * resFolders holds up to 30 resource type names. Init seeds drawable and mipmap and resets the
     * count to 2, so names added earlier are no longer counted after a re-init.
     */
    private static int resFolderCount = 0;
    private static String[] resFolders = new String[30];
    /**
     * Written by setScreenSize and overwritten from display metrics on every InitResourcesUtils
     * call.
     */
    private static int screenWidth  = 0;
    private static int screenHeight = 0;
    /**
     * When set, the print methods send their text here instead of to Logcat.
     */
    private static LibDebugCallback mDebugCallback = null;
    private static boolean LibDebugPrintEnable = true;
    /**
     * Only homeDirectory reads this, and only before it has cached a path, so it must be set
     * before the first directory lookup for it to take effect.
     */
    private static boolean _cacheDataAtInternal = false;  //是否初始化到内部存储
    /**
     * Cached directory paths. Each starts null, is filled by its accessor method on first use and
     * is then reused. The temporary, documents, caches and library paths go back to null when
     * their folder has vanished and cannot be recreated.
     */
    public static String _appInnerDataRootDirectory  = null;
    public static String _innerHomeDirectory         = null;
    public static String _externalRootDirectory     = null;
    public static String _externalDataDirectory     = null;
    public static String _appExternalRootDirectory  = null;
    public static String _homeDirectory             = null;
    public static String _temporaryDirectory        = null;
    public static String _documentsDirectory        = null;
    public static String _cachesDirectory           = null;
    public static String _libraryDirectory          = null;
    /**
     * When this stays null, userDocumentPath falls back to cacheDirectory.
     */
    public static String _userDocumentPath          = null;
    public static String _appExternalFilesDirectory = null;
    public static String _appExternalCachesDirectory = null;
    static{
        // Runs when the class is first initialised, after the static field initialisers above, so
        // the gpunodes_native library is loaded before any method of this class runs.
        System.loadLibrary("gpunodes_native");
    }

    /**
     * An instance method, unlike the rest of the class, so callers need a ResourcesUtils object to
     * reach it; the name is only forwarded to native code.
     */
    public void setDefaultFontName(String fontName) {
        ZYNativeLib.ZYSetSystemDefaultFontName(fontName);
    }

    /**
     * The next InitResourcesUtils call replaces these values with the display metrics of the
     * context it receives.
     */
    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Null paths are ignored; any other string is passed to native code unchanged.
     */
    public static void addGlobalSearchPath(String folderPath) {
        if (folderPath != null) {
            ZYNativeLib.ZYNativeAddGlobalSearchPath(folderPath);
        }
    }

    /**
     * A null context is ignored. The guarded block runs on the first call and again after close(),
     * and keeps that context; later calls with another context only refresh the screen size from
     * its display metrics. getImageResId and getResId call this on every lookup, so each of those
     * lookups also refreshes the screen size.
     */
    public static void InitResourcesUtils(Context context) {
        if (context == null) return;

        if (!isInitlized) {
            mContext = context;

            // The image folder list is emptied and the resource list is cut back to the two
            // built-in types, so folders must be registered again after close() and re-init.
            imageFolderCount = 0;
            resFolders[0] = "drawable";
            resFolders[1] = "mipmap";
            resFolderCount = 2;
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            _dip = dm.density;

            // The native side gets the context and asset manager before the locale files load,
            // while this class keeps the same context for its own lookups.
            ZYNativeLib.ZYSetNativeContext(mContext, mContext.getAssets());

            isInitlized = true;
            // Runs after mContext is set because it returns at once while mContext is null.
            loadUserLocaleLanguages();
        }
        // Uses the argument rather than the stored context, so a later call with an activity
        // context picks up that window's metrics.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth	= dm.widthPixels;
        screenHeight= dm.heightPixels;
    }

    public static void loadUserLocaleLanguages() {
        // Without a context no assets can be listed, so the language code and the locale lists are
        // left untouched.
        if (mContext == null) {
            return;
        }

        _Language = getLanguage();
        mLocales.clear();
        // Each entry comes back as a full path such as locales/en.json, ready for ZYLocale to
        // parse.
        String[] files = listAssetsFullFolder("locales");
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i ++) {
                ZYLocale locale = ZYLocale.localeWithJsonFile(files[i]);
                mLocales.add(locale);
                // Because this is an else-if, when the device language is en the English file
                // becomes mLocaleLanguage and this loop does not set mDefautLocaleLanguage. The
                // two selected locales are only assigned, never cleared, so a reload that finds no
                // match keeps the earlier choice.
                if (locale.language.equals(_Language)) {     //获取当前语言
                    mLocaleLanguage = locale;
                }
                else if (locale.language.equals(EN)) {      //获取默认语言 (英语)
                    mDefautLocaleLanguage = locale;
                }
            }
        }
    }

    /**
     * Lookup order is the current locale, then the English locale, then the key itself. A key such
     * as title_ok missing from both comes back as the text title_ok. When no current locale was
     * found, the key is returned without looking in English. A null key gives null.
     */
    public static String getLocaleString(String key) {
        if (key == null) return null;

        String string = null;
        if (mLocaleLanguage != null) {
            string = mLocaleLanguage.getLocaleString(key);
            if (TextUtils.isEmpty(string) && mDefautLocaleLanguage != null) {
                string = mDefautLocaleLanguage.getLocaleString(key);
            }
            if (!TextUtils.isEmpty(string)) return string;
        }
        return key;
    }


    /**
     * On API 24 and later the first entry of the configuration's locale list is used, which is the
     * user's top preference; older releases expose only the single locale field. Without a context
     * the result is null, which getLanguage turns into en.
     */
    public static Locale getLocale() {
        if (mContext != null) {
            Configuration config = mContext.getResources().getConfiguration();
            Locale sysLocale = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sysLocale = config.getLocales().get(0);
            }
            else {
                sysLocale = config.locale;
            }
            return sysLocale;
        }
        return null;
    }

    public static String getLocaleLanguage() {
        return _Language;
    }


    /**
     * Maps the system locale to one of the supported codes, defaulting to en.
     */
    public static String getLanguage() {

        Locale defaultLocale = getLocale();
        if (defaultLocale == null) {
            return EN;
        }

        //先获取语言
        String language = defaultLocale.getLanguage();

        //再获取国家
        String country = defaultLocale.getCountry();

        // Worked cases: zh with HK gives zh_tw; zh with CN or with no country gives zh_cn; pt with
        // BR gives pt_br; pt in Portugal gives en. The default branch checks only the country, so
        // an unlisted language such as it with country BR also gives pt_br.
        switch (language) {
            case EN: // 英语
            case ES: // 西班牙语
            case FR: // 法语
            case DE: // 德语
            case RU: // 俄语
            case JA: // 日语
            case KO: // 韩语
                return language;
            case ZH:
                switch (country) {
                    case "TW": // 中国台湾
                    case "HK": // 中国香港
                    case "MO": // 中国澳门
                        return ZH_TW;
                    default:
                        return ZH_CN;
                }
            default:
                if ("BR".equals(country)) { // 巴西的葡萄牙语
                    return PT_BR;
                }
                return EN;
        }
    }

    public static String getFormatDate() {
        // %tF formats as year-month-day with four-digit year and two-digit month and day.
        return String.format("%tF", new Date());
    }

    public static String getFormatDateAndTime() {
        Date date = new Date();
        // %tr adds the 12-hour time with seconds and an AM/PM marker after a single space.
        return String.format("%tF", date) + " " + String.format("%tr", date);
    }

    /**
     * Null until InitResourcesUtils has stored a context.
     */
    public static AssetManager getAssets() {
        if (mContext != null) {
            return mContext.getAssets();
        }
        return null;
    }

    public static void setUserDocumentPath(String path) {
        _userDocumentPath = path;
    }

    public static String userDocumentPath() {
        // The fallback can itself be null when no context is set or the caches folder cannot be
        // created.
        return _userDocumentPath == null ? cacheDirectory() : _userDocumentPath;
    }

    public static void setCacheDataAtInternal(boolean is) {
        // Takes effect only if called before homeDirectory first caches its value.
        _cacheDataAtInternal = is;
    }

    /**
     * @return  外部存储根路径
     */
    public static String externalRootPath() {
        // Not cached, unlike externalRootDirectory, so it reflects the storage path at each call.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 文件夹： /data/data/applicationmainpackagename
     */
    public static String appInnerDataRootDirectory() {
        // The app data root is derived from the cache directory. For a cache path like
        // /data/user/0/pkg/cache, the part after the last slash is dropped, giving
        // /data/user/0/pkg. A path without cache in it is kept whole. An empty path falls back to
        // the system data directory plus /data/ plus the package name.
        if (mContext != null && _appInnerDataRootDirectory == null) {
            String absolutePath = mContext.getCacheDir().getAbsolutePath();
            if (!TextUtils.isEmpty(absolutePath)) {
                int index = absolutePath.contains("cache") ?
                        absolutePath.lastIndexOf('/') :
                        absolutePath.length();
                if (absolutePath.contains("cache")) {
                    absolutePath = absolutePath.substring(0, index);
                }
                _appInnerDataRootDirectory = absolutePath;
            } else {
                _appInnerDataRootDirectory = Environment.getDataDirectory().getAbsolutePath() + "/data/" + mContext.getPackageName();
            }
        }
        return _appInnerDataRootDirectory;
    }

    /**
     * @return 当前系统的外存目录
     */
    public static String externalRootDirectory() {
        if (_externalRootDirectory == null) {
            // Computed once and then served from the cache, even without a context.
            String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            _externalRootDirectory = absolutePath;
        }
        return _externalRootDirectory;
    }

    /**
     * @return 外存目录下的 Android/data
     */
    public static String externalDataDirectory() {
        if (_externalDataDirectory == null) {
            // Built from the cached external root, so both share the first value seen.
            _externalDataDirectory = externalRootDirectory() + "/Android/data";
        }
        return _externalDataDirectory;
    }

    /**
     * 文件夹： Android/data/包名
     * @return 当前APP在外置共享物理目录所占用的父目录
     */
    public static String appExternalRootDirectory() {
        // The app's external root is the parent of its external cache folder:
        // .../Android/data/pkg/cache becomes .../Android/data/pkg. pathForResource, savePngImage
        // and saveJpegImage build on this value.
        if (mContext != null && _appExternalRootDirectory == null) {
            String absolutePath = mContext.getExternalCacheDir().getAbsolutePath();
            int index = absolutePath.lastIndexOf('/');
            absolutePath = absolutePath.substring(0, index);
            _appExternalRootDirectory = absolutePath;
        }
        return _appExternalRootDirectory;
    }

    /**
     * 文件夹： Android/data/包名/cache
     */
    public static String appExternalCachesDirectory() {
        if (mContext != null && _appExternalCachesDirectory == null) {
            // The platform's external cache path is cached as is; no folder is created here.
            String path = mContext.getExternalCacheDir().getAbsolutePath();
            _appExternalCachesDirectory = path;
        }
        return _appExternalCachesDirectory;
    }

    /**
     * 文件夹： Android/data/包名/files
     */
    public static String appExternalFilesDirectory() {
        // Cached after the first lookup like the other app storage paths.
        if (mContext != null && _appExternalFilesDirectory == null) {
            String path = mContext.getExternalFilesDir("").getAbsolutePath();
            _appExternalFilesDirectory = path;
        }
        return _appExternalFilesDirectory;
    }


    /**
     * 文件夹： Android/data/包名/home （内部存储模式下为内部的 home 目录）
     */
    public static String homeDirectory() {
        // Normally the home folder is home under the app external root, created if missing. When
        // internal caching is on, that external folder is still created first and the cached value
        // is then replaced by innerHomeDirectory. If creation fails in external mode the cache
        // stays null and the next call tries again. The tmp, documents, caches and libs folders
        // all hang off this value.
        if (mContext != null && _homeDirectory == null) {
            String newPath = appExternalRootDirectory() + "/home";
            File file = new File(newPath);
            if (!file.exists()) {
                if (file.mkdirs()) {
                    _homeDirectory = newPath;
                } else {
                    Log.d("ResourcesUtils", "home directory create failed!");
                }
            } else {
                _homeDirectory = newPath;
            }
            if (_cacheDataAtInternal) {
                _homeDirectory = innerHomeDirectory();
            }
        }
        return _homeDirectory;
    }


    /**
     * 内部存储的 home 目录
     */
    public static String innerHomeDirectory() {
        // Same create-and-cache pattern as homeDirectory, rooted at appInnerDataRootDirectory,
        // giving for example /data/user/0/pkg/home.
        if (mContext != null && _innerHomeDirectory == null) {
            String newPath = appInnerDataRootDirectory() + "/home";
            File file = new File(newPath);
            if (!file.exists()) {
                if (file.mkdirs()) {
                    _innerHomeDirectory = newPath;
                } else {
                    Log.d("ResourcesUtils", "home directory create failed!");
                }
            } else {
                _innerHomeDirectory = newPath;
            }
        }
        return _innerHomeDirectory;
    }

    public static String homeDirectoryForCurrentUser() {
        // Kept as a second name for homeDirectory; both return the same cached value.
        return homeDirectory();
    }

    /**
     * 文件夹： home/tmp
     */
    public static String temporaryDirectory() {
        // First call: build home/tmp, create it and cache it only if it exists or mkdirs succeeds.
        // Later calls: if the cached folder was deleted, recreate it, and drop the cache to null
        // when that fails so the following call rebuilds from homeDirectory. For a home of /x/home
        // the result is /x/home/tmp.
        if (mContext != null && _temporaryDirectory == null) {
            String homedir = homeDirectory();
            if (homedir != null) {
                String newPath = homedir + "/tmp";
                File file = new File(newPath);
                if (!file.exists()) {
                    if (file.mkdirs()) {
                        _temporaryDirectory = newPath;
                    } else {
                        Log.d("ResourcesUtils", "temporary directory create failed!");
                    }
                } else {
                    _temporaryDirectory = newPath;
                }
            }
        } else if (_temporaryDirectory != null) {
            File file = new File(_temporaryDirectory);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    _temporaryDirectory = null;
                    Log.d("ResourcesUtils", "temporary directory create failed!");
                }
            }
        }
        return _temporaryDirectory;
    }

    public static String currentDirectoryPath() {
        // Callers asking for a current directory get the temporary folder.
        return temporaryDirectory();
    }

    /**
     * 文件夹： home/documents
     */
    public static String documentDirectory() {
        // Same pattern as temporaryDirectory with the documents subfolder; once cached, a deleted
        // folder is recreated on the next call.
        if (mContext != null && _documentsDirectory == null) {
            String homedir = homeDirectory();
            if (homedir != null) {
                String newPath = homedir + "/documents";
                File file = new File(newPath);
                if (!file.exists()) {
                    if (file.mkdirs()) {
                        _documentsDirectory = newPath;
                    } else {
                        Log.d("ResourcesUtils", "documents directory create failed!");
                    }
                } else {
                    _documentsDirectory = newPath;
                }
            }
        } else if (_documentsDirectory != null) {
            File file = new File(_documentsDirectory);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    _documentsDirectory = null;
                    Log.d("ResourcesUtils", "documents directory create failed!");
                }
            }
        }
        return _documentsDirectory;
    }

    public static String[] documentDirectorys() {
        // Always a one-element array, whose element may be null when no documents folder could be
        // made.
        return new String[]{documentDirectory()};
    }

    /**
     * 文件夹： home/caches
     */
    public static String cacheDirectory() {
        // Same pattern with the caches subfolder. userDocumentPath uses this folder as its
        // default.
        if (mContext != null && _cachesDirectory == null) {
            String homedir = homeDirectory();
            if (homedir != null) {
                String newPath = homedir + "/caches";
                File file = new File(newPath);
                if (!file.exists()) {
                    if (file.mkdirs()) {
                        _cachesDirectory = newPath;
                    } else {
                        Log.d("ResourcesUtils", "documents directory create failed!");
                    }
                } else {
                    _cachesDirectory = newPath;
                }
            }
        } else if (_cachesDirectory != null) {
            File file = new File(_cachesDirectory);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    _cachesDirectory = null;
                    Log.d("ResourcesUtils", "documents directory create failed!");
                }
            }
        }
        return _cachesDirectory;
    }

    public static String[] cacheDirectorys() {
        // Lists entry names inside the caches folder, not full paths. The result is null when the
        // folder is unknown, and File.list also gives null on an I/O error.
        String path = cacheDirectory();
        if (path != null) {
            File file = new File(path);
            return file.list();
        }
        return null;
    }

    /**
     * 文件夹： home/libs
     */
    public static String libraryDirectory() {
        // Same pattern with the libs subfolder under home.
        if (mContext != null && _libraryDirectory == null) {
            String homedir = homeDirectory();
            if (homedir != null) {
                String newPath = homedir + "/libs";
                File file = new File(newPath);
                if (!file.exists()) {
                    if (file.mkdirs()) {
                        _libraryDirectory = newPath;
                    } else {
                        Log.d("ResourcesUtils", "libs directory create failed!");
                    }
                } else {
                    _libraryDirectory = newPath;
                }
            }
        } else if (_libraryDirectory != null) {
            File file = new File(_libraryDirectory);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    _libraryDirectory = null;
                    Log.d("ResourcesUtils", "libs directory create failed!");
                }
            }
        }
        return _libraryDirectory;
    }

    public static String[] libraryDirectorys() {
        // Like cacheDirectorys, this gives entry names inside libs or null.
        String path = libraryDirectory();
        if (path != null) {
            File file = new File(path);
            return file.list();
        }
        return null;
    }

    public static boolean createDirectoryAtPath(String directory) {
        // An empty name gives false. Asset paths cannot be written, so a relative name throws
        // instead of returning false. An existing directory counts as success without checking
        // whether it is a directory.
        if (TextUtils.isEmpty(directory)) return false;
        if (directory.charAt(0) == '/') {
            File dir = new File(directory);
            if (dir.exists() == false)
                return dir.mkdirs();
            return true;
        } else {
            throw new RuntimeException("Cannot create assets directory! dir="+directory);
        }
    }

    /**
     * Deletes recursively. Child directories are always removed; the top directory itself goes
     * only when isDirectory is true, and a plain file path is deleted whatever the flag.
     * Individual delete results are not checked, so true only means the path existed. Example:
     * with /a/b/c.txt and /a/d.txt, clearDirectoryFiles("/a", false) removes c.txt, b and d.txt
     * and leaves an empty /a.
     */
    public static boolean clearDirectoryFiles(String directory, boolean isDirectory) {
        if (TextUtils.isEmpty(directory)) {
            Log.d("ResourcesUtils", "delete directory failed! directory null");
            return false;
        }
        if (directory.charAt(0) == '/') {
            try {
                File dir = new File(directory);
                if (dir.exists()) {
                    if (dir.isDirectory()) {
                        File[] files = dir.listFiles();
                        if (files != null && files.length > 0) {
                            for (int i = 0; i < files.length; i ++) {
                                if (files[i].isDirectory()) {
                                    clearDirectoryFiles(files[i].getAbsolutePath(), true);
                                }
                                else {
                                    files[i].delete();
                                }
                            }
                        }
                        if (isDirectory)
                            dir.delete();
                    } else {
                        dir.delete();
                    }
                    return true;
                } else {
                    Log.d("ResourcesUtils", "delete directory failed! " + directory + " not exist.");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else {
            // Relative names are asset paths, which are read-only, so this is reported as an
            // exception rather than false.
            throw new RuntimeException("Cannot clear assets directory! dir="+directory);
        }
    }

    public static boolean deletePath(String path) {
        if (path == null || path.length() == 0) {
            Log.d("ResourcesUtils", "delete path failed! path null.");
            return false;
        }
        if (path.charAt(0) == '/') {
            // Passing true removes the whole tree including the named folder.
            return clearDirectoryFiles(path, true);
        } else {
            throw new RuntimeException("Cannot delete assets file! file="+path);
        }
    }

    /**
     * Deletes a single file or an empty folder through File.delete. Unlike deletePath, a relative
     * path returns false instead of throwing, and a missing file also gives false.
     */
    public static boolean deleteFile(String path) {
        if (path == null || path.length() == 0) {
            Log.d("ResourcesUtils", "delete path failed! path null.");
            return false;
        }
        if (path.charAt(0) == '/') {
            File file = new File(path);
            if (file.exists()) {
                return file.delete();
            }
            return false;
        } else {
            return false;
        }
    }

    public static boolean removeItemAtPath(String path) {
        // A second name for deletePath, so it removes whole folder trees too.
        return deletePath(path);
    }

    public static boolean moveItemAtPath(String srcPath, String toPath) {
        // Both paths must be non-empty and absolute; otherwise this throws rather than returning
        // false. A missing source gives false.
        if (srcPath == null || srcPath.length() == 0 || toPath == null || toPath.length() == 0) {
            throw new RuntimeException("srcPath toPath cannot be null.");
        }
        if (srcPath.charAt(0) == '/' && toPath.charAt(0) == '/') {
            File file = new File(srcPath);
            if (file.exists() == false)
                return false;

            // Folders move by copy then delete; files try a rename first and fall back to copy
            // then delete inside moveFile.
            if (file.isDirectory()) {
                return moveFolder(srcPath, toPath);
            } else {
                return moveFile(srcPath, toPath);
            }
        } else {
            throw new RuntimeException("Cannot move assets file! src="+srcPath+" dst="+toPath);
        }
    }

    public static boolean copyItemAtPath(String srcPath, String toPath) {
        // Only the destination must be absolute here. The source's existence is tested through
        // File before the folder or file copy helpers, which can also read assets, are chosen.
        if (srcPath == null || srcPath.length() == 0 || toPath == null || toPath.length() == 0) {
            throw new RuntimeException("srcPath or toPath cannot be null.");
        }
        if (toPath.charAt(0) == '/') {
            File file = new File(srcPath);
            if (file.exists() == false)
                return false;

            if (file.isDirectory()) {
                return copyFolder(srcPath, toPath);
            } else {
                return copyFile(srcPath, toPath);
            }
        } else {
            throw new RuntimeException("Cannot copy assets file! src="+srcPath+" dst="+toPath);
        }
    }

    /**
     * Returns entry names only. A missing real folder gives null. For assets, an empty or missing
     * folder also gives null because listAssetsFolder maps empty listings to null.
     */
    public static String[] itemsAtPath(String path) {
        if (path == null || path.length() == 0)	{
            return null;
        }
        if (path.charAt(0) == '/') {
            File dir = new File(path);
            if (dir.exists()) {
                return dir.list();
            }
            return null;
        } else {
            return listAssetsFolder(path);
        }
    }

    public static String[] orderItemsAtPath(String path) {
        // Sorted with directories first, then by compareString, so frame2 comes before frame10.
        ArrayList<String> array = orderFileNamesWithFolder(path);
        if (array != null) {
            return array.toArray(new String[0]);
        }
        return null;
    }

    /**
     * Only real directories are listed; asset paths and plain files give null.
     */
    public static File[] filesAtPath(String path) {
        if (TextUtils.isEmpty(path)) return null;
        if (path.charAt(0) == '/') {
            File dir = new File(path);
            if (dir.isDirectory()) {
                return dir.listFiles();
            }
            return null;
        } else {
            return null;
        }
    }

    public static boolean isFileOfPath(String path) {
        // Real paths must exist and be regular files; asset paths count as files when they can be
        // opened.
        if (TextUtils.isEmpty(path)) return false;
        if (path.charAt(0) == '/') {
            File file = new File(path);
            return file.exists() && file.isFile();
        } else {
            return isAssetsFile(path);
        }
    }

    public static boolean isDirectoryOfPath(String path) {
        // For assets a folder is one with a non-empty listing, so an empty asset folder reports
        // false.
        if (path == null || path.length() == 0)	{
            return false;
        }
        if (path.charAt(0) == '/') {
            File file = new File(path);
            if (file.exists() == false)
                return false;
            return file.isDirectory();
        } else {
            return isAssetsFolder(path);
        }
    }

    public static boolean isFileExist(String filePath) {
        // Real paths count whether they are files or folders; asset paths count only when they
        // open as files.
        if (TextUtils.isEmpty(filePath)) return false;
        if (filePath.charAt(0) == '/') {
            File file = new File(filePath);
            if (file.exists() == false) {
                return false;
            }
            else {
                return true;
            }
        }
        else {
            return isFileExistAtAssets(filePath);
        }
    }

    /**
     * Writes 1 into isDirectory[0] for a folder and 0 for a file, so a non-null array must have at
     * least one slot. For assets the folder test comes first; a file then reports 0 and exists
     * only if it opens. A real missing path leaves the slot unchanged, while a missing asset
     * writes 0.
     */
    public static boolean fileExistsAtPath(String path, int[] isDirectory) {
        if (path == null || path.length() == 0)	{
            return false;
        }

        if (path.charAt(0) == '/') {
            File file = new File(path);
            if (file.exists()) {
                if (isDirectory != null) {
                    if (file.isDirectory()) {
                        isDirectory[0] = 1;
                    }
                    else {
                        isDirectory[0] = 0;
                    }
                }
                return true;
            }
            return false;
        }
        else {
            boolean isDir = isAssetsFolder(path);
            if (isDirectory != null) {
                isDirectory[0] = isDir ? 1 : 0;
            }
            if (isDir) {
                return isDir;
            }
            return isFileExistAtAssets(path);
        }
    }

    /**
     * Asset paths always give false here, as they do for the write, execute and delete checks
     * below.
     */
    public static boolean isReadableFileAtPath(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        if (path.charAt(0) == '/') {
            File file = new File(path);
            if (file.exists()) {
                return file.canRead();
            }
        }
        return false;
    }

    public static boolean isWritableFileAtPath(String path) {
        if (path == null || path.length() == 0)	{
            return false;
        }
        if (path.charAt(0) == '/') {
            File file = new File(path);
            if (file.exists()) {
                return file.canWrite();
            }
        }
        return false;
    }

    public static boolean isExecutableFileAtPath(String path) {
        if (path == null || path.length() == 0)	{
            return false;
        }
        if (path.charAt(0) == '/') {
            File file = new File(path);
            if (file.exists()) {
                return file.canExecute();
            }
        }
        return false;
    }

    /**
     * Only existence is checked; write permission on the parent is not examined.
     */
    public static boolean isDeletableFileAtPath(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        if (path.charAt(0) == '/') {
            File file = new File(path);
            if (file.exists() == false) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Depth-first search. The file directly inside the folder is tried first, then each subfolder
     * in listing order, and the first hit wins.
     */
    public static String findFileAtDirectory(String directory, String file) {
        if (directory.charAt(0) == '/') {
            File path = new File(directory);
            if (path.exists() == false)
                return null;
            if (path.isDirectory() == false) {
                return null;
            }

            // A folder with the wanted name is skipped; only a non-directory counts as a hit.
            String txtPath = directory + "/" + file;
            File txt = new File(txtPath);
            if (txt.exists() && !txt.isDirectory()) {
                return txtPath;
            }

            String fullpath = null;
            File[] files = path.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i ++) {
                    if (files[i].exists() && files[i].isDirectory()) {
                        String dir = files[i].getAbsolutePath();
                        fullpath = findFileAtDirectory(files[i].getAbsolutePath(), file);
                        if (fullpath != null) {
                            return fullpath;
                        }
                    }
                }
            }
            return fullpath;
        } else {
            // For assets, an entry matches when its full path contains the wanted name and it
            // opens as a file; otherwise it is searched as a possible subfolder, which yields null
            // for plain files.
            String[] file_paths = listAssetsFullFolder(directory);
            if (file_paths != null && file_paths.length > 0) {
                for (int i = 0; i < file_paths.length; i ++) {
                    String full_path = file_paths[i];
                    if (full_path.contains(file) && isFileExistAtAssets(full_path)) {
                        return full_path;
                    }
                    full_path = findFileAtDirectory(full_path, file);
                    if (full_path != null) {
                        return full_path;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Search order: asset root, each registered image folder, app resources, the home tree, then
     * other folders under the app external root. The first hit wins; null means no hit or no
     * context.
     */
    public static String pathForResource(String name, String ext) {
        String full_path = null;
        if (name == null || name.length() == 0) {
            return full_path;
        }

        // An extension is joined with one dot: ("logo", "png") and ("logo", ".png") both give
        // logo.png.
        if (ext != null && ext.length() > 0) {
            if (ext.charAt(0) != '.') {
                name = name + "." + ext;
            }
            else {
                name = name + ext;
            }
        }

        if (mContext == null) {
            return full_path;
        }

        boolean is_find = false;
        try {
            // Opening the stream is the existence test for assets; the stream is closed at once.
            InputStream is = mContext.getAssets().open(name);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
                full_path = name;
                is_find = true;
            }
        } catch (IOException e) {
        }

        if (is_find == false) {
            String file = null;
            for (int i = 0; i < imageFolderCount; i ++) {
                file = imageFolders[i] + "/" + name;
                InputStream is = null;
                try {
                    is = mContext.getAssets().open(file);
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                        full_path = file;
                        is_find = true;
                        break;
                    }
                } catch (IOException e) {
                }
            }
        }

        if (is_find == false) {
            // A resource hit is returned as its numeric id written in decimal, not as a path.
            int resId = getResId(mContext, name);
            if (resId != 0) {
                full_path = String.valueOf(resId);
                is_find = true;
            }
        }

        if (is_find == false) {
            // A real file under home is returned as a full absolute path.
            full_path = findFileAtDirectory(homeDirectory(), name);
            if (full_path != null) {
                is_find = true;
            }
        }

        if (is_find == false) {
            // Searches the other folders under the app external root, such as cache and files.
            // home is skipped because the previous step already searched it.
            String home_dir = appExternalRootDirectory();
            String hash = null;
            File file = new File(home_dir);
            String files[] = file.list();
            if (files != null) {
                for (int i = 0; i < files.length; i ++) {
                    hash = files[i];
                    if (hash.compareTo("home") == 0)
                        continue;

                    hash = home_dir + "/" + hash;
                    full_path = findFileAtDirectory(hash, name);
                    if (full_path != null) {
                        break;
                    }
                }
            }
        }
        return full_path;
    }

    /**
     * Cuts at the last separator: /a/b/c.png gives /a/b, and c.png gives an empty string. Null and
     * empty input are returned unchanged.
     */
    public static String getFolderName(String file_path) {
        String folder_name = file_path;
        if (file_path != null && file_path.length() != 0) {
            int index =  file_path.lastIndexOf(File.separator);
            if (index == -1) {
                folder_name = "";
            } else {
                folder_name = file_path.substring(0, index);
            }
        }
        return folder_name;
    }
    /**
     * Another name for getFolderName with the same results.
     */
    public static String getPathName(String file_path) {
        return getFolderName(file_path);
    }

    /**
     * Returns the text after the last slash: /a/b.png gives b.png. A name without a slash is
     * returned whole.
     */
    public static String getFileName(String file_path) {
        String file_name = null;
        if (file_path == null) {
            return file_name;
        }

        int index = file_path.lastIndexOf('/');
        if (index >= 0) {
            file_name = file_path.substring(index + 1, file_path.length());
        } else
            file_name = file_path;

        return file_name;
    }
    /**
     * Strips the folder and the last extension: /a/b.tar.gz gives b.tar. A dot before the last
     * slash is ignored, so /a.b/c gives c. A leading dot is not treated as an extension, so
     * .hidden stays .hidden.
     */
    public static String getFileNameExclueSuffix(String file_path) {
        String file_name = null;
        if (file_path == null) {
            return file_name;
        }

        int index = file_path.lastIndexOf('/');
        int point = file_path.lastIndexOf('.');
        if (point <= 0 || point < index)	{
            point = file_path.length();
        }
        if (index >= 0) {
            file_name = file_path.substring(index + 1, point);
        } else {
            if (point != file_path.length())
                file_name = file_path.substring(0, point);
            else
                file_name = file_path;
        }
        return file_name;
    }

    /**
     * true keeps the extension through getFileName; false drops it through
     * getFileNameExclueSuffix.
     */
    public static String getFileName(String file_path, boolean withSuffix) {
        if (withSuffix) {
            return getFileName(file_path);
        }
        else {
            return getFileNameExclueSuffix(file_path);
        }
    }

    /**
     * Drops the extension, then the run of digits, underscores and hyphens at the end of the name:
     * frame_012.png gives frame. A name made only of those characters, such as 123.png, gives 123
     * because the loop finds no other character and keeps the full length.
     */
    public static String getFileNameExclueSuffixAndOrderNumber(String file_path) {
        String file_name = getFileNameExclueSuffix(file_path);
        if (file_name != null) {
            int tail = file_name.length();
            for (int i = tail - 1; i >= 0; i --) {
                if ((file_name.charAt(i) < '0' || file_name.charAt(i) > '9')
                        && file_name.charAt(i) != '_' && file_name.charAt(i) != '-') {
                    tail = i + 1;
                    break;
                }
            }
            file_name = file_name.substring(0, tail);
        }
        return file_name;
    }

    /**
     * Reads the trailing digit run as a decimal number: frame_012.png gives 12. frame.png and
     * img12a.png give 0, because the scan stops at the first non-digit from the end.
     */
    public static int getFileOrderNumber(String file_path) {
        if (file_path == null) return 0;
        String file_name = getFileNameExclueSuffix(file_path);
        int order = 0;
        if (file_name != null) {
            int tail = file_name.length();
            int unit = 1;
            for (int i = tail - 1; i >= 0; i --) {
                if ((file_name.charAt(i) >= '0' && file_name.charAt(i) <= '9')) {
                    // unit grows tenfold per digit from the right: for 012 this adds 2×1, 1×10 and
                    // 0×100, giving 12.
                    order += (int)(file_name.charAt(i) - '0') * unit;
                    unit *= 10;
                }
                else {
                    break;
                }
            }
        }
        return order;
    }

    /**
     * Returns the text after the last dot of the file name: a.b.png gives png. Names without a dot
     * or starting with their only dot, such as .gitignore, give null.
     */
    public static String getFileSuffix(String file_path) {
        String file_name = getFileName(file_path);
        String file_suffix = null;
        if (file_name != null) {
            int point = file_name.lastIndexOf('.');
            if (point <= 0)
                return file_suffix;
            file_suffix = file_name.substring(point + 1, file_name.length());
        }
        return file_suffix;
    }

    /**
     * Creates the parent folder of a file path. A bare name without a separator gives false
     * because there is no folder part.
     */
    public static boolean makeDirs(String file_path) {
        String folder_name = getFolderName(file_path);
        if (folder_name == null || folder_name.length() == 0)
            return false;
        File file = new File(folder_name);
        if (file.exists() && file.isDirectory())
            return true;
        return file.mkdirs();
    }

    /**
     * Creates parent folders, then copies the stream in 1 KB chunks. Append mode is passed through
     * to FileOutputStream. Any error during the copy gives false. Once the output opened, the
     * input stream is closed together with it in finally, so callers must not reuse it.
     */
    public static boolean writeFile(File file, InputStream is, boolean append) {
        FileOutputStream fs = null;
        try {
            makeDirs(file.getAbsolutePath());
            fs = new FileOutputStream(file, append);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = is.read(buffer)) != -1) {
                fs.write(buffer, 0, byteCount);
            }
            fs.flush();
            return true;
        } catch (Throwable e) {
            return false;
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                    is.close();
                } catch (IOException e) {
                    // A close failure is rethrown unchecked rather than returned as false.
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
    }

    /**
     * Text is encoded with the platform default charset, UTF-8 on Android. The explicit close
     * means the finally block closes the stream a second time, which has no further effect.
     */
    public static boolean writeTextToFile(String text, File file, boolean append) {
        FileOutputStream fs = null;
        try {
            makeDirs(file.getAbsolutePath());
            fs = new FileOutputStream(file, append);
            byte[] buffer = text.getBytes();
            fs.write(buffer);
            fs.close();
            return true;
        } catch (Throwable e) {
            return false;
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
    }

    /**
     * Behaves like isFileOfPath: a real regular file, or an asset that opens.
     */
    public static boolean pathIsFile(String file) {
        if (TextUtils.isEmpty(file)) return false;
        if (file.charAt(0) == '/') {
            File f = new File(file);
            return f.exists() && f.isFile();
        }
        else {
            return isAssetsFile(file);
        }
    }

    public static boolean isAssetsFile(String file) {
        // Existence in assets is tested by opening the file, so an asset folder gives false.
        return isFileExistAtAssets(file);
    }

    /**
     * Real folders must exist; asset folders must have a non-empty listing.
     */
    public static boolean pathIsDirectory(String directory) {
        if (TextUtils.isEmpty(directory)) return false;
        if (directory.charAt(0) == '/') {
            File f = new File(directory);
            return f.exists() && f.isDirectory();
        }
        else {
            return isAssetsFolder(directory);
        }
    }

    /**
     * Lists the top level of the asset tree as entry names; null without a context or on error.
     */
    public static String[] listAssets() {
        if (mContext == null) return null;
        try {
            return mContext.getAssets().list("");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Empty listings are reported as null so callers can use null to mean not an asset folder.
     * AssetManager.list returns an empty array for plain files and missing paths.
     */
    public static String[] listAssetsFolder(String folder) {
        if (mContext == null) return null;
        try {
            String[] files = mContext.getAssets().list(folder);
            if (files != null && files.length != 0) {
                return files;
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Prefixes each entry with the folder: for locales this gives entries like locales/en.json.
     * The array returned by list is rewritten in place.
     */
    public static String[] listAssetsFullFolder(String folder) {
        if (mContext == null) return null;
        try {
            String[] files = mContext.getAssets().list(folder);
            if (files != null && files.length != 0) {
                for (int i = 0; i < files.length; i ++) {
                    files[i] = folder + "/" + files[i];
                }
                return files;
            }
        } catch (IOException e) {
        }
        return null;
    }

    public static boolean isAssetsFolder(String folder) {
        if (mContext == null || TextUtils.isEmpty(folder)) return false;
        // A leading slash marks a real path, never an asset.
        if (folder.charAt(0) == '/') return false;

        String[] files = listAssetsFolder(folder);
        if (files == null)
            return false;
        else
            return true;
    }

    /**
     * Asset files are detected by opening them, since AssetManager has no separate existence
     * check.
     */
    public static boolean isFileExistAtAssets(String filePath) {
        if (mContext == null || TextUtils.isEmpty(filePath)) return false;
        if (filePath.charAt(0) == '/') return false;

        InputStream is;
        try {
            is = mContext.getAssets().open(filePath);
            if (is != null) {
                is.close();
                return true;
            }
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * The destination must be absolute and is created if missing. Real source folders are copied
     * file by file with subfolders recursed, and a real source file goes to copyFile. Asset
     * folders are copied the same way. The return reflects exceptions at this level and failed
     * real subfolder copies; asset subfolder results are not checked.
     */
    public static boolean copyFolder(String srcPath, String toPath) {
        boolean is_succeed = false;
        if (toPath.charAt(0) != '/') {
            throw new IllegalArgumentException("cannot copy folder to assets path");
        }

        File	srcFile = null;
        File	dstFile = null;
        try {
            dstFile = new File(toPath);
            // The destination is created before the source is checked, so a missing source can
            // still leave an empty destination folder behind.
            if (dstFile.exists() == false)
            {
                if (!dstFile.mkdirs())
                {
                    Log.e("--Method--", "copyFolder: cannot create directory.");
                    return false;
                }
            }
            if (srcPath.charAt(0) == '/') {
                srcFile = new File(srcPath);
                if (srcFile.exists() == false) {
                    Log.e("--Method--", "copyFolder: src file no exist.");
                    return false;
                }
                if (srcFile.isDirectory()) {
                    String[] fileList = srcFile.list();
                    if (fileList != null) {
                        for (String file: fileList) {
                            File temp = null;
                            // Joins with exactly one separator whether or not srcPath already ends
                            // with one.
                            if (srcPath.endsWith(File.separator)) {
                                temp = new File(srcPath + file);
                            } else {
                                temp = new File(srcPath + File.separator + file);
                            }
                            if (temp.isDirectory()) {
                                // 如果是子文件夹 递归
                                if (!copyFolder(srcPath+"/"+file, toPath+"/"+file)) {
                                    return false;
                                }
                            }
                            else {
                                if (temp.exists() == false) {
                                    Log.e("--Method--", "copyFolder:  srcFile not exist.");
                                    return false;
                                }
                                else if (temp.isFile() == false){
                                    Log.e("--Method--", "copyFolder:  srcFile not file.");
                                    return false;
                                }
                                else if (temp.canRead() == false) {
                                    Log.e("--Method--", "copyFolder:  srcFile cannot read.");
                                    return false;
                                }
                                // Each file is streamed in 1 KB chunks to a file of the same name
                                // in toPath, replacing any existing file.
                                try (FileInputStream input = new FileInputStream(temp);
                                     FileOutputStream output = new FileOutputStream(toPath + "/"+(temp.getName()))) {
                                    byte[] b = new byte[1024];
                                    int length;
                                    while ((length = input.read(b)) != -1) {
                                        output.write(b, 0, length);
                                    }
                                    output.flush();
                                }
                            }
                        }
                    }
                } else {
                    // A plain source file is handed to copyFile with toPath as the target; its
                    // result is not checked here.
                    copyFile(srcPath, toPath);
                }
            } else {
                // The asset branch needs the stored context to open files.
                if (mContext == null) return false;
                if (isAssetsFolder(srcPath)) {
                    String[] files = listAssetsFolder(srcPath);
                    if (files != null && files.length > 0) {
                        for (int i = 0; i < files.length; i ++) {
                            String path = null;
                            if (srcPath.endsWith(File.separator)) {
                                path = srcPath + files[i];
                            }
                            else {
                                path = srcPath + File.separator + files[i];
                            }
                            if (isAssetsFolder(path)) {
                                // Asset subfolders are copied recursively, but their result is
                                // ignored, as the method comment says.
                                copyFolder(srcPath+"/"+files[i], toPath+"/"+files[i]);
                            }
                            else {
                                // Asset files are read through AssetManager and written with the
                                // same 1 KB chunk copy.
                                try (InputStream myInput = mContext.getAssets().open(path);
                                     FileOutputStream output = new FileOutputStream(toPath + "/"+files[i])) {
                                    byte[] buffer = new byte[1024];
                                    int length;
                                    while ((length = myInput.read(buffer)) != -1) {
                                        output.write(buffer, 0, length);
                                    }
                                    output.flush();
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when no exception escaped, so true also covers an asset source that is
            // not an asset folder and copies nothing.
            is_succeed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return is_succeed;
    }

    /**
     * Asset folders give full asset paths of every entry, subfolders included. Real folders give
     * absolute paths of regular entries only. An empty or missing real folder gives null. The
     * asset result is a fixed-size view from Arrays.asList, so adding to it throws.
     */
    public static List<String> getFilesFromFolder(String folder) {
        if (TextUtils.isEmpty(folder)) return null;

        List<String> list = new ArrayList<>();
        if (folder.charAt(0) != '/') {
            String[] assetFiles = listAssetsFullFolder(folder);
            if (assetFiles == null)
                return null;
            return Arrays.asList(assetFiles);
        }
        else {
            File fp = new File(folder);
            if (fp.exists() == false || fp.isDirectory() == false)
                return null;
            File[] files = fp.listFiles();
            if (files == null || files.length <= 0)
                return null;

            for (int i = 0; i < files.length; i ++) {
                if (!files[i].isDirectory()) {
                    list.add(files[i].getAbsolutePath());
                }
            }
            return list;
        }
    }
    /**
     * Returns the number at the end of the name before the extension: clip_007.mp4 gives 7,
     * clip.mp4 gives -1. A dot that sits before the last slash is ignored, so a/b.c/d has no
     * extension and gives -1.
     */
    public static int getSubfixNumber(String fileName) {
        int dot_pos = fileName.lastIndexOf('.');
        int prev_pos = fileName.lastIndexOf('/');
        int end = dot_pos < 0 || dot_pos < prev_pos ? fileName.length() : dot_pos;
        int begin = end;
        for (int i = end - 1; i >= 0; i--) {
            if (fileName.charAt(i) >= '0' && fileName.charAt(i) <= '9') {
                begin = i;
            }
            else break;
        }
        if (begin < end) {
            return Integer.valueOf(fileName.substring(begin, end));
        }
        else {
            return -1;
        }
    }

    /**
     * Accumulates base-10 digits from begin up to end exclusive; callers pass only ranges already
     * scanned as digits. For x42 with begin 1 and end 3 this gives 42.
     */
    public static int parseIntString(String str, int begin, int end) {
        int val = 0;
        for (int i = begin; i < end; i ++) {
            int a = str.charAt(i) - '0';
            if (a <= 9) {
                val = a + val * 10;
            }
        }
        return val;
    }

    /**
     * Compares count characters from each start by char value, returning -1, 0 or 1 at the first
     * difference. There are no bounds checks, so both strings must have count characters after
     * their starts.
     */
    public static int compareStringComponent(String a_str, int a_begin, String b_str, int b_begin, int count) {
        int i = 0;
        while (i < count) {
            if (a_str.charAt(a_begin + i) > b_str.charAt(b_begin + i))
                return 1;
            else if (a_str.charAt(a_begin + i) < b_str.charAt(b_begin + i))
                return -1;
            i ++;
        }
        return 0;
    }

    /**
     * Orders names by the text before their trailing number, then by that number, ignoring
     * everything from the last dot. img2.png and img10.png share prefix img and compare 2 against
     * 10, so img2 comes first, unlike plain string order. Names differing only in extension
     * compare equal.
     */
    public static int compareString(String a, String b) {
        int dot_pos_a = a.lastIndexOf('.');
        int dot_pos_b = b.lastIndexOf('.');

        int end_a = dot_pos_a < 0 ? a.length() : dot_pos_a;
        int end_b = dot_pos_b < 0 ? b.length() : dot_pos_b;

        // begin_a ends up at the first digit of the trailing run, or equal to end_a when there is
        // no run; for img12.png it is 3 with end_a 5.
        int begin_a = end_a;
        for (int i = end_a - 1; i >= 0; i--) {
            if (a.charAt(i) >= '0' && a.charAt(i) <= '9') {
                begin_a = i;
            }
            else break;
        }

        int suffix_val_a = -1;
        if (begin_a < end_a) {
            suffix_val_a = parseIntString(a, begin_a, end_a);
        }

        int begin_b = end_b;
        for (int i = end_b - 1; i >= 0; i--) {
            if (b.charAt(i) >= '0' && b.charAt(i) <= '9') {
                begin_b = i;
            }
            else break;
        }

        int suffix_val_b = -1;
        if (begin_b < end_b) {
            suffix_val_b = parseIntString(b, begin_b, end_b);
        }
        // Prefixes of different length: a name with an empty prefix, such as 5.png, goes first.
        // Otherwise the shorter prefix is compared over its own length and a tie counts as
        // smaller: a1 against ab1 compares a with a, ties, and gives -1.
        if (begin_a < begin_b) {
            return begin_a == 0 ? -1 : (compareStringComponent(a, 0, b, 0, begin_a) > 0 ? 1 : -1);
        }
        else if (begin_a > begin_b) {
            return begin_b == 0 ? 1 : (compareStringComponent(a, 0, b, 0, begin_b) < 0 ? -1 : 1);
        }

        // Equal-length prefixes are compared character by character and only a tie falls through
        // to the numbers; two names without digits compare by prefix alone.
        int val = begin_a > 0 ? compareStringComponent(a, 0, b, 0, begin_a) : 0;
        if (val == 0) {
            return suffix_val_a == suffix_val_b ? 0 : (suffix_val_a < suffix_val_b ? -1 : 1);
        }
        else return val;
    }

    /**
     * Returns entry names sorted with folders first, then by compareString. Sorting the
     * Arrays.asList view sorts the backing array in place, so iterating it afterwards yields the
     * sorted order.
     */
    public static ArrayList<String> orderFileNamesWithFolder(String folder) {
        if (TextUtils.isEmpty(folder)) return null;

        ArrayList<String> list = new ArrayList<>();
        if (folder.charAt(0) == '/') {
            File fp = new File(folder);
            if (fp.exists() == false || fp.isDirectory() == false)
                return null;
            File[] files = fp.listFiles();
            if (files == null || files.length == 0)
                return null;
            Collections.sort(Arrays.asList(files), new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    if (o1.isDirectory() && o2.isFile())
                        return -1;
                    if (o1.isFile() && o2.isDirectory())
                        return 1;
                    String aName = o1.getName();
                    String bName = o2.getName();
                    return compareString(aName, bName);
                }
            });
            Iterator<File> it = Arrays.asList(files).iterator();
            while (it.hasNext()){
                list.add(it.next().getName());
            }
            return list;
        }
        else {
            // Asset folders are sorted the same way, but every comparison lists both children to
            // tell folders from files, so large asset folders sort slowly.
            String[] files = listAssetsFolder(folder);
            if (files == null || files.length == 0) return null;

            Collections.sort(Arrays.asList(files), new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    String aFull = folder + "/" + (String)o1;
                    String bFull = folder + "/" + (String)o2;

                    boolean aIsDir = isAssetsFolder(aFull);
                    boolean bIsDir = isAssetsFolder(bFull);
                    if (aIsDir && !bIsDir)
                        return -1;
                    if (!aIsDir && bIsDir)
                        return 1;

                    String aName = (String)o1;
                    String bName = (String)o2;
                    return compareString(aName, bName);
                }
            });
            Iterator<String> it = Arrays.asList(files).iterator();
            while (it.hasNext()){
                list.add(it.next());
            }
            return list;
        }
    }

    /**
     * Same order as orderFileNamesWithFolder, but each entry is an absolute path for real folders
     * or folder plus slash plus name for assets.
     */
    public static ArrayList<String> orderFullNamesWithFolder(String folder) {
        if (TextUtils.isEmpty(folder)) return null;

        ArrayList<String> list = new ArrayList<>();
        if (folder.charAt(0) == '/') {
            File fp = new File(folder);
            if (fp.exists() == false || fp.isDirectory() == false)
                return null;
            File[] files = fp.listFiles();
            if (files == null || files.length == 0)
                return null;
            Collections.sort(Arrays.asList(files), new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    if (o1.isDirectory() && o2.isFile())
                        return -1;
                    if (o1.isFile() && o2.isDirectory())
                        return 1;
                    String aName = o1.getName();
                    String bName = o2.getName();
                    return ResourcesUtils.compareString(aName, bName);
                }
            });
            Iterator<File> it = Arrays.asList(files).iterator();
            while (it.hasNext()){
                list.add(it.next().getAbsolutePath());
            }
            return list;
        }
        else {
            String[] files = listAssetsFolder(folder);
            if (files == null || files.length == 0) return null;

            Collections.sort(Arrays.asList(files), new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    String aFull = folder + "/" + (String)o1;
                    String bFull = folder + "/" + (String)o2;

                    boolean aIsDir = isAssetsFolder(aFull);
                    boolean bIsDir = isAssetsFolder(bFull);
                    if (aIsDir && !bIsDir)
                        return -1;
                    if (!aIsDir && bIsDir)
                        return 1;

                    String aName = (String)o1;
                    String bName = (String)o2;
                    return ResourcesUtils.compareString(aName, bName);
                }
            });
            Iterator<String> it = Arrays.asList(files).iterator();
            while (it.hasNext()){
                list.add(folder + "/" + it.next());
            }
            return list;
        }
    }

    /**
     * Appends absolute paths of regular entries to the caller's list without clearing it first.
     * Only real folders are handled.
     */
    public static boolean getFilesFromFolderIntoArray(String folder, List<String> list) {
        if (TextUtils.isEmpty(folder) || list == null)
            return false;

        File fp = new File(folder);
        if (fp.exists() == false || fp.isDirectory() == false)
            return false;
        File[] files = fp.listFiles();
        for (int i = 0; i < files.length; i ++) {
            if (!files[i].isDirectory()) {
                list.add(files[i].getAbsolutePath());
            }
        }
        return true;
    }
    /**
     * Sorts by the number in each name with its last four characters removed, as in 12.jpg giving
     * 12, so 2.jpg comes before 12.jpg. A file name not of that form makes Integer.parseInt throw
     * NumberFormatException out of the sort. Folders are sorted first and then left out of the
     * list.
     */
    public static boolean getOrderJpegFilesFromFolderIntoArray(String folder, List<String> list) {
        if (list == null)
            return false;

        File fp = new File(folder);
        if (fp.exists() == false || fp.isDirectory() == false)
            return false;
        File[] files = fp.listFiles();
        Arrays.sort(files,new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (o1.isDirectory() && o2.isFile())
                    return -1;
                if (o1.isFile() && o2.isDirectory())
                    return 1;
                String aName = o1.getName();
                String bName = o2.getName();
                int a = Integer.parseInt(aName.substring(0, aName.length() - 4));
                int b = Integer.parseInt(bName.substring(0, bName.length() - 4));
                return a>b?1:-1;
            }
        });
        for (File file : files) {
            if (file.isFile()) {
                list.add(file.getAbsolutePath());
            }
        }
        return true;
    }

    /**
     * The source is deleted only after copyFolder reports success, so a failed copy leaves the
     * source untouched.
     */
    public static boolean moveFolder(String srcPath, String toPath) {
        if (copyFolder(srcPath, toPath)) {
            return deletePath(srcPath);
        }
        return false;
    }
    /**
     * The destination must be absolute; a relative one gives false. A missing real source gives
     * false, but an asset source that cannot be opened throws. The new file replaces any existing
     * one, and writeFile creates its parent folders.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath))
            return false;

        if (newPath.charAt(0) != '/') {
            return false;
        }

        if (oldPath.charAt(0) == '/') {
            File oFile = new File(oldPath);
            if (oFile.exists() == false) {
                Log.e("--Method--", "copyFile:  oldFile not exist.");
                return false;
            }
            else if (oFile.isFile() == false){
                Log.e("--Method--", "copyFile:  oldFile not file.");
                return false;
            }
            else if (oFile.canRead() == false) {
                Log.e("--Method--", "copyFile:  oldFile cannot read.");
                return false;
            }

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(oldPath);//读入原文件
            } catch (FileNotFoundException e) {
                return false;
            }

            File newFile = new File(newPath);
            return writeFile(newFile, fis, false);
        } else {
            InputStream is = null;
            if (mContext == null) return false;
            try {
                is = mContext.getAssets().open(oldPath);
            } catch (IOException e) {
                throw new RuntimeException("FileNotFoundException occurred. ", e);
            }
            File newFile = new File(newPath);
            return writeFile(newFile, is, false);
        }
    }
    /**
     * In the fallback the return value is the source delete result, so true means the source is
     * gone from its old path.
     */
    public static boolean moveFile(File oldFile, File newFile) {
        if (!oldFile.renameTo(newFile)) {//if rename old file to new file failed, do copy old file to new then delete old file.
            if (copyFile(oldFile.getAbsolutePath(), newFile.getAbsolutePath())) {
                return oldFile.delete();
            }
            return false;
        }
        return true;
    }

    /**
     * An existing target is deleted first so the rename can take its place; a non-empty target
     * folder cannot be deleted this way and remains.
     */
    public static boolean renameFile(String srcPath, String toPath) {
        boolean is_succeed = false;
        File src = new File(srcPath);
        if (src.exists() == false)
            return false;

        File to = new File(toPath);
        if (to.exists()) {
            to.delete();
        }
        is_succeed = moveFile(src, to);
        return is_succeed;
    }

    public static boolean moveFile(String oldPath, String newPath) {

        // Unlike most helpers here, empty or null paths throw rather than return false.
        if (oldPath == null || oldPath.length() == 0 || newPath == null || newPath.length() == 0) {
            throw new RuntimeException("Both sourceFilePath and destFilePath cannot be null.");
        }

        File oldFile = new File(oldPath);
        File newFile = new File(newPath);

        return moveFile(oldFile, newFile);
    }

    public static void saveTextFile(String path, String text) {
        // Defaults replace any existing file rather than appending.
        saveTextFile(path, text, true, false);
    }

    /**
     * With create true an existing file is deleted and recreated. With create false and append
     * false the file is still emptied, because FileOutputStream truncates outside append mode.
     * Errors are swallowed, so callers get no failure signal.
     */
    public static void saveTextFile(String path, String text, boolean create, boolean append) {
        File file = new File(path);
        FileOutputStream fos = null;
        try {
            if (file.exists()) {
                if (create) {
                    file.delete();
                    file.createNewFile();
                }
            }
            else
                file.createNewFile();
            fos = new FileOutputStream(file, append);
            byte[] bytes = text.getBytes();
            fos.write(bytes);
            fos.close();
        } catch (Exception e) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
            }
        }
    }

    /**
     * Pass null to go back to Logcat output.
     */
    public static void setDebugCallback(LibDebugCallback callback) {
        mDebugCallback = callback;
    }

    public static void println(String message) {
        // println and pprintln print only while printLevel is 0. After setPrintLevel(2), println
        // is silent while printlevel(2, msg) still prints.
        if (printLevel != 0)	return;

        if (LibDebugPrintEnable) {
            if (mDebugCallback != null) {
                mDebugCallback.printMsg(message);
            }
            else {
                // Without a callback, the message goes to Logcat under the tag ---.
                pprintln("---", message);
            }
        }
    }
    public static void pprintln(String TAG, String message) {
        if (printLevel != 0)	return;

        if (LibDebugPrintEnable) {
            if (mDebugCallback != null) {
                // The callback receives the tag and message joined by a colon and a space, since
                // it takes one string.
                mDebugCallback.printMsg(TAG + ": " + message);
            }
            else {
                Log.d(TAG, message);
            }
        }
    }

    /**
     * Real paths open a FileInputStream. Asset paths go through a file descriptor, which
     * AssetManager.openFd only provides for assets stored uncompressed. Failures print a message
     * and return null. The first character is read without an empty check.
     */
    public static FileInputStream getFileInputStreamFromFile(String path) {
        FileInputStream inputStream = null;
        if (path.charAt(0) == '/') {
            try {
                File file = new File(path);
                inputStream = new FileInputStream(file);
            } catch (Exception e) {
                println("GetBufferedInputStreamFromFile异常");
            }
        }
        else {
            try {
                AssetFileDescriptor afd = getAssetsFileDescriptor(path);
                inputStream = afd.createInputStream();
            } catch (Exception e) {
                println("GetBufferedInputStreamFromFile异常");
            }
        }
        return inputStream;
    }
    /**
     * Any existing file is deleted and an empty one created before the stream opens; failures
     * print a message and give null.
     */
    public static FileOutputStream getFileOutputStreamFromFile(String path) {
        FileOutputStream outputStream = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            outputStream = new FileOutputStream(file);
        } catch (Exception e) {
            println("GetFileOutputStreamFromFile异常");
        }
        return outputStream;
    }
    /**
     * Same replace-then-open sequence as getFileOutputStreamFromFile, wrapped in a buffer, so
     * callers must flush or close it before the data reaches the file.
     */
    public static BufferedOutputStream getBufferedOutputStreamFromFile(String path) {
        BufferedOutputStream outputStream = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
        } catch (Exception e) {
            println("GetBufferedOutputStreamFromFile异常");
        }
        return  outputStream;
    }

    public static AssetFileDescriptor getAssetsFileDescriptor(String file) {
        if (mContext == null || TextUtils.isEmpty(file)) return null;
        // A trailing slash names a folder, which has no file descriptor, so it is rejected with an
        // exception.
        if (file.charAt(file.length()-1) == '/') {
            throw new RuntimeException("getAssetsDescriptor invalide path: "+file);
        }

        try {
            // Exceptions, including those for compressed assets, are printed and turned into null.
            return mContext.getAssets().openFd(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setInnerDroidSansFallbackFontName(String ttf) {
        // Accepted only when the path exists as a real path or an asset file;
        // getSystemDefaultFontName uses this name when no fallback or CJK font is found.
        if (isFileExist(ttf))
            _appInnerDroidSansFallbackFontName = ttf;
    }

    public static int getDPI(){
        if (mContext!=null) {
            DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            return displayMetrics.densityDpi;
        } else {
            // 160 is the platform's baseline density, used when no context is available.
            return 160;
        }
    }

    public static boolean addAssetImageFolder(String folder) {
        // A full list of 20 or a null name gives false. A duplicate returns true without being
        // added again, so search order keeps the first registration. New folders are also
        // registered with the native side.
        if (imageFolderCount >= 20 || folder == null) return false;

        for (int i = 0; i < imageFolderCount; i ++) {
            if (imageFolders[i].equals(folder)) {
                return true;
            }
        }
        imageFolders[imageFolderCount ++] = folder;

        ZYNativeLib.ZYNativeAddAssetsSubFolder(folder);
        return true;
    }
    public static boolean addResFolder(String folder) {
        // Same rules as addAssetImageFolder with room for 30 names; these folders are only used
        // here for resource id lookups.
        if (resFolderCount >= 30 || folder == null) return false;

        for (int i = 0; i < resFolderCount; i ++) {
            if (resFolders[i].equals(folder)) {
                return true;
            }
        }
        resFolders[resFolderCount ++] = folder;
        return true;
    }
    public static Bitmap getResBitmap(String name) throws IOException {
        if (name == null) return null;
        // Not being initialised is reported as an IOException, while a missing resource gives null
        // and a log line.
        if (mContext == null) throw new IOException("getResBitmap failed! ResourcesUtils not initlized!");
        int resId = getImageResId(mContext, name);
        if (resId == 0){
            pprintln("ResourceUtils", "getResBitmap failed: " + name + " not found!");
            return null;
        }
        return BitmapFactory.decodeResource(mContext.getResources(), resId);
    }
    /**
     * An id of 0 gives null; a missing context throws NullPointerException.
     */
    public static Bitmap getResBitmapById(int resId) {
        if (resId == 0) return null;
        if (mContext == null) throw new NullPointerException("getResBitmap failed! ResourcesUtils not initlized!");
        return BitmapFactory.decodeResource(mContext.getResources(), resId);
    }
    /**
     * Decodes from the asset root first, then from each registered image folder in assets, then
     * from the same folder-relative names as real files. The first decoded bitmap wins.
     */
    public static Bitmap getAssetBitmap(String filepath) throws IOException {
        if (filepath == null) return null;
        if (mContext == null) throw new IOException("getAssetBitmap failed! ResourcesUtils not initlized!");

        Bitmap bmp = null;
        InputStream is = null;
        try {
            is = mContext.getAssets().open(filepath);
            if (null != is) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Any path containing texture decodes as a single alpha channel without
                // premultiplication; everything else decodes as ARGB_8888.
                if (filepath.contains("texture")) {
                    opt.inPremultiplied = false;
                    opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
                }
                bmp = BitmapFactory.decodeStream(is, null, opt);
                is.close();
                is = null;
            }
        } catch (IOException e) {
            if (is != null) {
                is.close();
                is = null;
            }
        } finally {
            if (is != null) {
                is.close();
                is = null;
            }
        }

        if (bmp == null) {
            String file = null;
            // Image-folder decodes use default options, so the texture rule above applies only at
            // the asset root.
            for (int i = 0; i < imageFolderCount && bmp == null; i ++) {
                file = imageFolders[i] + "/" + filepath;
                is = null;
                try {
                    is = mContext.getAssets().open(file);
                    if (null != is) {
                        bmp = BitmapFactory.decodeStream(is);
                    }
                } catch (IOException e) {
                } finally {
                    if (is != null) {
                        is.close();
                        is = null;
                    }
                }
            }
        }
        if (bmp == null) {
            String file = null;
            for (int i = 0; i < imageFolderCount && bmp == null; i ++) {
                file = imageFolders[i] + "/" + filepath;
                // These names are relative, so File resolves them against the process working
                // directory.
                File imgFile = new File(file);
                try {
                    if (imgFile.exists()) {
                        bmp = BitmapFactory.decodeFile(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }

    public static Bitmap getBitmap(String filePath) {
        if (TextUtils.isEmpty(filePath)) return null;
        Bitmap bitmap = null;

        // Absolute paths are decoded from disk only and return immediately without trying assets
        // or resources.
        if (filePath.charAt(0) == '/') {        //判断是否为绝对路径
            try {
                File imgFile = new File(filePath);
                if(imgFile.exists()){
                    bitmap = BitmapFactory.decodeFile(filePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        } else {		//相对路径判断 assets中的相对路径
            try {
                bitmap = getAssetBitmap(filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Relative names that are not assets are then looked up as resource names, including
        // numeric strings treated as ids by getImageResId.
        if (bitmap == null) {
            try {
                bitmap = getResBitmap(filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (bitmap == null) {
            pprintln("ResourcesUtils", "---------- get image: " + filePath + " failed!");
        }

        return bitmap;
    }

    /**
     * Decodes a real file path; a missing file or decode failure gives null.
     */
    public static Bitmap getDiskBitmap(String filePath) {
        Bitmap bitmap = null;
        try {
            File imgFile = new File(filePath);
            if (imgFile.exists()) {
                bitmap = BitmapFactory.decodeFile(filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Tries resources before assets, the reverse of getBitmap's order for relative names.
     */
    public static Bitmap getAppBitmap(String filePath) {
        if (mContext == null) throw new IllegalStateException("isImageExist failed! ResourcesUtils not initlized!");

        Bitmap bitmap = null;
        try {
            bitmap = getResBitmap(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bitmap == null) {
            try {
                bitmap = getAssetBitmap(filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * @param str 校验字符串
     * @return 判断字符串是否为数字 ,如果为数字返回true,否则返回false
     */
    public static boolean isNumeric(String str) {
        // Accepts only the digits 0 to 9 across the whole string: 123 matches, while -1 and 1.5 do
        // not.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Tries drawable first, then the registered resource types from the most recently added back
     * to the first. A name made of digits that matches nothing is parsed as the id itself, so 42
     * gives 42. Each call also runs InitResourcesUtils with the given context.
     */
    public static int getImageResId(Context context, String name) {
        InitResourcesUtils(context);
        int resId = getDrawableResId(name);
        if (resId == 0) {
            for (int i = resFolderCount - 1; i >= 0; i--) {
                resId = getIdentifierByType(context, name, resFolders[i]);
                if (resId != 0) {
                    break;
                }
            }
        }
        if (resId == 0 && isNumeric(name)) {
            return Integer.parseInt(name);
        }
        return resId;
    }

    public static int getResId(Context context, String name) {
        InitResourcesUtils(context);
        int resId = 0;
        // Unlike getImageResId, the types are tried from the first slot upward, over the full
        // array capacity.
        for (String folder : resFolders) {
            resId = getIdentifierByType(context, name, folder);
            if (resId != 0)
                break;
        }
        if (resId == 0 && isNumeric(name)) {
            return Integer.parseInt(name);
        }
        return resId;
    }

    private static int getIdentifierByType(Context context, String name, String type) {
        // Names are resolved in the given context's own package; Android returns 0 when nothing
        // matches.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Same search as getResId(Context, String) but through the stored context, and without
     * re-running initialisation.
     */
    public static int getResId(String name) {
        if (mContext == null) {
            Log.e("--ResoureUtils--", "ERROR: getResId (null context)");
            return 0;
        }
        int resId = 0;
        for (String folder : resFolders) {
            resId = getIdentifierByType(mContext, name, folder);
            if (resId != 0)
                break;
        }
        if (resId == 0 && isNumeric(name)) {
            return Integer.parseInt(name);
        }
        return resId;
    }

    /**
     * Looks only at drawable; 0 means no such drawable or no context.
     */
    public static int getDrawableResId(String name) {
        if (mContext == null) {
            Log.e("--ResoureUtils--", "ERROR: getDrawableResId (null context)");
            return 0;
        }
        return getIdentifierByType(mContext, name, "drawable");
    }

    /**
     * These wrappers each look up one resource type in the context's package and return 0 when the
     * name is missing.
     */
    public static int getId(Context context, String name) {
        return getIdentifierByType(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifierByType(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifierByType(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifierByType(context, name, "drawable");
    }

    public static int getMipmapId(Context context, String name) {
        return getIdentifierByType(context, name, "mipmap");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifierByType(context, name, "color");
    }

    public static int getDimenId(Context context, String name) {
        return getIdentifierByType(context, name, "dimen");
    }

    public static int getAttrId(Context context, String name) {
        return getIdentifierByType(context, name, "attr");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifierByType(context, name, "style");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifierByType(context, name, "anim");
    }

    public static int getArrayId(Context context, String name) {
        return getIdentifierByType(context, name, "array");
    }

    public static int getIntegerId(Context context, String name) {
        return getIdentifierByType(context, name, "integer");
    }

    public static int getBoolId(Context context, String name) {
        return getIdentifierByType(context, name, "bool");
    }

    public static Drawable getDrawable(String name) {
        if (mContext == null) {
            Log.e("--ResoureUtils--", "ERROR: getDrawable (null context)");
            return null;
        }
        // A missing name yields id 0, which Context.getDrawable rejects with
        // Resources.NotFoundException.
        int resId = getIdentifierByType(mContext, name, "drawable");
        return mContext.getDrawable(resId);
    }

    public static Drawable getDrawableWithResId (int resId) {
        if (mContext == null) {
            Log.e("--ResoureUtils--", "ERROR: getDrawable (null context)");
            return null;
        }
        return mContext.getDrawable(resId);
    }
    public static int getFontId(Context context, String name) {
        return getIdentifierByType(context, name, "font");
    }

    /**
     * The stored context is used when none is given, and null is returned when neither exists.
     * Content URIs are resolved through document ids or the media database; file URIs and any
     * other scheme return the URI path.
     */
    public static String getFilePathByUri(Context context, Uri fileUri) {
        if (context == null && mContext == null)
            return null;

        if (context == null)
            context = mContext;
        if (fileUri == null)
            return null;

        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(fileUri.getScheme())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //Android 4.4 版本后更新了好多的接口
                return getRealPathFromUriAboveApi19(context, fileUri);
            } else {
                return getRealPathFromUriBelowAPI19(context, fileUri);
            }
        } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(fileUri.getScheme())) {
            return fileUri.getPath();
        }
        return fileUri.getPath();
    }

    /**
     * Android 4.4更改了接口
     *
     * @param context 上下文
     * @param uri     媒体文件的uri
     * @return 媒体文件的路径
     */
    private static String getRealPathFromUriAboveApi19(Context context, Uri uri) {
        String filePath = null;
        // Media document ids look like "image:42" and are queried by _ID in the matching
        // collection. Download ids are parsed as a long row id; other ids are queried through the
        // document URI. External storage ids look like
        // "primary:DCIM/a.jpg", which gives the external root plus "/DCIM/a.jpg"; volumes other
        // than primary give null.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            //If document uri is DocumentsContract, first get the file path by document id.
            String docId = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) {
                String idArr[] = docId.split(":");
                String type = idArr[0];
                String id = idArr[1];
                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = {id};
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                filePath = getDataColumn(context, contentUri, selection, selectionArgs);
            } else if (isDownloadsDocument(uri)) {
                // A numeric document id is looked up as a download row; any other id is queried
                // through the document URI itself.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    filePath = getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    filePath = getDataColumn(context, uri, null, null);
                }
            } else if (isExternalStorageDocument(uri)) {
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
        } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            filePath = getDataColumn(context, uri, null, null);
        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // File URIs already carry the real path.
            filePath = uri.getPath();
        }

        return filePath;
    }

    /**
     * Android 4.4版本以前获取媒体文件路径
     *
     * @param context 上下文
     * @param uri     uri
     * @return 文件路径
     */
    private static String getRealPathFromUriBelowAPI19(Context context, Uri uri) {
        // Before document URIs existed, a content URI could be queried directly for its data
        // column.
        return getDataColumn(context, uri, null, null);
    }

    public static String getMediaAbsolutePathWithUri(Uri uri) {
        // The URI path is the fallback whenever the query fails or gives no row.
        String WVPath = uri.getPath();
        String[] proj = { MediaStore.Video.Media.DATA };
        Cursor actualVideocursor = mContext.getContentResolver().query(uri, proj, null, null, null);
        if (actualVideocursor != null) {
            try {
                // Only the first row is read; an empty cursor throws inside the try and the URI
                // path is returned.
                actualVideocursor.moveToFirst();
                int actualVideoColumnIndex = actualVideocursor.getColumnIndex(proj[0]);
                return actualVideocursor.getString(actualVideoColumnIndex);
            } catch (Exception e) {
                return WVPath;
            } finally {
                actualVideocursor.close();
            }
        }
        return WVPath;
    }

    /**
     * 查询媒体数据库中的文件路径，查询不到时返回 uri 的路径
     *
     * @param context       上下文
     * @param uri           文件Uri
     * @param selection     查询媒体数据库Data条件
     * @param selectionArgs 查询媒体数据库Data条件冒号值
     * @return 媒体文件路径
     */
    private static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {
        Cursor cursor = null;
        // The default is the URI path, so an empty result or a swallowed exception still returns
        // something. For a media document with id 42, selection is _id=? with argument 42.
        String filePath = uri.getPath();
        final String column = MediaStore.Files.FileColumns.DATA;
        final String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                filePath = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * @param uri the Uri to check
     * @return Whether the Uri authority is MediaProvider
     */
    private static boolean isMediaDocument(Uri uri) {
        // Document authorities of the system media, external storage and downloads providers
        // decide how getRealPathFromUriAboveApi19 reads a document id.
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri the Uri to check
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri the Uri to check
     * @return Whether the Uri authority is DownloadsProvider.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static String[] getSystemFontNames() {
        // Lists the fonts folder under the system root and returns full paths; a missing or empty
        // folder gives null.
        String path = Environment.getRootDirectory() + "/fonts";
        File fontDir = new File(path);
        if (fontDir.exists() == false)
            return null;
        String[] fonts = fontDir.list();
        if (fonts != null && fonts.length > 0) {
            String[] new_fonts = new String[fonts.length];
            for (int i = 0; i < fonts.length; i ++) {
                new_fonts[i] = path + "/" + fonts[i];
            }
            return new_fonts;
        }
        return null;
    }

    private static String getSystemDefaultFontName() {
        // Picked once and cached. The largest DroidSansFallback file wins. If none qualifies, the
        // largest CJK file is used, then the name set through setInnerDroidSansFallbackFontName,
        // then the last plain DroidSans file seen.
        if (_defaultLocaleLanguageFontName == null) {
            String[] fonts = getSystemFontNames();
            if (fonts != null) {
                long sz = 0;
                String CJKttf = null;
                String DroidSansttf = null;
                for (int i = 0; i < fonts.length; i ++) {
                    if (fonts[i].contains("DroidSansFallback")) {
                        File f = new File(fonts[i]);
                        long temp = f.length();
                        // sz is shared with the CJK branch, so a fallback font only counts if it
                        // is larger than every candidate seen before it. With a 20 MB CJK file
                        // listed before a 3 MB fallback file, the fallback is skipped and the CJK
                        // file is chosen.
                        if (temp > sz) {
                            sz = temp;
                            _defaultLocaleLanguageFontName = f.getAbsolutePath();
                        }
                    } else if (fonts[i].contains("CJK")) {
                        File f = new File(fonts[i]);
                        long temp = f.length();
                        if (temp > sz) {
                            sz = temp;
                            CJKttf = f.getAbsolutePath();
                        }
                    } else {
                        if (fonts[i].contains("DroidSans")) {
                            File f = new File(fonts[i]);
                            DroidSansttf = f.getAbsolutePath();
                        }
                    }
                }
                if (_defaultLocaleLanguageFontName == null) {
                    if (CJKttf != null) {
                        _defaultLocaleLanguageFontName = CJKttf;
                    } else {
                        if (_appInnerDroidSansFallbackFontName != null) {
                            _defaultLocaleLanguageFontName = _appInnerDroidSansFallbackFontName;
                        } else {
                            _defaultLocaleLanguageFontName = DroidSansttf;
                        }
                    }
                }
            }
        }
        return _defaultLocaleLanguageFontName;
    }

    /**
     * The first caches the result of getSystemDefaultFontName; the second is set only through
     * setInnerDroidSansFallbackFontName to a path that exists.
     */
    public static String _defaultLocaleLanguageFontName = null;
    public static String _appInnerDroidSansFallbackFontName = null;

    /**
     * Reads an element's text and, if the parser is not then on the end tag, advances to the next
     * tag so the caller continues from a known position.
     */
    private static String safeNextText(XmlPullParser parser) throws XmlPullParserException, IOException {
        String result = parser.nextText();
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            parser.nextTag();
        }
        return result;
    }

    /**
     * For Chinese, Japanese and Korean languages this picks DroidSansFallback.ttf; for others it
     * picks DroidSans.ttf. Chinese is found with contains because getLanguage returns codes such
     * as zh_cn.
     */
    private static String findPreferLocalFont() {
        String selector = null;
        String[] fonts = getSystemFontNames();
        String language = getLanguage().toLowerCase();
        boolean isENLocal = language.equals(EN);
        boolean isZHLocal = language.contains(ZH);
        boolean isJALocal = false;
        boolean isKOLocal = false;

        if (!isZHLocal) {
            isJALocal = language.equals("ja");
            isKOLocal = language.equals("ko");
        }

        boolean isCJKLocal = isZHLocal || isJALocal || isKOLocal;

        String en_ttf = null;
        for (int i = 0; i < fonts.length; i ++) {
            if (fonts[i].contains("DroidSans.ttf")) {
                en_ttf = fonts[i];
                if (isENLocal)
                    selector = en_ttf;
            } else if (fonts[i].contains("DroidSans")) {
                String other_ttf = fonts[i];
            }

            // The loop stops at the first fallback file for CJK languages, even if DroidSans.ttf
            // appears later in the listing.
            if (isCJKLocal) {
                if (fonts[i].contains("DroidSansFallback.ttf")) {
                    selector = fonts[i];
                    break;
                }
            }
        }
        // Without a CJK hit, DroidSans.ttf is used for every language that has it.
        if (selector == null && en_ttf != null) {
            selector = en_ttf;
        }
        return selector;
    }

    public static Size getGifSize(String fileName) {
        // The native call fills info[0] and info[1], which become the width and height of the
        // Size.
        int[] info = new int[2];
        ZYNativeLib.sizeOfGif(fileName, info);
        return new Size(info[0], info[1]);
    }

    public static float getGifAttrs(String fileName, int[] info) {
        // The array is filled in place by native code as in getGifSize, and the native float
        // result is returned unchanged.
        return ZYNativeLib.sizeOfGif(fileName, info);
    }

    private static byte[] getPixels(Bitmap bitmap) {
        byte[] pixels = null;
        if (bitmap != null){
            // Four bytes per pixel matches ARGB_8888: a 100×50 bitmap needs 20000 bytes. The
            // native byte order is used for the wrapping buffer.
            int bytes = bitmap.getWidth()*bitmap.getHeight()*4;
            pixels = new byte[bytes];
            ByteBuffer buf = ByteBuffer.wrap(pixels);
            buf.order(ByteOrder.nativeOrder());
            bitmap.copyPixelsToBuffer(buf);
        }
        return pixels;
    }

    public static int[] getScreenSize() {
        return new int[]{screenWidth, screenHeight};
    }

    public static byte[] compressPNGBitmap(Bitmap bitmap) {
        if (bitmap == null)	return null;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG compression is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] byteArray = out.toByteArray();
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return byteArray;
    }

    public static byte[] compressJPEGBitmap(Bitmap bitmap, float quality) {
        if (bitmap == null)	return null;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // quality runs from 0 to 1 and is scaled to the 0 to 100 range JPEG expects: 0.85 becomes
        // 85.
        bitmap.compress(Bitmap.CompressFormat.JPEG, (int)(100.0f * quality), out);
        byte[] byteArray = out.toByteArray();
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return byteArray;
    }

    /**
     * Writes a JPEG named by the current millisecond count into a folder under external storage,
     * then asks the media scanner to index it. mkdir creates only the last folder level, and the
     * scan broadcast is sent even when compression failed.
     */
    public static boolean saveImageToGallery(String path, Context context, Bitmap bmp) {
        // 首先保存图片

        String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + path;
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            //通过io流的方式来压缩保存图片
            boolean isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();

            //保存图片后发送广播通知更新数据库
            Uri uri = Uri.fromFile(file);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if (isSuccess) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes JPEG at quality 90 to the exact path without creating folders or notifying the media
     * scanner.
     */
    public static boolean saveBitmapToPath(Bitmap bmp, String path) {
        File file = new File(path);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            //通过io流的方式来压缩保存图片
            boolean isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();

            if (isSuccess) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The PNG counterpart of saveBitmapToPath; the path's extension is not checked against the
     * format.
     */
    public static boolean savePngBitmapToPath(Bitmap bmp, String path) {
        File file = new File(path);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            //通过io流的方式来压缩保存图片
            boolean isSuccess = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            if (isSuccess) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Real paths only; null or a missing file gives null.
     */
    public static Bitmap getImageAtPath(String path) {
        if (path == null) return null;
        File imgFile = new File(path);  //文件名
        if (imgFile.exists()) {         //判断文件是否存在
            return BitmapFactory.decodeFile(path);
        }
        return null;
    }

    /**
     * Lines are joined with a newline after each, including the last, so a\r\nb becomes a\nb\n.
     * Real paths are read directly; relative paths are read from assets and, if opening fails at
     * the asset root, from each registered image folder in turn.
     */
    public static String readTextFile(String path) {
        if (TextUtils.isEmpty(path)) return null;

        try {
            InputStream is = null;
            if (path.charAt(0) == '/') {
                is = new FileInputStream(path);
            } else if (mContext != null) {
                is = mContext.getAssets().open(path);
            }
            // Without a context a relative path cannot be opened, so it returns null here.
            if (is == null) return null;

            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuffer buffer = new StringBuffer("");
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                    buffer.append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            return buffer.toString();
        } catch (UnsupportedEncodingException | FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 在已添加的 assets 图片子目录中继续查找
        if (path.charAt(0) != '/') {
            if (mContext == null) return null;
            for (int i = 0; i < imageFolderCount; i ++) {
                String file = imageFolders[i] + "/" + path;
                try {
                    InputStream is = mContext.getAssets().open(file);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    StringBuffer buffer = new StringBuffer("");
                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            buffer.append(line);
                            buffer.append("\n");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    } finally {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }
                    return buffer.toString();
                } catch (UnsupportedEncodingException | FileNotFoundException e) {
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Copies the raw pixels into a new ARGB_8888 bitmap, logs the size, and then passes the fixed
     * handle value with false to both native debug setters.
     */
    private static void debugImagePixels(byte[] pixels, int width, int height) {
        ByteBuffer buf = ByteBuffer.wrap(pixels);
        ((Buffer) buf).rewind();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buf);
        pprintln("ResourcesUtils", "debug pixels[" + width + "x" + height + "]...");
        ZYNativeLib.nodeProjectionSetInputDebug(1L, false);
        ZYNativeLib.nodeProjectionSetOutputDebug(1L, false);
    }

    /**
     * Logs the bitmap size and clears both native debug flags with the same fixed handle value.
     */
    private static void debugBitmap(Bitmap bitmap) {
        pprintln("ResourcesUtils", "debug bitmap[" + bitmap.getWidth() + "x" + bitmap.getHeight() + "]...");
        ZYNativeLib.nodeProjectionSetInputDebug(1L, false);
        ZYNativeLib.nodeProjectionSetOutputDebug(1L, false);
    }

    /**
     * Collects width, height and duration for a video, inserts a media store row with them and
     * copies the file bytes into the new entry. The variable bitrate holds the duration value
     * throughout.
     */
    public static boolean saveVideo(String path) {
        MediaExtractor video = new MediaExtractor();
        int width = 0;
        int height = 0;
        long bitrate = 0;
        boolean ok = false;
        try {
            // Real paths go straight to the extractor; assets go through a file descriptor, using
            // its offset and length when the declared length is known.
            if (path.charAt(0) == '/') {
                video.setDataSource(path);
            }
            else {
                AssetFileDescriptor afd = getAssetsFileDescriptor(path);
                if (afd != null) {
                    if (afd.getDeclaredLength() < 0) {
                        video.setDataSource(afd.getFileDescriptor());
                    }
                    else {
                        video.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                    }
                    afd.close();
                }
                else {
                    video.release();
                    video = null;
                }
            }
        } catch (Exception e) {

        }
        MediaFormat videoFormat = null;
        int video_index = -1;
        if (video != null) {
            if (video != null) {
                int trackCount = video.getTrackCount();
                for (int i = 0; i < trackCount; i ++) {
                    MediaFormat f  = video.getTrackFormat(i);
                    // The first track whose MIME type starts with video supplies the format.
                    if (f.getString(MediaFormat.KEY_MIME).startsWith("video")) {
                        video_index = i;
                        break;
                    }
                }
            }
            if (video_index >= 0) {
                videoFormat = video.getTrackFormat(video_index);
                video.selectTrack(video_index);
            }
        }

        if (videoFormat != null) {
            try {
                width = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
                height = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
                try {
                    bitrate = videoFormat.getLong(MediaFormat.KEY_DURATION);
                } catch (NullPointerException e) {
                    bitrate = 0;
                } catch (ClassCastException e) {
                    bitrate = 0;
                }
            } catch (NullPointerException e) {
                height = 0;
            } catch (ClassCastException e) {
                height = 0;
            }
        }
        if (video != null) {
            video.release();
        }
        // The retriever's values replace the extractor's only when width, height and duration all
        // parse, since they are assigned after all three parse calls succeed.
        MediaMetadataRetriever reader = new MediaMetadataRetriever();
        try {
            reader.setDataSource(path);
            int w = Integer.parseInt(reader.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int h = Integer.parseInt(reader.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            bitrate = Long.parseLong(reader.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            width = w;
            height = h;
        } catch (Exception e) {

        }
        try {
            reader.release();
        } catch (Exception e) {
        }

        long System_time = System.currentTimeMillis();


        File file = new File(path);
        String title = file.getName();
        String displayName = file.getName();

        ContentValues values = new ContentValues(9);
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Video.Media.DATE_TAKEN, System_time);
        // DATE_TAKEN is stored in milliseconds and DATE_MODIFIED in seconds, so 12345678 ms
        // becomes 12345.
        values.put(MediaStore.Video.Media.DATE_MODIFIED, System_time / 1000);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4v-es");
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.WIDTH, width);
        values.put(MediaStore.Video.Media.HEIGHT, height);
        values.put(MediaStore.Video.Media.RESOLUTION, Integer.toString(width) + "x" + Integer.toString(height));
        File dst = new File(path);
        values.put(MediaStore.Video.Media.SIZE, dst.length());
        values.put(MediaStore.Video.Media.DURATION, bitrate);

        ContentResolver cr = mContext.getContentResolver();
        // The row is inserted first, then writeFile streams the file into it and clears its
        // pending flag.
        Uri uri = cr.insert(Uri.parse(VIDEO_BASE_URI), values);
        ok = writeFile(path, values, cr, uri);
        return ok;
    }

    public static boolean savePngImage(Bitmap bmp){

        // Images are saved under a savefolder directory inside the app external root, named by
        // getNowDateTime.
        String storePath = appExternalRootDirectory() + File.separator + "savefolder";
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        String fileName = getNowDateTime() + ".png";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            //通过io流的方式来压缩保存图片
            boolean isSuccess = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            //保存图片后发送广播通知更新数据库
            Uri uri = Uri.fromFile(file);
            // After the scanner broadcast, a successful save also inserts a media store copy
            // through insertPngImage.
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if (isSuccess) {
                insertPngImage(file.getAbsolutePath(), mContext);
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean saveJpegImage( Bitmap bmp){

        // Same flow as savePngImage with JPEG at quality 90; this variant catches every exception
        // rather than only IOException.
        String storePath = appExternalRootDirectory() + File.separator + "savefolder";
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        String fileName = getNowDateTime() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            //通过io流的方式来压缩保存图片
            boolean isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();

            //保存图片后发送广播通知更新数据库
            Uri uri = Uri.fromFile(file);
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if (isSuccess) {
                insertJpgImage(file.getAbsolutePath(), mContext);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /* insert picture into MediaStore */
    private static void insertImage(String path, Context context) {

        // The stored context is used when none is passed. A path containing png anywhere is
        // treated as PNG.
        if (context == null) {
            context = mContext;
        }

        if (path.contains("png")) {
            insertPngImage(path, context);
        } else {
            insertJpgImage(path, context);
        }
    }

    /**
     * Inserts a row in the primary external images collection, streams the file into it, then
     * updates the row again with the same values.
     */
    private static void insertPngImage(String path, Context context)
    {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, getFileName(path));
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        writeFile(path, values, resolver, uri);
        resolver.update(uri, values, null, null);
    }

    /**
     * JPEG counterpart of insertPngImage with the same insert, copy and update steps.
     */
    private static void insertJpgImage(String path, Context context ) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, getFileName(path));
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        writeFile(path, values, resolver, uri);
        resolver.update(uri, values, null, null);
    }

    /**
     * Streams the file into the content URI through Okio, then clears the pending flag and updates
     * the row. On API 26 and later the row is queried and its count logged. Any exception,
     * including a null URI from a failed insert, gives false.
     */
    private static boolean writeFile(String filePath, ContentValues contentValues, ContentResolver resolver, Uri uri){
        try (OutputStream outputStream = resolver.openOutputStream(uri, "rw");
             BufferedSource source = Okio.buffer(Okio.source(new File(filePath)))) {
            Sink sink = Okio.sink(outputStream);
            source.readAll(sink);
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, contentValues, null, null);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                Cursor cursor = mContext.getContentResolver().query(uri, null, null, null);
                if (cursor != null) {
                    Log.e("writeFile", "writeFile result :"+cursor.getCount() );
                    cursor.close();
                }
            }

            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Exact match only, with the two spellings listed; other cases or parameters such as charsets
     * give false.
     */
    public static boolean isGif(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) return false;
        switch (mimeType) {
            case "image/gif":
            case "image/GIF":
                return true;
            default:
                return false;
        }

    }

    /**
     * Exact match against the listed video MIME types; anything else, including other case, gives
     * false.
     */
    public static boolean isVideo(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) return false;
        switch (mimeType) {
            case "video/mp4":
            case "video/3gp":
            case "video/avi":
            case "video/3gpp":
            case "video/x-msvideo":
                return true;
            default:
                return false;
        }

    }

    /**
     * Null without a context or when the package lookup fails.
     */
    public static String getVersionName() {
        if(mContext == null) return null;

        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo;
        String versionName = null;
        try {
            packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Reads the integer versionCode field of PackageInfo; 0 when the package lookup fails.
     */
    public static int getVersionCode() {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static String getAppName() {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo;
        int id;
        String appname;
        try {
            packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            // The label resource id is resolved through the stored context's resources.
            id = packageInfo.applicationInfo.labelRes;
            appname = mContext.getResources().getString(id);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        return appname;
    }

    /**
     * Drops the context and registered image folders so the next InitResourcesUtils starts over.
     * Cached directory paths, locales and screen size are kept.
     */
    public static void close() {
        mContext = null;
        isInitlized = false;
        imageFolderCount = 0;
    }

    public static int getColor(int id) {
        if (mContext != null) {
            // API 23 added a theme-aware getColor; older releases use the theme-less version.
            // Without a context the result is 0.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                return mContext.getResources().getColor(id, mContext.getTheme());
            } else {
                return mContext.getResources().getColor(id);
            }
        }
        return 0;
    }

    /**
     * Null without a context; the resource id is resolved through the stored context.
     */
    public static Drawable getDrawable(int resId) {

        if (mContext != null) {
            return mContext.getResources().getDrawable(resId);
        }
        return null;
    }

    /**
     * Null without a context rather than throwing.
     */
    public static String getString(int resId) {
        if (mContext != null) {
            return mContext.getResources().getString(resId);
        }
        return null;
    }

    /**
     * Returns the dimension in pixels for the current display, or 0 without a context.
     */
    public static float getDimension(int resId) {
        if (mContext != null) {
            return (float) mContext.getResources().getDimension(resId);
        }
        return 0.0f;
    }


    public static String getNowDateTime() {
        Date date = new Date();//获取系统当前日期
        // hh is the 12-hour field with no AM/PM marker, so a time of 15:04:05 appears as 030405
        // after the date digits.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmss");//通过格式化输出日期
        return dateFormat.format(date);
    }

    public static String getNowTime() {
        Date date = new Date();//获取系统当前日期
        // HH is the 24-hour field, so a time of 15:04:05 prints as 15:04:05.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");//通过格式化输出日期
        return dateFormat.format(date);
    }

    /**
     * Seconds are truncated and split into hours, minutes and seconds; hours appear only when
     * non-zero. 3725.9 gives 01:02:05 and 65 gives 01:05.
     */
    public static String getHMSFormatTime(float time){
        int seconds = (int)time;
        int hour = seconds / 3600;
        seconds = seconds % 3600;
        int minute = seconds / 60;
        seconds = seconds % 60;
        String timeDes;
        if (hour > 0) {
            timeDes = String.format("%02d:%02d:%02d", hour, minute, seconds);
        } else {
            timeDes = String.format("%02d:%02d", minute, seconds);
        }
        return timeDes;
    }

    public static String getHMSxFormatTime(float time){
        int seconds = (int)time;
        int hour = seconds / 3600;
        seconds = seconds % 3600;
        int minute = seconds / 60;
        seconds = seconds % 60;
        // 十分之一秒位
        float ms = time*10 - (int)time*10;

        String timeDes;
        // Adds tenths and a trailing apostrophe, and drops leading zero units: 65.5 gives 01:05.5'
        // and 5.5 gives 05.5'.
        if (hour > 0) {
            timeDes = String.format("%02d:%02d:%02d.%d'", hour, minute, seconds, (int) ms);
        } else {
            if (minute > 0) {
                timeDes = String.format("%02d:%02d.%d'", minute, seconds, (int) ms);
            } else {
                timeDes = String.format("%02d.%d'", seconds, (int) ms);
            }
        }
        return timeDes;
    }


    /**
     * Opens a su shell, writes a chmod 777 command for the path followed by exit, and waits for
     * the shell to end. The shell's exit status is not read, so true only means no exception
     * occurred.
     */
    public static boolean upgradeRootPermission(String pkgCodePath) {
        Process process = null;
        DataOutputStream os = null;
        try {
            String cmd = "chmod 777 " + pkgCodePath;
            process = Runtime.getRuntime().exec("su"); //切换到root帐号
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(cmd + "\n");
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Runs ls on the path in a su shell and returns one array element per output line; the lines
     * are joined with < and split again. Any exception gives null.
     */
    public static String[] getRootFileContent(String path) {
        Process process = null;
        DataOutputStream os = null;
        BufferedReader i = null;
        try {
            process = Runtime.getRuntime().exec("su"); //切换到root帐号
            os = new DataOutputStream(process.getOutputStream());
            i = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String cmd = "ls " + path;
            os.writeBytes(cmd + "\n");
            os.writeBytes("exit\n");
            os.flush();
            String result = "";
            String temp;
            while ((temp = i.readLine()) != null) {
                result = result + temp + "<";
            }
            String[] strs = result.split("<");
            os.flush();
            process.waitFor();
            return strs;
        } catch (Exception e) {

        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Empties an existing target folder but keeps the folder itself, or creates it, then runs cp
     * -rf in a su shell. Because the target exists, cp copies a source folder into it under the
     * source folder's own name.
     */
    public static void rootCopyFolderToFolder(String fromPath, String toPath) {
        File toDir = new File(toPath);
        if (toDir.exists()) {
            clearDirectoryFiles(toPath, false);
        } else {
            toDir.mkdirs();
        }

        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec("su"); //切换到root帐号
            os = new DataOutputStream(process.getOutputStream());
            String cmd = "cp -rf " + fromPath + " " + toPath;
            os.writeBytes(cmd + "\n");
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
            }
        }
    }

    public static boolean isImageExist(String filePath) {
        // Existence is tested by fully decoding the image with getBitmap, so a present but
        // undecodable file counts as missing.
        if (mContext == null) throw new IllegalStateException("isImageExist failed! ResourcesUtils not initlized!");
        if (getBitmap(filePath) != null)
            return true;

        return false;
    }

    /**
     * Real paths are checked first: findInJar true accepts folders too, false requires a
     * non-directory. Then app resources are tried, where a numeric name counts as an id, so 42
     * gives true. Last, an asset that opens gives true.
     */
    public static boolean isFileExist(String filePath, boolean findInJar)	 {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                return findInJar ? true : !file.isDirectory();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (mContext == null) throw new IllegalStateException("isFileExist failed! ResourcesUtils not initlized!");

        boolean isExist = false;
        int resId = getImageResId(mContext, filePath);
        if (resId != 0)
            return true;

        InputStream is = null;
        try {
            is = mContext.getAssets().open(filePath);
            if (null != is) {
                isExist = true;
            }
        } catch (IOException e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                    is = null;
                } catch (IOException ex) {
                }
            }
        }
        return isExist;
    }

    public static boolean validateGif(String filePath) {
        return ZYNativeLib.validateGif(filePath);
    }

    public static boolean validateImage(String filePath, boolean isDir) {
        // true decodes a real file from disk; false tries app resources, then assets.
        if (isDir) {
            if (getDiskBitmap(filePath) == null) {
                return false;
            }
            return true;

        } else {
            Bitmap bitmap = getAppBitmap(filePath);
            if (bitmap == null) {
                return false;
            }
            return true;
        }
    }


    public static String GetDateString() {
        long time = System.currentTimeMillis();
        // 24-hour timestamp with a fixed locale so the digits and layout do not follow the device
        // settings.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return format.format(time);
    }

    public static String GetDateString(long time) {
        // Formats a millisecond count in the same fixed layout.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return format.format(time);
    }

    public static Bitmap getRoundBitmapByShader(Bitmap bitmap, int outWidth, int outHeight, int radius,int borderWidth) {
        if(bitmap==null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The shader matrix scales the source to the output size: 200×100 into 100×100 gives
        // scales 0.5 and 1.
        Matrix matrix = new Matrix();
        float scaleWidth = ((float)outWidth) / width;
        float scaleHeight = ((float)outHeight) / height;
        matrix.setScale(scaleWidth, scaleHeight);
        Bitmap output = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapShader.setLocalMatrix(matrix);
        paint.setShader(bitmapShader);
        // The rounded rectangle is inset by the border width on every side, and the same radius is
        // used for both axes.
        RectF rectF = new RectF(borderWidth, borderWidth, outWidth-borderWidth, outHeight-borderWidth);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // The green stroke is centred on the rectangle's edge, so half its width falls inside the
        // image area.
        if(borderWidth>0) {
            Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint2.setColor(Color.GREEN);
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setStrokeWidth(borderWidth);
            canvas.drawRoundRect(rectF, radius, radius, paint2);
        }
        return output;
    }

    public static ContentValues getImageContentValues(Context context, File imageFile,
                                                      long createTime){
        // DATE_TAKEN is stored in milliseconds, while DATE_MODIFIED and DATE_ADDED are stored in
        // seconds.
        ContentValues values =new ContentValues();
        values.put(MediaStore.Images.Media.TITLE,imageFile.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME,imageFile.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN,createTime);
        values.put(MediaStore.Images.Media.DATE_MODIFIED,createTime / 1000);
        values.put(MediaStore.Images.Media.DATE_ADDED,createTime / 1000);
        values.put(MediaStore.Images.Media.ORIENTATION,0);
        values.put(MediaStore.Images.Media.DATA,imageFile.getAbsolutePath());
        values.put(MediaStore.Images.Media.SIZE,imageFile.length());
        return values;

    }
    public static ContentValues getVideoContentValues(Context context, File videoFile,
                                                      long createTime){

        // Same field layout as getImageContentValues without orientation, with a fixed video MIME
        // type.
        ContentValues values =new ContentValues();
        values.put(MediaStore.Video.Media.TITLE,videoFile.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME,videoFile.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE,"video/mp4v-es");
        values.put(MediaStore.Video.Media.DATE_TAKEN,createTime);
        values.put(MediaStore.Video.Media.DATE_MODIFIED,createTime / 1000);
        values.put(MediaStore.Video.Media.DATE_ADDED,createTime / 1000);
        values.put(MediaStore.Video.Media.DATA,videoFile.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE,videoFile.length());
        return values;
    }

    public static double getNetTime() {
        long ticks = -1;
        // Reads the HTTP Date header of a public website, trying a second site if the first fails,
        // and returns seconds as a double. URLConnection.getDate returns 0 when the header is
        // missing, giving 0.0. Both failing gives -1. The call blocks on the network, so use
        // asyncGetNetTime on the main thread.
        try {
            URL url = new URL("https://www.apple.com");
            URLConnection connection = url.openConnection();
            connection.connect();
            long value = connection.getDate();
            ticks = value;
        } catch (Exception e) {
            try {
                URL url = new URL("https://www.google.com");
                URLConnection connection = url.openConnection();
                connection.connect();
                ticks = connection.getDate();
            } catch (Exception e1) {
                return -1;
            }
        }
        return ticks/1000.0;
    }

    /**
     * Receives each printed message as one string in place of Logcat output.
     */
    public interface LibDebugCallback {
        public void printMsg(String msg);
    }

    /**
     * 0 lets printlevel print every level; any other value lets it print only that level and
     * silences println and pprintln.
     */
    private static int printLevel = 0;

    public static void printlevel(int level, String msg) {

        // A message prints when the print switch is on and the level filter is 0 or equal to the
        // given level.
        if (LibDebugPrintEnable) {
            if (printLevel == 0 || printLevel == level) {
                if (mDebugCallback != null) {
                    mDebugCallback.printMsg(msg);
                }
                else {
                    Log.d("---", msg);
                }
            }
        }
    }
    public static void pprintlevel(int level, String TAG, String message) {
        // Same filter as printlevel, with the tag joined to the message for the callback.
        if (LibDebugPrintEnable) {
            if (printLevel == 0 || printLevel == level) {
                if (mDebugCallback != null) {
                    mDebugCallback.printMsg(TAG + ": " + message);
                }
                else {
                    Log.d(TAG, message);
                }
            }
        }
    }

    public static void setEnablePrint(boolean enable) {
        // The same switch is forwarded to native code so native printing follows it.
        LibDebugPrintEnable = enable;

        ZYNativeLib.ZYSetEnablePrint(enable);
    }

    public static void setPrintLevel(int pt) {
        // See printLevel for how each value filters output.
        printLevel = pt;
    }

    /**
     * 生成UUID
     */
    public static String generateUUID(){
        // Uses a random UUID and logs it before returning its standard hyphenated text form.
        UUID uuid = UUID.randomUUID();
        String unique = uuid.toString();
        Log.d("ResourcesUtiles", "----->UUID"+uuid);
        return unique;
    }

    public static long currentMillisTime() {
        // Wall-clock milliseconds, so the value can jump when the device clock changes.
        return System.currentTimeMillis();
    }

    public static boolean isLutValidWithFileName(String lutName){
        // The check itself is done by native code.
        return ZYNativeLib.isLutFileValidWithName(lutName);
    }

    /**
     * Receives seconds as a double, or -1 when no time could be fetched.
     */
    public interface NetworkTimeCallback {
        public void recieveTime(double time);
    }

    public static void asyncGetNetTime(NetworkTimeCallback callback) {
        // Each call starts a new thread, and the callback runs on that background thread, so UI
        // work inside it must be posted back to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                double time = getNetTime();
                if (callback != null) {
                    callback.recieveTime(time);
                }
            }
        }).start();
    }
}
