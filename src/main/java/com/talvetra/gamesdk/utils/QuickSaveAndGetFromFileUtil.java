/*
 * Persists a token string and a name string as two files in the directory from
 * FileUtils.getSdkDir. Each value is encoded with Utils.L1Encrypt on write and decoded with
 * Utils.L1Decrypt on read, both using key 19, so the two sides must keep that key in step. Every
 * public method resolves its file through getTokenFile or getNameFile first, and does nothing or
 * returns null when the SDK directory is unavailable. Write, read and delete for each value are
 * independent, and a write replaces whatever the file held.
 */
package com.talvetra.gamesdk.utils;

import com.talvetra.gamesdk.log.MoMoLog;

import java.io.File;
import java.io.IOException;

public class QuickSaveAndGetFromFileUtil {

    /**
     * Returns null when FileUtils.getSdkDir gives no directory; every caller treats that as
     * storage being unavailable.
     */
    static File getTokenFile(){
        File sdkDir = FileUtils.getSdkDir();
        if(sdkDir == null){
            return null;
        }
        return new File(sdkDir,"oooa");
    }

    public static void writeTokenToFile(String token){
        File tokenFile = getTokenFile();
        if(tokenFile == null){
            return;
        }
        // A null token is ignored rather than clearing the file, so an earlier token stays on
        // disk; deleteTokenQuickFile is the way to remove it.
        if(token != null){
            try {
                FileUtils.writeStr(tokenFile,Utils.L1Encrypt(token,19));
                MoMoLog.i("保存token外部");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Three outcomes: null when there is no SDK directory or reading throws IOException, an empty
     * string when FileUtils.readStr returns null, otherwise the decrypted text.
     */
    public static String getTokenFromFile(){
        MoMoLog.i("从外部获取token");
        File tokenFile = getTokenFile();
        if(tokenFile == null){
            MoMoLog.i("file 为null");
            return null;
        }
        try {
            MoMoLog.i("file 不为null");
            String token = FileUtils.readStr(tokenFile);
            if(token == null){
                token = "";
            }
            else{
                token = Utils.L1Decrypt(token,19);
            }
            // 不在日志中输出token明文
            MoMoLog.i("外部存储的快速登录token=" + (token == null ? "null" : "***"));
            return token;
        } catch (IOException e) {
            MoMoLog.i("外部存储的快速登录token=IOException");
            e.printStackTrace();
        }
        return null;
    }

    public static void deleteTokenQuickFile(){
        File tokenFile = getTokenFile();
        if(tokenFile == null){
            return;
        }
        MoMoLog.i("删掉外部存储的token的文件");
        // The boolean result of delete is ignored, so callers cannot tell a missing file or a
        // failed delete from a successful one.
        tokenFile.delete();
    }

    public static void writeNameToFile(String name){
        File nameFile = getNameFile();
        if(nameFile == null){
            return;
        }
        if(name != null){
            try {
                FileUtils.writeStr(nameFile,Utils.L1Encrypt(name,19));
                MoMoLog.i("保存name外部");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    static File getNameFile(){
        File sdkDir = FileUtils.getSdkDir();
        if(sdkDir == null){
            return null;
        }
        return new File(sdkDir,"ooon");
    }

    public static String getNameFromFile(){
        MoMoLog.i("从外部获取name");
        File nameFile = getNameFile();
        if(nameFile == null){
            MoMoLog.i("file 为null");
            return null;
        }
        try {
            MoMoLog.i("file 不为null");
            String name = FileUtils.readStr(nameFile);
            if(name == null){
                name = "";
            }
            else{
                name = Utils.L1Decrypt(name,19);
            }
            MoMoLog.i("外部存储的快速登录name=" + name);
            return name;
        } catch (IOException e) {
            MoMoLog.i("外部存储的快速登录name=IOException");
            e.printStackTrace();
        }
        return null;
    }

    public static void deleteNameQuickFile(){
        File nameFile = getNameFile();
        if(nameFile == null){
            return;
        }
        MoMoLog.i("删掉外部存储的name的文件");
        nameFile.delete();
    }

}
