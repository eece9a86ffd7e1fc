/*
 * Thin Java binding over native playback and device-control code: the static initializer loads two
 * native libraries, and every method here is a static native stub that JNI resolves against them
 * by name. The class has no fields, so any login, playback or recording state is kept by the
 * native code. Screens call these stubs directly; for example, the desktop screen calls logout
 * from a background thread after it closes.
 */
package com.google;

import java.nio.ByteBuffer;

/**
 * Loading happens once, when the class is first initialized; if either library is missing, the
 * initializer throws UnsatisfiedLinkError, and every later use of the class fails with
 * NoClassDefFoundError.
 */
public class LibAPI {

    static {
        //外部的so文件先load
        System.loadLibrary("ffmpeg");

        //封装代码最后编译出的so库load
        System.loadLibrary("nvsplayer");
    }

    //////////////////////////////////////////////////////////////////////////
    //Redefine library interface for android.
    public static native int InitLibInstance();
    public static native int DeleteLibInstance();

    public static native int SetMode(int nMode);

    public static native int RequestLogin(String strAddr, int nPort, String strUserName, String strPwd);
    public static native int RequestLoginEx(String strAddr, int nPort,String strUserName, String strPwd, String strAdmUsrPwd);
    public static native int RequestLogout();

    public static native int SetPuImageEncodePara(int puid, int nParaList[]);
    public static native int GetPuImageEncodePara(int puid, int nParaList[]);

    public static native int SetPuImageDisplayPara(int puid, int nParaList[]);
    public static native int GetPuImageDisplayPara(int puid, int nParaList[]);

    public static native int DoCruise(int puid, int nCruiseNo, int nSpeed, int nCommand);
    public static native int DoPreset(int puid, int nType, int wPreset, int nCommand);
    public static native int DomeControl(int nChannel, int nCommand, int nSpeed, String strAction);

    public static native int OpenAudio();
    public static native int CloseAudio();
    public static native int StartPlay(int nChannelNo);
    public static native int StopPlay();
    public static native int StartRecord(String strPath);
    public static native int StopRecord();
    public static native int startPlayRecord(String strPath, int[] nPlayInfo);
    public static native int stopPlayRecord();
    
    public static native int getAudioFrame(ByteBuffer buffer, int[] nAudioInfo);
    public static native int getOneFrame(ByteBuffer buffer, int[] nVideoInfo);
    public static native int getCurPlayTime();
    public static native int getRecordFrame(ByteBuffer buffer, int[] nVideoInfo);

    public static native int setCurPlayTime(int dwTime);
    public static native int setPlaybackMode(int hasAudio);
    public static native int setPumpingFrame(int nTimes);
    public static native int getFrameNum();
    
    /**
     * Java arrays are passed by reference, so values the native code stores into nCount or the
     * other int arrays are visible to the caller after the call returns.
     */
    public static native String[] GetDeviceList(int[] nCount, int nGroupID);

    public static native String[] GetAlarmList(int[] nCount);
    public static native int SubNotifyInfo(long hwnd, int bSub);
    public static native int RemoteAlarmEnable(int nEnable, int wTimeOut);

	public static native int GetConnectStatus();
	public static native int GetCheckCode(String strIP, int nPort, String strUserName, String strUserPwd);

}
