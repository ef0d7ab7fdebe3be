/*
 * Keeps an ordered list of draft folder names that live under an "editors" folder in the app's
 * document directory, and stores that order as JSON in a hidden order file in the same folder.
 * Setup runs once through the lazily created shared instance. It creates the system audio folders,
 * loads the saved order through a native dictionary handle, and drops names whose folders no
 * longer exist. The public index-based methods read or change that list and rewrite the order file
 * after each change. Selecting or creating a draft puts it at the end of the list. Static helpers
 * build the paths of the files inside one draft folder, and a one-shot message slot is kept on the
 * shared instance.
 */
package com.zy.videoeditor;

import android.text.TextUtils;

import com.zy.UIKit.NSStringCoder;
import com.zy.gpunodeslib.ResourcesUtils;
import com.zy.gpunodeslib.ZYNativeLib;
import com.zy.videoeditor.audioeditor.AudioEditUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑器草稿管理器
 *
 */
public class IHVideoEditorDocumentManager {
    public final static String EditorSaveFileName = "draft.ihve";       // 保存 IHVideoEditor 配置文件
    public final static String DocIconFilName = "icon.png";             // 保存 预览图
    public final static String DocInfoSaveFileName = "info.txt";        // 保存 草稿信息
    public final static String DocumentPrefix = "video_doc";    // 草稿文件前缀

    private static final String DocRootFolder = "editors";      // 草稿根目录
    private static final String AudioSystemCollectFolder = "AudioSystemCollects";   // 草稿的系统音频集合目录
    private static final String AudioSystemRecordCollectFolder = "AudioSystemRecordCollects";   // 草稿的系统录音音频集合目录
    private static final String AudioSystemPcmFolder = "AudioSystemPcms";         // 系统的音频PCM目录

    private static final String AudioDocPcmFolder = "AudioPcms";        // 草稿的音频PCM目录
    private static final String AudioDocRecordFolder = "AudioRecordings"; // 草稿的录音目录

    /**
     * Created on the first shareManager call. After destroy clears it, the next shareManager
     * builds a new instance, which runs init again and re-reads the order file.
     */
    private static IHVideoEditorDocumentManager mManager;

    private String mDocumentRootPath = null;
    private String mDocumentOrderFilePath = null;
    private String mAudioSystemCollectFolder = null;
    private String mAudioSystemRecordCollectFolder = null;
    private String mAudioSystemPcmFolder = null;

    /**
     * Draft folder names in the same order as the order file. The last entry is the draft most
     * recently created or selected.
     */
    private List<String> mDocumentNames;
    private String mMsg;

    private IHVideoEditorDocumentManager() {
        mDocumentNames = new ArrayList<>();
        mMsg = null;
        init();
    }

    public static IHVideoEditorDocumentManager shareManager() {
        if (mManager == null) {
            mManager = new IHVideoEditorDocumentManager();
        }
        return mManager;
    }

    public static void destroy() {
        if (mManager != null) {
            mManager = null;
        }
    }

    /**
     * The message is stored only while a shared instance exists. Otherwise it is dropped.
     */
    public static void putMsg(String msg) {
        if (mManager != null) {
            mManager.mMsg = msg;
        }
    }

    /**
     * Reading also clears the message, so a second call returns null until putMsg is called again.
     */
    public static String getMsg() {
        String msg = null;
        if (mManager != null) {
            msg = mManager.mMsg;
            mManager.mMsg = null;
        }
        return msg;
    }

