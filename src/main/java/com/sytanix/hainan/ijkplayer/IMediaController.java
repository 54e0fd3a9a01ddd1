package com.sytanix.hainan.ijkplayer;

import android.view.View;
import android.widget.MediaController;

/***
 * 提供一个统一的控制器接口
 */
public interface IMediaController {

	/**
	 * 设置 MediaPlayer
	 *
	 * @param player 播放器控制接口
	 */
	void setMediaPlayer(MediaController.MediaPlayerControl player);

	/**
	 * 设置控制器footer
	 */
	void setAnchorView(View view);

	/**
	 * 控制器可用
	 */
	void setEnabled(boolean enabled);

	/**
	 * 显示控制器
	 */
	void show();

	/**
	 * 显示控制器
	 *
	 * @param timeout 多久后自动隐藏
	 */
	void show(int timeout);

	/**
	 * 解决全屏状态下，因为控制器显示，但是位置在屏幕外所以显示不见的问题
	 */
	void showOnce(View v);

	/**
	 * 是否正在显示
	 */
	boolean isShowing();

	/**
	 * 隐藏
	 */
	void hide();

}
