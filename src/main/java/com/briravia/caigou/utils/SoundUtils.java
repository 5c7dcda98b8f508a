/*
 * Wraps one SoundPool that loads three raw sounds at construction and plays them by the keys 1 to
 * 3. The constructor builds the pool and starts loading, play and play1 fire a sample once or
 * looping, and release frees the pool when the owner is done.
 */
package com.briravia.caigou.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.briravia.caigou.R;

import java.util.HashMap;

/**
 * Description:声音效果工具类
 */
public class SoundUtils {
	/** 声音池 */
	private SoundPool mSoundPool = null;

	/** 加载音效ID */
	private HashMap<Integer, Integer> soundID = new HashMap<Integer, Integer>();
	private AssetManager aManager;

	public SoundUtils(Context context) {
		try {
			initSP(context);
		} catch (Exception e) {
			e.printStackTrace();
			// Initialization errors are only logged, so the constructor never throws.
			LogUtils.showLog("soundUtils:" + e.getMessage());
		}

	}

	/**
	 * 初始化SoundPool对象
	 */
	private void initSP(Context context) throws Exception {
		//这里注意，如果android版本>=5.0的话，需要声明以下AudioAttributes对象，才能播到声音
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From API 21 the pool is built with a Builder, allowing at most 2 samples to sound at
			// the same time.
			SoundPool.Builder builder = new SoundPool.Builder();
			//传入音频数量
			builder.setMaxStreams(2);
			//AudioAttributes是一个封装音频各种属性的方法
			AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
			//设置音频流的合适的属性
			attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
			//加载一个AudioAttributes
			builder.setAudioAttributes(attrBuilder.build());
			mSoundPool = builder.build();
		} else {
			mSoundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);//第一个参数是可以支持的声音数量，第二个是声音类型，第三个是声音品质
		}


		if (soundID != null) {
			// Clearing first keeps every key pointing only at a sample id from the pool just
			// created.
			soundID.clear();
		}

		// load returns a sample id at once while decoding continues in the background, and the map
		// keeps caller key to sample id, e.g. key 2 to the id of sound1.
		soundID.put(1, mSoundPool.load(context, R.raw.anniu1, 1));
		soundID.put(2, mSoundPool.load(context, R.raw.sound1, 1));
		soundID.put(3, mSoundPool.load(context, R.raw.bg_music, 1));
	}

	/**
	 * 播放音效
	 */
	public void play(int index) {
		// Arguments are left and right volume 1, priority 0, loop 0 (play once) and rate 1; a key
		// other than 1 to 3 gives null, and unboxing it throws NullPointerException.
		mSoundPool.play(soundID.get(index), 1, 1, 0, 0, 1);
		LogUtils.showLog("soundID:" + soundID.size());
	}
	public void play1(int index) {
		// Loop value -1 repeats the sample until the stream is stopped.
		mSoundPool.play(soundID.get(index), 1, 1, 0, -1, 1);
		LogUtils.showLog("soundID:" + soundID.size());
	}

	/**
	 * 释放播放器
	 */
	public void release() {
		mSoundPool.release();
	}
}