    private void init() {
        // Once the root path is set, later calls from documentFullPathWithName or newDocument
        // return here and do not reload the list.
        if (mDocumentRootPath != null) { return; }

        // If the document directory cannot be resolved yet, every path stays null, and the next
        // documentFullPathWithName or newDocument call retries.
        if (ResourcesUtils.documentDirectory() == null) { return; }

        mAudioSystemCollectFolder = ResourcesUtils.documentDirectory() + File.separator + AudioSystemCollectFolder;
        mAudioSystemRecordCollectFolder = ResourcesUtils.documentDirectory() + File.separator + AudioSystemRecordCollectFolder;
        mAudioSystemPcmFolder = ResourcesUtils.documentDirectory() + File.separator + AudioSystemPcmFolder;

        File audioSystemFolder = new File(mAudioSystemCollectFolder);
        // mkdir creates only the last folder level, so these calls rely on the document directory
        // already existing.
        if (!audioSystemFolder.exists()) { audioSystemFolder.mkdir(); }
        audioSystemFolder = new File(mAudioSystemRecordCollectFolder);
        if (!audioSystemFolder.exists()) { audioSystemFolder.mkdir(); }
        audioSystemFolder = new File(mAudioSystemPcmFolder);
        if (!audioSystemFolder.exists()) { audioSystemFolder.mkdir(); }

        mDocumentRootPath = ResourcesUtils.documentDirectory() + File.separator + DocRootFolder;
        mDocumentOrderFilePath = mDocumentRootPath + File.separator + ".order.plist";
        File rootFolder = new File(mDocumentRootPath);
        if (!rootFolder.exists()) {
            rootFolder.mkdir();
        }
        File orderFile = new File(mDocumentOrderFilePath);
        // With no order file the list starts empty.
        if (!orderFile.exists()) return;

        String json = ResourcesUtils.readTextFile(mDocumentOrderFilePath);
        if (TextUtils.isEmpty(json)) { return; }

        // The native handle must be freed with ZYRelease once the names are copied. The names are
        // read under the same "editors" key that saveOrder encodes with.
        long jDict = ZYNativeLib.createDictionaryWithJson(json);
        String[] names = ZYNativeLib.dictionaryGetObjectJsonArray(jDict, DocRootFolder);
        if (names != null && names.length > 0) {
            for (int i=0; i<names.length; i++) {
                mDocumentNames.add(names[i]);
            }
        }
        ZYNativeLib.ZYRelease(jDict);
        // The order file is rewritten only when pruning actually removed a name.
        if (filterDocuments()) {
            saveOrder();
        }
    }

    // 校验草稿
    private boolean filterDocuments() {
        // Names are removed in place, and i moves forward only when an entry is kept. Example: in
        // [a, b, c] with b missing, b is removed at i=1, c shifts into index 1, and c is checked
        // on the next pass.
        boolean flag = false;
        int i=0;
        while (i<mDocumentNames.size()) {
            String path = documentFullPathWithName(mDocumentNames.get(i));
            File file = new File(path);
            if (!file.exists()) {
                mDocumentNames.remove(i);
                flag = true;
            } else {
                i++;
            }
        }

        return flag;
    }

    private boolean editorExists(String documentName) {
        // This reads the root path directly without init. The only caller,
        // uniqueFilenameWithPrefix, runs after newDocument has already made sure the root exists.
        String filePath = mDocumentRootPath + File.separator + documentName;
        File file = new File(filePath);
        return file.exists();
    }

    // 创建唯一的草稿名字
    private String uniqueFilenameWithPrefix(String prefix) {
        // Picks the lowest free numeric suffix starting at 0. If video_doc_0 and video_doc_1
        // exist, the result is video_doc_2. If only video_doc_1 exists, video_doc_0 is reused. The
        // name is added and saved before its folder is created.
        int ind = 0;
        String name;
        do {
            name = prefix + "_" + ind;
            ind++;
        } while (editorExists(name));
        mDocumentNames.add(name);
        saveOrder();
        return name;
    }

