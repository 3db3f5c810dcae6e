/*
 * Manages hot updates for the Cocos2d-x game: it downloads a versioned zip from Firebase Storage,
 * extracts it into the engine's writable path and records the installed version in
 * SharedPreferences. checkHotUpdate needs to run first: it sets mCurrentVersion from the stored
 * version, or wipes the writable res and src folders when the stored build string differs from the
 * hard-coded one. readyToHotUpdate then compares the remote version against mCurrentVersion and
 * starts an asynchronous download. The outcome reaches JS through the AcgIUpdatestate callbacks on
 * the GL thread.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AcgHotUpdateBridge implements AcgIUpdatestate {

    private String hotUpdateKey = "BVBHotUpdateKey";
    private String hotUpdateVersionKey = "hotUpdateVersionKey";
    private Boolean needCheckUpdate =false;
    private int mCurrentVersion = 0;
    private String remoteJsonData = "";
    private int tryCount = 0;
    private final int MAX_COUNT = 5;

    private static AcgHotUpdateBridge mInstance;
    public AcgHotUpdateBridge() {}

    public static AcgHotUpdateBridge getInstance() {
        if (mInstance == null) {
            mInstance = new AcgHotUpdateBridge();
            return mInstance;
        } else {
            return mInstance;
        }
    }

    public void checkHotUpdate() {
        // A stored version counts only when it was saved under the same hard-coded build string.
        // Otherwise files from another build are deleted and the version is reset to 0, so the
        // next remote check downloads any positive version.
        int localVersion = getLocalVersion();
        if (localVersion > 0) {
            String appUpdateVersion = "2.8.3";
            SharedPreferences sharedPreferences = AppActivity.app.getSharedPreferences(AcgNativeBridge.mSharedPreferencesTag, Context.MODE_PRIVATE);
            String version = sharedPreferences.getString(hotUpdateVersionKey,"");

            if (appUpdateVersion.equals((version))) {
                mCurrentVersion = localVersion;
            } else {
                deleteHotUpdateFiles();
                clearLocalVersion();
                mCurrentVersion = 0;
            }
        } else {
            mCurrentVersion = 0;
        }
    }

    /**
     * 删除更新文件.
     */
    public void deleteHotUpdateFiles() {
        // Removes the res and src trees under the writable path that UnZipFolder extracts into.
        String filePath = Cocos2dxHelper.getWritablePath();
        String resPath = filePath + "/res";
        deleteDirectory(resPath);
        String srcPath = filePath + "/src";
        deleteDirectory(srcPath);
    }

    /**
     * Deletes depth-first, after adding the trailing separator. It stops at the first file or
     * subfolder that fails to delete and returns false, leaving the rest in place. A missing path
     * or a non-directory also returns false.
     */
    public boolean deleteDirectory(String dir) {
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        } else {
            boolean flag = true;
            File[] files = dirFile.listFiles();

            for(int i = 0; i < files.length; ++i) {
                if (files[i].isFile()) {
                    flag = this.deleteFile(files[i].getAbsolutePath());
                    if (!flag) {
                        break;
                    }
                } else {
                    flag = this.deleteDirectory(files[i].getAbsolutePath());
                    if (!flag) {
                        break;
                    }
                }
            }

            if (flag) {
                return dirFile.delete();
            }else {
                return false;
            }
        }
    }

    public boolean deleteFile(String file) {
        File files = new File(file);
        // Returns false without deleting when the path is not an existing regular file.
        return files.isFile() && files.exists() ? files.delete() : false;
    }

    /**
     * 清楚本地存储的版本号.
     */
    public void clearLocalVersion() {
        // Resets both the numeric version and the build string, so checkHotUpdate treats the next
        // run as having no update.
        SharedPreferences sharedPreferences = AppActivity.app.getSharedPreferences(AcgNativeBridge.mSharedPreferencesTag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(this.hotUpdateKey, 0);
        editor.putString(hotUpdateVersionKey,"");
        editor.commit();
    }

    public int getLocalVersion() {
        SharedPreferences sharedPreferences = AppActivity.app.getSharedPreferences(AcgNativeBridge.mSharedPreferencesTag, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(hotUpdateKey, 0);
    }

    public boolean readyToHotUpdate(String params) {
        // Returns true as soon as a download starts, not when it finishes; the result arrives
        // later through onDownloadSuccess, onDownloadFail or onUnzipFail. The params are kept for
        // retryToHotUpdate, and malformed JSON or missing keys return false.
        remoteJsonData = params;
        try {
            JSONObject root = new JSONObject(params);
            JSONObject jsonObject=root.getJSONObject("2.8.3");
            final int version = jsonObject.getInt("version");
            // Only a strictly newer version is downloaded. For example, with mCurrentVersion 3, a
            // remote version 4 fetches the build string followed by .4.zip from the hotupdate
            // folder of the bucket named by google_could_path, while a remote version of 3 returns
            // false.
            if (version > mCurrentVersion) {
                String fileName = "2.8.3"+"."+ version+".zip";
                FirebaseStorage storage = FirebaseStorage.getInstance(root.getString("google_could_path"));
                StorageReference storageReference = storage.getReference();
                StorageReference userImagesRef = storageReference.child("hotupdate").child(fileName);
                userImagesRef.getBytes(10 * 1024 * 1024)  // 最大 10MB
                        .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                            @Override
                            public void onSuccess(byte[] bytes) {
                                ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
                                try {
                                    UnZipFolder(byteStream);
                                    // The new version and build string are saved only after
                                    // extraction succeeds, and force is read from the same remote
                                    // entry and passed to JS. An exception here, including one
                                    // from a missing force key after the version is saved, goes to
                                    // onUnzipFail.
                                    SharedPreferences sharedPreferences = AppActivity.app.getSharedPreferences(AcgNativeBridge.mSharedPreferencesTag, Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putInt(hotUpdateKey, version);
                                    editor.putString(hotUpdateVersionKey,"2.8.3");
                                    editor.commit();
                                    int resultForce = jsonObject.getInt("force");
                                    onDownloadSuccess(resultForce);
                                } catch(Exception e) {
                                    onUnzipFail();
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        onDownloadFail();
                    }
                });
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            Log.d("tamsin", "nothing to update");
            return false;
        }
    }

    public void retryToHotUpdate() {
       // Replays the last params passed to readyToHotUpdate.
       readyToHotUpdate(remoteJsonData);
    }

    /**
     * 解压系列文件到磁盘.
     *
     * @param zipFile 压缩文件.
     * @throws Exception
     */
    private void UnZipFolder(InputStream zipFile) throws Exception {
        // Each entry path is checked against the writable root before anything is created.
        // Directory names lose their trailing slash, while file entries get missing parent folders
        // created and overwrite existing files. inZip.read returns -1 at the end of the current
        // entry, so each file receives only its own bytes. An exception stops extraction with
        // earlier entries already written.
        String parentDirPath = Cocos2dxHelper.getWritablePath();
        ZipInputStream inZip = new ZipInputStream(zipFile);
        ZipEntry zipEntry;
        String szZipName;
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szZipName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                szZipName = szZipName.substring(0, szZipName.length() - 1);
                File folder = new File(parentDirPath + File.separator + szZipName);
                checkInsideDirectory(parentDirPath, folder);
                folder.mkdirs();
            } else {
                File file = new File(parentDirPath + File.separator + szZipName);
                checkInsideDirectory(parentDirPath, file);
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    int len;
                    byte[] buffer = new byte[1024];
                    while ((len = inZip.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                }
            }
        }
        inZip.close();
        zipFile.close();
    }

    private static void checkInsideDirectory(String parentDirPath, File target) throws IOException {
        // Both paths are made canonical so that dot-dot segments and links are resolved before the
        // comparison. The separator is appended to the base so that a sibling such as files2 does
        // not pass as being inside files. Any other location throws an IOException.
        File base = new File(parentDirPath + File.separator).getCanonicalFile();
        File resolved = target.getCanonicalFile();
        String basePath = base.getPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!resolved.equals(base) && !resolved.getPath().startsWith(basePath)) {
            throw new IOException("Zip entry outside target directory: " + target.getPath());
        }
    }

    @Override
    public void onDownloadSuccess(final int force) {
        // force comes from the remote entry and becomes the argument of hotUpdateSuccess on the GL
        // thread.
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.acg.AcgSdkMgr.hotUpdateSuccess(" + force + ")");
            }
        });
    }

    @Override
    public void onDownloadFail() {
        hotUpdateFail();
    }

    @Override
    public void onUnzipFail(){
        hotUpdateFail();
    }

    private void hotUpdateFail(){
        // Download failures and unzip failures both end in the same JS hotUpdateFail call.
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.acg.AcgSdkMgr.hotUpdateFail()"));
            }
        });
    }
}
