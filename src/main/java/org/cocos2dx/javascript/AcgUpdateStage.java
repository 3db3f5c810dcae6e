/*
 * Downloads a zipped stage set from Firebase Storage, unpacks it under the app's files directory
 * and records which group and version are installed. Call init with an Activity, then setConfig
 * with the storage path, a group ID and per-group version and app-limit arrays, and getSetVersion
 * to load the saved state. After that, isNeedDownloadStage decides whether downloadAndZip should
 * run. Group IDs are 1-based indexes into both arrays, and 0 means no group. The installed group
 * and version are kept in public statics and as JSON in AcgNativeBridge's SharedPreferences, and
 * results are reported to the listener.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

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

import org.json.JSONException;
import org.json.JSONObject;

public class AcgUpdateStage {
    private Activity mActivity;
    /**
     * Holds the remote settings: the storage path, the selected group, and the remote set version
     * and minimum app build for each group, where index = group ID - 1.
     */
    public class AcgFirebaseConfig
    {
        public String mGoogleCouldPath="";
        public int mStageGroupId =0;
        public int[] mVersionList;
        public int[] mAppLimitList;
    }

    /**
     * Installed group and version shared with other code; getSetVersion and setSetVersion update
     * both.
     */
    public static int localSetVersion = 0;
    public static int localSetGroupId = 0;

    private AcgIUpdatestate mLisnter;
    private AcgFirebaseConfig mRemoteConfig;

    private final String mDownloadVersionKey = "downloadVKey";
    private final String setDefaultName = "set";

    private static AcgUpdateStage mInstace;

    /**
     * Starts with group 0 and empty arrays, so isNeedDownloadStage returns false before it indexes
     * anything, until setConfig supplies real values.
     */
    public static AcgUpdateStage getInstance(){
        if (mInstace==null){
            mInstace= new AcgUpdateStage();
            int[] vlist = {};
            int[] alist = {};
            mInstace.setConfig("",0,vlist,alist);
        }
        return mInstace;
    }

    public void setListener(AcgIUpdatestate listener){
        mLisnter =listener;
    }

    public void setConfig(String path, int groupId, int[] versionList,int[] appList){
        AcgFirebaseConfig config = new AcgFirebaseConfig();
        config.mGoogleCouldPath = path;
        config.mStageGroupId = groupId;
        config.mVersionList = versionList;
        config.mAppLimitList = appList;
        mRemoteConfig = config;
    }

    public void init(Activity activity)
    {
        mActivity = activity;
    }

    private String getGroupSegmentKey(){
        return mDownloadVersionKey;
    }

    /**
     * The folder name is "set" plus the group ID, for example "set3" for group 3.
     */
    private String getSetFolder(){
        return setDefaultName+mRemoteConfig.mStageGroupId ;
    }

    /**
     * For group 2, local version 1 and a version list {4, 5}, this gives "set_2_1_5.zip". Group 0
     * would index -1 and throw.
     */
    private String getStageFilename(){
        int stageId = mRemoteConfig.mStageGroupId;
        int version = localSetVersion;
        int googleVersion = mRemoteConfig.mVersionList[stageId -1];
        return "set_"+ stageId +"_"+ version + "_"+  googleVersion +  ".zip";
    }

    public String getStagePath(String filename){
        return getSetFolder() + "/"+ filename;
    }

    /**
     * A download is needed only when the remote version for the group is newer than the installed
     * one and the app build meets the group's limit. For example, local 1, remote 3, build 40 and
     * limit 45 give false.
     */
    public boolean isNeedDownloadStage(){
        int stageIndex = mRemoteConfig.mStageGroupId;

        if (stageIndex==0){
            return false;
        }

        int localVersion = localSetVersion;

        int remoteVersion = mRemoteConfig.mVersionList[stageIndex-1];

        boolean bNeedV = localVersion < remoteVersion;

        // current app version
        int curAppLimit = AcgNativeBridge.getBuildVersion();
        int remoteAppLimit = mRemoteConfig.mAppLimitList[stageIndex-1];

        AcgNativeBridge.log("curAppLimit: "+ curAppLimit+ ", remoteAppLimit: "+ remoteAppLimit+ ", isNeedByVersion: "+bNeedV);

        return bNeedV && (curAppLimit >= remoteAppLimit);
    }

    /**
     * Records the remote version of the current group as installed, both in the statics and as
     * JSON such as {"version":5,"set_group_id":2}.
     */
    private void setSetVersion(){
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(
                AcgNativeBridge.mSharedPreferencesTag, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();

        localSetGroupId = mRemoteConfig.mStageGroupId ;
        localSetVersion = mRemoteConfig.mVersionList[mRemoteConfig.mStageGroupId -1]; // 组ID-1=Index
        int groupId = localSetGroupId ;
        int version = localSetVersion ;

        String wrapper = "";
        try {
            JSONObject setJson = new JSONObject();
            setJson.put("version",version);
            setJson.put("set_group_id",groupId);
            wrapper= setJson.toString();
        }catch (JSONException e){
        }

        edit.putString(getGroupSegmentKey(), wrapper);
        edit.commit();
    }

    /**
     * Missing or malformed saved JSON leaves both values at 0. The saved group ID also replaces
     * the config's group ID, so later filename and version checks use the installed group.
     */
    public void getSetVersion(){
        String wrapper =mActivity.getSharedPreferences( AcgNativeBridge.mSharedPreferencesTag, Context.MODE_PRIVATE)
                .getString(getGroupSegmentKey(),"");

        int groupId = 0;
        int version = 0;
        try {
            JSONObject json = new JSONObject(wrapper);
            version = json.getInt("version");
            groupId = json.getInt("set_group_id");
        }catch (JSONException e){
        }
        localSetGroupId =groupId;
        localSetVersion =version ;

        mRemoteConfig.mStageGroupId = groupId;
    }

    /**
     * Returns true if the folder exists or is created. mkdir creates only the last path component,
     * so this fails when the parent is missing.
     */
    private boolean isFolderExists(String strFolder) {
        File f = new File(strFolder);
        if (!f.exists()) {
            if (f.mkdir()) {
                return true;
            } else
                return false;
        }
        return true;
    }

    /**
     * Compares canonical paths, so an entry such as "../x" that resolves outside the base folder
     * raises IOException; the base folder itself is allowed.
     */
    private void checkInsideFolder(String basePath, File target) throws IOException {
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry outside of target folder: " + target.getPath());
        }
    }

    /**
     * Unpacks into the files directory plus filename, returning without unpacking if that folder
     * cannot be created. Entry data is copied 1024 bytes at a time.
     */
    private void UnZipFolder(InputStream stream, String filename)
            throws Exception {
        String outPathString = mActivity.getFilesDir().getAbsolutePath();
        outPathString = outPathString + "/" + filename;
        if (!isFolderExists(outPathString))
            return;
        ZipInputStream inZip = new ZipInputStream(stream);
        String basePath = new File(outPathString).getCanonicalPath();

        ZipEntry zipEntry = null;
        String szName = "";

        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();

            AcgNativeBridge.log("downloadAndZip--" + szName);

            if (zipEntry.isDirectory()) {

                // strip the trailing separator from the folder name
                szName = szName.substring(0, szName.length() - 1);
                File folder = new File(outPathString + File.separator + szName);
                checkInsideFolder(basePath, folder);
                folder.mkdirs();
            } else {

                File file = new File(outPathString + File.separator + szName);
                checkInsideFolder(basePath, file);
                AcgNativeBridge.log("downloadAndZip--" + outPathString + File.separator + szName);

                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                // get the output stream of the file
                try (FileOutputStream out = new FileOutputStream(file)) {
                    int len;
                    byte[] buffer = new byte[1024];
                    // read (len) bytes into buffer
                    while ((len = inZip.read(buffer)) != -1) {
                        // write (len) byte from buffer at the position 0
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                }
            }
        }
        inZip.close();
        stream.close();
    }

    public void downloadAndZip(){

        final String filename = getStageFilename();

        // The Storage instance is chosen by the configured bucket path, and the file is fetched
        // from stages/ plus the computed filename.
        FirebaseStorage storage = FirebaseStorage.getInstance(mRemoteConfig.mGoogleCouldPath);
        StorageReference storageRef = storage.getReference();
        StorageReference newsRef = storageRef.child("stages").child(filename);

        // The limit is 10 MiB, or 10485760 bytes; getBytes fails for a larger object, which leads
        // to onDownloadFail.
        final long setMaxLength = 1024 * 1024 * 10;

        AcgNativeBridge.log("downloadAndZip--" + filename);

        newsRef.getBytes(setMaxLength).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                ByteArrayInputStream byteInputStream = new ByteArrayInputStream(bytes);
                try {
                    UnZipFolder(byteInputStream,getSetFolder());
                    // The version is saved only after a successful unzip, and the listener then
                    // receives 0.
                    setSetVersion();
                    mLisnter.onDownloadSuccess(0);
                    AcgNativeBridge.log("downloadAndZip--success");
                }catch (Exception unZipExcption){
                    // The version is not saved, so isNeedDownloadStage keeps returning true for
                    // this group.
                    mLisnter.onUnzipFail();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                mLisnter.onDownloadFail();
            }
        });
    }
}