    // 保存草稿顺序
    private void saveOrder() {
        // An empty list deletes the order file instead of writing empty JSON, so the next init
        // takes the "no file" path.
        if (mDocumentNames.size() > 0) {
            String json = NSStringCoder.encodeStrings(mDocumentNames, DocRootFolder);
            ResourcesUtils.saveTextFile(mDocumentOrderFilePath, json);
        } else { // 如果没有草稿，删除草稿顺序文件
            File file = new File(mDocumentOrderFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 获取草稿总数
     * @return
     */
    public int documentCount() {
        return mDocumentNames.size();
    }

    /**
     * 通过下标获取草稿信息
     * @param ind 草稿下标
     * @return
     */
    public IHVideoEditorDocumentInfo getDocumentInfoAtIndex(int ind) {
        if (ind >= 0 && ind < mDocumentNames.size()) {
            String path = documentFullPathWithName(mDocumentNames.get(ind));
            return new IHVideoEditorDocumentInfo(path);
        }
        return null;
    }

    /**
     * 通过下标查询到草稿的文件路径
     * @param ind 草稿下标
     * @return
     */
    public String documentFullPathAtIndex(int ind) {
        if (ind >= 0 && ind < mDocumentNames.size()) {
            return documentFullPathWithName(mDocumentNames.get(ind));
        }

        return null;
    }

    /**
     * 通过草稿名字获取草稿路径
     * @param documentName 草稿名
     * @return
     */
    public String documentFullPathWithName(String documentName) {
        // Retries init lazily. The result is null only while the document directory is still
        // unavailable.
        if (mDocumentRootPath == null) {
            init();
        }

        if (mDocumentRootPath == null) return null;

        return mDocumentRootPath + File.separator + documentName;
    }

    /**
     * 选择草稿，并点草稿顺移到列表尾部
     * @param ind 草稿下标
     * @return 草稿名字
     */
    public String selectNameAtIndex(int ind) {
        // Moves the chosen name to the end. Example: [a, b, c] at index 0 becomes [b, c, a] and
        // returns a. Picking the last entry writes nothing.
        if (ind >= 0 && ind < mDocumentNames.size()) {
            if (ind == mDocumentNames.size()-1) {
                return mDocumentNames.get(ind);
            }
            String name = mDocumentNames.remove(ind);
            mDocumentNames.add(name);
            saveOrder();
            return name;
        }

        return null;
    }

    /**
     * 创建新草稿文件，并创建草稿的录音目录和音频PCM缓存目录
     * @return 草稿名字
     */
    public String newDocument() {
        if (mDocumentRootPath == null) {
            init();
        }

        if (mDocumentRootPath == null) return null;

        // The name is already in the saved order before any folder exists on disk.
        String fileName = uniqueFilenameWithPrefix(DocumentPrefix);
        String docName = documentFullPathWithName(fileName);
        File docFolder = new File(docName);
        // mkdirs also creates the root "editors" folder if it is missing.
        docFolder.mkdirs();

        docName = docName + File.separator + AudioDocRecordFolder;
        docFolder = new File(docName);
        docFolder.mkdir();

        // Cuts the recording folder back to the draft folder and appends the PCM folder name. That
        // PCM path becomes the audio root used by AudioEditUtil.
        docName = docName.substring(0, docName.lastIndexOf(File.separator)) + File.separator + AudioDocPcmFolder;
        docFolder = new File(docName);
        docFolder.mkdir();

        AudioEditUtil.setAudioRootFolder(docName);
        return fileName;
    }

    /**
     * 创建新草稿文件，并创建草稿的录音目录和音频PCM缓存目录
     * @return 草稿路径
     */
    public String newFullDocument() {
        String name = newDocument();
        if (name == null) return null;

        return documentFullPathWithName(name);
    }

    /**
     * 复制草稿
     * @param ind 草稿下标
     * @return
     */
    public boolean copyDocumentOfIndex(int ind) {
        if (ind >= 0 && ind < mDocumentNames.size()) {
            String fullDocumentPath = documentFullPathWithName(mDocumentNames.get(ind));
            // The new draft is created first, so it lands at the end of the list, and then the
            // source folder's contents are copied into it.
            String newDocPath = newFullDocument();
            boolean result = ResourcesUtils.copyItemAtPath(fullDocumentPath, newDocPath);
            if (result) {
                IHVideoEditorDocumentInfo info = new IHVideoEditorDocumentInfo(newDocPath);
                // The copy's creation time is cleared, and its display name gets a "(copy)" suffix
                // before its info file is saved.
                info.mCreatedMillisTime = 0;
                info.mCreatedFormatTime = null;
                String name = info.getName() + "(copy)";
                info.setDocumentName(name);
                info.save();
            }
            return result;
        }

        return false;
    }

    /**
     * 删除草稿
     * @param ind 草稿下标
     * @return
     */
    public boolean deleteDocumentAtIndex(int ind) {
        if (ind >= 0 && ind < mDocumentNames.size()) {
            // The name is removed from the list before the folder is deleted and the order is
            // saved. The method returns true whatever removeItemAtPath reports.
            String fullPath = documentFullPathWithName(mDocumentNames.remove(ind));
            ResourcesUtils.removeItemAtPath(fullPath);
            saveOrder();
            return true;
        }

        return false;
    }

    /**
     * 通过草稿下标获取草稿名字
     * @param ind 草稿下标
     * @return
     */
    public String getDocumentNameAtIndex(int ind) {
        if (ind >= 0 && ind < mDocumentNames.size()) {
            String fullPath = documentFullPathWithName(mDocumentNames.get(ind));
            IHVideoEditorDocumentInfo info = new IHVideoEditorDocumentInfo(fullPath);
            // Returns the display name read from the draft's info file, not its folder name.
            return info.mDocumentShowName;
        }

        return null;
    }

    /**
     * 通过草稿下标重命名草稿
     * @param ind 草稿下标
     * @param newName 新的草稿名字
     * @return
     */
    public boolean renameDocumentAtIndex(int ind, String newName) {
        if (ind >= 0 && ind < mDocumentNames.size()) {
            String fullPath = documentFullPathWithName(mDocumentNames.get(ind));
            IHVideoEditorDocumentInfo info = new IHVideoEditorDocumentInfo(fullPath);
            // Only the display name in the info file changes. The folder name and its place in the
            // order stay the same.
            info.setDocumentName(newName);
            info.save();
            return true;
        }

        return false;
    }

    /**
     * 获取系统音频的PCM缓存目录
     * @return
     */
    public String SystemPcmFolder() {
        // These system folder getters return null if init could not resolve the document
        // directory.
        return mAudioSystemPcmFolder;
    }

    /**
     * 获取系统采集集合目录
     * @return
     */
    public String SystemAudioCollectionFolder() {
        return mAudioSystemCollectFolder;
    }

    /**
     * 获取系统录音采集集合目录
     * @return
     */
    public String SystemAudioRecordCollectionFolder() {
        return mAudioSystemRecordCollectFolder;
    }

    /**
     * 依据草稿路径获取草稿信息文件路径
     * @param documentFullPath 草稿路径
     * @return
     */
    public static String DraftInfoPathWidthDocument(String documentFullPath) {
        // These path helpers only join strings and never check existence. For example,
        // ".../editors/video_doc_0" becomes ".../editors/video_doc_0/info.txt".
        return documentFullPath + File.separator + DocInfoSaveFileName;
    }

    /**
     * 依据草稿路径获取草稿内容文件路径
     * @param documentFullPath 草稿路径
     * @return
     */
    public static String DraftContentPathWithDocument(String documentFullPath) {
        return documentFullPath + File.separator + EditorSaveFileName;
    }

    /**
     * 依据草稿路径获取草稿缩略图文件路径
     * @param documentFullPath 草稿路径
     * @return
     */
    public static String DraftIconPathWithDocument(String documentFullPath) {
        return documentFullPath + File.separator + DocIconFilName;
    }

    /**
     * 依据草稿路径获取草稿录音目录
     * @param documentFullPath 草稿路径
     * @return
     */
    public static String DraftAudioRecordFolderWithDocument(String documentFullPath) {
        return documentFullPath + File.separator + AudioDocRecordFolder;
    }

    /**
     * 依据草稿路径获取草稿PCM缓存目录
     * @param documentFullPath 草稿路径
     * @return
     */
    public static String DraftAudioPcmFolderWithDocument(String documentFullPath) {
        return documentFullPath + File.separator + AudioDocPcmFolder;
    }
}
