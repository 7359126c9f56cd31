package dratevel;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class TTSOperate
{
	public static final int TTS_LAN_CHINEASE = 0; //中文
	public static final int TTS_LAN_CANTONESE = 1; //粤语
	public static final int TTS_LAN_ENGLISH = 2; //英文
	
	public static final int TTS_SEX_FEMALE = 0; //女声 中文、英文
	public static final int TTS_SEX_MALE = 1; //男声 只有中文
	
	/**
	 * Speed levels run 1 to 7: 1 to 3 are slower, 4 is normal, and 5 to 7 are faster.
	 */
	public static final int TTS_SPEED_NORMAL_S3  = 1;
	public static final int TTS_SPEED_NORMAL_S2 = 2;
	public static final int TTS_SPEED_NORMAL_S1 = 3;
	public static final int TTS_SPEED_NORMAL = 4;
	public static final int TTS_SPEED_NORMAL_A1 = 5;
	public static final int TTS_SPEED_NORMAL_A2 = 6;
	public static final int TTS_SPEED_NORMAL_A3 = 7;
	
	
	private static final String TAG = "TTSOperate";
	static
	{
		//动态链接库
		System.loadLibrary("mtts");
	}
	
	private static boolean isInit = false;
	private static MyThread mRenderPro; //朗读线程
	private static Thread  mThread;
	private static AudioTrack mAudio = null;
	private static String mRenderText = null;
	private static volatile int mSynthReturn = 0;
	/**
	 * These values match AudioTrack.PLAYSTATE_STOPPED, PAUSED and PLAYING, so they line up with
	 * getPlayStatus.
	 */
	private static volatile int mReadState = AudioTrack.PLAYSTATE_STOPPED; //3 正在读音频 2 暂停读 1 停止读
	
	private static ITTSCallBack mCall = null;
	
	//传递数据用
	private static MyHandler mHandler;
	
	@Override
	protected void finalize() throws Throwable
	{
        uninitTTS(); //卸载TTS
        if(mAudio != null)
        {
        	mAudio.release();
        	mAudio = null;
        }
        super.finalize();
    }
	
	
	/**
	 * 初始化一次即可，全局只需一次
	 * @param cfgfn  配置文件
	 * @param languageParam 语言
	 * @param sexParam  性别 女声 男声
	 * @param speedParam 语速 1 2 3慢  4 正常 5 6 7快
	 * @return 是否已初始化成功
	 */
	public static boolean initTTS(String cfgfn, int languageParam, int sexParam, int speedParam) //初始化TTS
	{
		// The native engine is set up only once. Later calls return the cached result and ignore
		// their parameters, so use setTTSParam to change them.
		if(!isInit)
		{
			isInit = jniInitTTS(cfgfn, languageParam, sexParam, speedParam);
			Log.d(TAG, "isTnit = " + isInit);
		}
		return isInit;
	}
	
	public static void uninitTTS() //销毁初始化TTS
	{
		if(isInit)
		{
			//先销毁控件 再销毁TTS资源
			jniUninitTTS();
			isInit = false;
		}
	}

			
	//初始化朗读引擎并设置朗读参数
	private static native boolean jniInitTTS(String cfgfn, int languageParam, int sexParam, int speedParam);
	
	private  static native void   jniUninitTTS();
	
	
	public static void renderTxt(String renderText, ITTSCallBack call)
	{
		int nIVoiceFreq = 16000;
		//start and render
		if(!isInit)
		{
			return;
		}
		// A reading still running is stopped, and the previous track released, first.
		ttsStop();
		int audioBufSize= AudioTrack.getMinBufferSize(nIVoiceFreq,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT); //每次渲染的大小
		// The buffer is four times the minimum. At 16 kHz, mono, 16-bit, one second of audio is
		// 32000 bytes.
		mAudio = new AudioTrack(AudioManager.STREAM_MUSIC,
				nIVoiceFreq,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				audioBufSize*4,
				AudioTrack.MODE_STREAM);
		mAudio.play();
		// The no-argument Handler binds to the calling thread's Looper, so renderTxt must run on a
		// thread that has one.
		mHandler = new MyHandler();
		mRenderPro = new MyThread();
		mRenderPro.setRenderText(renderText); //设置朗读的文字
		mThread = new Thread(mRenderPro);
		// Set before the thread starts, so a ttsStop right after this waits for the thread.
		mSynthReturn = 0;
		mReadState = AudioTrack.PLAYSTATE_PLAYING;
		mThread.start();
		
		// ttsFinishStatus dereferences mCall, so it must be set before the finish message is
		// handled.
		mCall = call;
		mAudio.setPlaybackPositionUpdateListener(audioListener);
		
	}
	
	//语音合成进度回调
	public static void callbackSynthProgress(int max, int progress)
	{
	}
	
	//返回 0 表示没有出错
	//暂停
	public static int callbackSynthText(byte [] abuf)
	{
		// This is called from native code on the render thread. It holds while state is 2
		// (paused). The return value goes back to the native caller: ttsStop sets it to 2, and
		// renderTxt and run() reset it to 0.
		while(mReadState == AudioTrack.PLAYSTATE_PAUSED) {}
		mAudio.write(abuf, 0, abuf.length);
		return mSynthReturn;
	}
	
	private static native void jniRenderTxt(String str);
	
	private static  native boolean  jniSetTTSParam(int languageParam, int sexParam, int speedParam);
	
	/**
	 * Returns 0 when not initialised or when there is no track. Otherwise it returns the
	 * AudioTrack play state.
	 */
	public   static int  getPlayStatus()
	{
		if(!isInit)
		{
			return 0;
		}
		if(mAudio == null)
		{
		    return 0;
		}
		return  mAudio.getPlayState();
	}
	
	
	public  static void   ttsPause() //暂停正在朗读的状态
	{
		if(!isInit)
		{
			return;
		}
		if(mAudio == null)
		{
			return;
		}
		if(mReadState == AudioTrack.PLAYSTATE_PLAYING)
		{
			mAudio.pause();
			mReadState = AudioTrack.PLAYSTATE_PAUSED;
		}
	}
	public  static void   ttsContinue()  //继续
	{
		if(!isInit)
		{
			return;
		}
		if(mAudio == null)
		{
			return;
		}
		if(mReadState == AudioTrack.PLAYSTATE_PAUSED)
		{
			mAudio.play();
			mReadState = AudioTrack.PLAYSTATE_PLAYING;
		}
	}
	
	public static	void ttsStop()   //停止当前的渲染状态
	{
		if(!isInit)
		{
			return;
		}
		if(mReadState != AudioTrack.PLAYSTATE_STOPPED)
		{
			mReadState = AudioTrack.PLAYSTATE_STOPPED;
			mSynthReturn = 2;
	        // This waits until run() has reset mSynthReturn to 0 and the render thread has ended,
	        // so the track is not released while the thread still writes to it.
	        while(mSynthReturn != 0 || mThread.isAlive()) {}
	        mHandler.removeCallbacksAndMessages(null); //停止时不回调读完
		}
		//处理完之前的数据
		if(mAudio != null)
		{
			mAudio.release();
			mAudio = null;
		}
	}
	
	//运行在另外一个线程
	private static   AudioTrack.OnPlaybackPositionUpdateListener audioListener = new AudioTrack.OnPlaybackPositionUpdateListener() 
	{
		@Override
		public void   onMarkerReached(AudioTrack track) 
		{
		} 
		@Override
		public void   onPeriodicNotification(AudioTrack track) 
		{
		} 
	};

	
	public static void  ttsFinishStatus() //处理读完时的回调
	{
		mCall.ttsReadStatus(1);
	}
	
	
	public   static void  setTTSParam(int languageParam, int sexParam, int speedParam)
	{
		if(!isInit)
		{
			return;
		}
		jniSetTTSParam(languageParam, sexParam, speedParam);
	}
	static class MyThread implements Runnable 
	{
		private String mRenderText = null;   
		@Override
		public void run() 
		{
			jniRenderTxt(mRenderText);  
			// This is reached only after native synthesis returns, whether it finished or was
			// stopped.
			mAudio.stop();
			mReadState = AudioTrack.PLAYSTATE_STOPPED;
			mSynthReturn = 0;
			//通知处理UI
			Message m = new Message();
			Bundle b = new Bundle();
			b.putLong("ThreadID", mThread.getId());
			m.setData(b);
			//通知发送数据
			mHandler.sendMessage(m);
		}
		public void setRenderText(String text)
		{
			mRenderText = text;
		}
	}
	
	static class MyHandler extends Handler
	{
		public MyHandler() 
		{
			super();
		}
		public MyHandler(Looper looper)
		{
			super(looper);
		}
		//处理完成
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// This compares against the current thread id, so a message from an earlier render
			// thread that a later renderTxt replaced is ignored.
			if(bundle.getLong("ThreadID") == mThread.getId())
			{
				// It waits for the thread to end first.
				while (mThread.isAlive()) {}
				ttsFinishStatus();
				
			}
		}
	}
	
	
}
