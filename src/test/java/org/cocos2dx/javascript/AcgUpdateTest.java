/*
 * Drives remote config, stage downloads and hot updates through
 * AcgNativeBridge.firebaseRemoteConfig. Each test writes the remote values to a JSON file and puts
 * zip files in a bucket folder of a temp storage directory, both named by system properties, then
 * checks the scripts sent to the game and the files unpacked. A set_group_id other than 0 starts a
 * stage download, while group 0 or a failed fetch goes straight to the config callback. A
 * hot-update config can block that callback until retryToHotUpdate succeeds.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Remote config, stage downloads and hot updates, from the start. */
@RunWith(RobolectricTestRunner.class)
public class AcgUpdateTest extends AppTestSupport {
    private File storage;
    /**
     * File named by firebase.remoteconfig.file; remote writes it, and deleting it makes the fetch
     * fail.
     */
    private File remoteConfig;

    @Before
    public void setUpServices() throws Exception {
        storage = Files.createTempDirectory("storage").toFile();
        remoteConfig = new File(storage, "remote_config.json");
        System.setProperty("firebase.storage.dir", storage.getPath());
        System.setProperty("firebase.remoteconfig.file", remoteConfig.getPath());
    }

    @After
    public void restoreTheGroup() throws Exception {
        remote(new JSONObject().put("group_name", "default"));
        AcgNativeBridge.firebaseRemoteConfig();
    }

    private void remote(JSONObject values) throws Exception {
        Files.write(remoteConfig.toPath(), values.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void zip(String path, String entry, String text) throws Exception {
        File file = new File(storage, "bucket/" + path);
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
    }

    /**
     * The stage config is a string holding JSON; raising its second min_app_list entry from 283 to
     * 290 is enough to stop the download for this app, whose version is 283.
     */
    private static JSONObject stageConfig(int group) throws Exception {
        return new JSONObject().put("fetch_succeed", true).put("set_group_id", group).put("group_name", "B")
                .put("gc_stage_config", "{\"new_version_list\":[3,5],\"min_app_list\":[200,283],\"google_could_path\":\"gs://bucket\"}");
    }

    @Test
    public void groupZeroEntersTheGame() throws Exception {
        remote(new JSONObject().put("fetch_succeed", true).put("set_group_id", 0).put("rewardvideo_cd", 30).put("group_name", "A"));

        AcgNativeBridge.firebaseRemoteConfig();

        String script = scripts("cc.acg.AcgSdkMgr.onFirebaseRemoteConfigCallBack(").get(0);
        // Group 0 ends the callback with false, 0, 0 and passes the remote values on, such as
        // rewardvideo_cd.
        assertTrue(script.endsWith(", false, 0,0)"));
        assertTrue(script.contains("\"rewardvideo_cd\":30"));
        AcgNativeBridge.sendPointEvent("after_config", "{}");
        // The fetched group A is added to events sent after it.
        assertEquals("A", events("after_config").get(0).getString("group_name"));
    }

    @Test
    public void aFailedFetchEntersTheGameToo() throws Exception {
        // Both the missing file and the stage config that is not JSON still send the config
        // callback, two in all.
        remoteConfig.delete();
        AcgNativeBridge.firebaseRemoteConfig();
        remote(stageConfig(2).put("gc_stage_config", "not json"));
        AcgNativeBridge.firebaseRemoteConfig();
        assertEquals(2, scripts("cc.acg.AcgSdkMgr.onFirebaseRemoteConfigCallBack({").size());
    }

    @Test
    public void aNewerStageSetIsDownloadedAndUnpacked() throws Exception {
        remote(stageConfig(2));
        zip("stages/set_2_0_5.zip", "level_1.json", "{\"bricks\":9}");

        AcgNativeBridge.firebaseRemoteConfig();

        File unpacked = new File(activity.getFilesDir(), "set2/level_1.json");
        // Set 2 is unpacked into set2 under the files folder, and the game is told version 5 of
        // set 2.
        assertEquals("{\"bricks\":9}", new String(Files.readAllBytes(unpacked.toPath()), StandardCharsets.UTF_8));
        assertEquals(1, scripts("cc.acg.AcgSdkMgr.download_stage_success(5,2)").size());
        assertEquals(Cocos2dxHelper.getWritablePath() + "/set2/level_1.json", AcgNativeBridge.getStagePath("level_1.json"));

        // Fetching again with the same version unpacks nothing new, so the success count stays at
        // 1.
        AcgNativeBridge.firebaseRemoteConfig();
        assertEquals(1, scripts("cc.acg.AcgSdkMgr.download_stage_success").size());
    }

    @Test
    public void aStageEntryOutsideItsFolderFailsTheUnpack() throws Exception {
        remote(stageConfig(2));
        // The entry's ../ path would land outside set2, so the unpack fails and no file is written
        // outside that folder.
        zip("stages/set_2_0_5.zip", "../escaped.txt", "x");

        AcgNativeBridge.firebaseRemoteConfig();

        assertFalse(new File(activity.getFilesDir(), "escaped.txt").exists());
        assertEquals(1, scripts("cc.acg.AcgSdkMgr.unzip_stage_fail()").size());
        assertEquals("B", events("onUnzipFail").get(0).getString("group_name"));
    }

    @Test
    public void aStageNeedingANewerAppOrMissingIsNotUpdated() throws Exception {
        // With 290 the set needs a newer app, so no download script is sent.
        remote(stageConfig(2).put("gc_stage_config", "{\"new_version_list\":[3,5],\"min_app_list\":[200,290],\"google_could_path\":\"gs://bucket\"}"));
        AcgNativeBridge.firebaseRemoteConfig();
        assertTrue(scripts("cc.acg.AcgSdkMgr.download_stage").isEmpty());

        // Group 1 has no zip in the bucket, so the download fails and onDownloadFail carries group
        // B.
        remote(stageConfig(1));
        AcgNativeBridge.firebaseRemoteConfig();
        assertEquals(1, scripts("cc.acg.AcgSdkMgr.download_stage_fail()").size());
        assertEquals("B", events("onDownloadFail").get(0).getString("group_name"));
    }

    @Test
    public void aNewerHotUpdateIsUnpackedIntoTheWritablePath() throws Exception {
        // The hot-update config is keyed by the app version 2.8.3 and asks for version 2, which is
        // fetched as hotupdate/2.8.3.2.zip.
        String hotUpdate = "{\"2.8.3\":{\"version\":2,\"force\":1},\"google_could_path\":\"gs://bucket\"}";
        remote(stageConfig(0).put("gc_hotupdate_config", hotUpdate));

        AcgNativeBridge.firebaseRemoteConfig();
        // With no zip yet the update fails, and the config callback is held back.
        assertEquals(1, scripts("cc.acg.AcgSdkMgr.hotUpdateFail()").size());
        assertTrue(scripts("cc.acg.AcgSdkMgr.onFirebaseRemoteConfigCallBack(").isEmpty());

        zip("hotupdate/2.8.3.2.zip", "src/main.js", "cc.game.run();");
        // retryToHotUpdate unpacks into the writable path, reports success with 1 and raises the
        // local version to 2.
        AcgNativeBridge.retryToHotUpdate();

        File script = new File(Cocos2dxHelper.getWritablePath(), "src/main.js");
        assertEquals("cc.game.run();", new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8));
        assertEquals(1, scripts("cc.acg.AcgSdkMgr.hotUpdateSuccess(1)").size());
        assertEquals(2, AcgHotUpdateBridge.getInstance().getLocalVersion());
    }
}
