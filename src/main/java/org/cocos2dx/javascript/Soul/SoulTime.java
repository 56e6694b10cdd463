/*
 * Fetches the current time from a list of NTP servers on a background thread, falling back to the
 * device clock once every server has failed. start launches a thread that queries the server at
 * mIdx; on failure the index advances and a new thread tries the next server, so servers are tried
 * one at a time in array order. Each result is stored in mCurTime for getTime and reported as an
 * analytics event.
 */
package org.cocos2dx.javascript.Soul;

import android.util.Log;

import java.util.Date;

import org.cocos2dx.javascript.SDKWrapper;

public class SoulTime {
    private static SoulTime mInstace;
    /**
     * Volatile because it is written on worker threads and read by callers of getTime; it stays 0
     * until the first attempt finishes.
     */
    private volatile long mCurTime = 0 ;
    private int mIdx = 0;
    private String mNtps[] = new String[] {"pool.ntp.org","time.google.com","time.windows.com","time.apple.com","ntp.aliyun.com"};

    private boolean init(){
        return true;
    }

    public static SoulTime getInstance(){
        if(mInstace==null){
            mInstace = new SoulTime();
            mInstace.init();
        }
        return mInstace;
    }

    public long getTime(){
        return mCurTime;
    }
    public String getUrl(){
        return mNtps[mIdx];
    }

    protected void ntpTime(){
        // After all five servers have failed, mIdx equals 5 and the device clock is used instead.
        if(mIdx>=mNtps.length){
            Date data = new Date();
            mCurTime = data.getTime();
            Log.d("jswrapper","ntp time fail");
            SDKWrapper.getInstance().event("SOUl_SDK_NTP_TIME",String.valueOf(mCurTime));
            return;
        }
        SntpClient client = new SntpClient();
        if(client.requestTime(getUrl(),3000)) {
            mCurTime = client.getNtpTime();
            SDKWrapper.getInstance().event("SOUl_SDK_NTP_TIME",String.valueOf(mCurTime));
        }else{
            // Move to the next server and retry on a fresh thread.
            mIdx+=1;
            checkNetWork();
        }
        Log.d("jswrapper",String.valueOf(mCurTime));
        Log.d("jswrapper", String.valueOf(mIdx));
    }

    public void checkNetWork(){
        new Thread(){
            public void run(){
                ntpTime();
            }
        }.start();
    }
    public void start(){
        checkNetWork();
    }
}
