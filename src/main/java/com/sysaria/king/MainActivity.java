/*
 * Runs a game menu shell inside a ViewFlipper. onCreate fetches the user's coin balance from the
 * ad SDK into mTotal, prepares a looping background MediaPlayer and wires the buttons. It then
 * schedules mRun1 and mRun2, 2000 ms apart, to move the flipper from child 0 to 1 to 2 and start
 * the music. The menu buttons open dialogs, toggle the music, cycle a difficulty label, and switch
 * between children 2 and 3. mPlayer being null is the shared 'no audio' state that every audio
 * path checks, and mTotal gates the offer-wall button.
 */
package com.sysaria.king;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.uucun.adsdk.UUAppConnect;
import com.uucun.adsdk.UpdatePointListener;

import java.io.IOException;

public class MainActivity extends Activity {
	//积分
	private int mTotal = 0;
	//积分单位
	private String mUnit = "";
	//时间管理器
	private Handler mHandler = null;
	//任务1
	private Runnable mRun1 = null;
	//任务2
	private Runnable mRun2 = null;
	//播放器
	private MediaPlayer mPlayer = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		//广告SDK
		UUAppConnect.getInstance(this).initSdk();
		// The balance arrives asynchronously, so until onSuccess runs mTotal stays 0, and a quick
		// tap on button5 reports 0 coins; onError keeps the previous values.
		UUAppConnect.getInstance(this).getPoints(new UpdatePointListener(){
			public void onSuccess(String unit, int total){
				mUnit = unit;
				mTotal = total;
			}
			
			public void onError(String message){
				
			}
		});
		
		//播放音频
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Prepared here but started only by mRun2 or the sound button; loopListener restarts it at
		// each end so it loops.
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnCompletionListener(loopListener);

		// The descriptor's offset and length mark the raw resource's span inside the packaged
		// file, and try-with-resources closes it once prepare has read it.
		try (AssetFileDescriptor file = this.getResources().openRawResourceFd(R.raw.bg)) {
			mPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),file.getLength());
			mPlayer.setVolume(0.8f, 0.8f);
			mPlayer.prepare();
		} catch (IOException e) {
			// A null player marks audio as unavailable for the completion, back-key, splash and
			// sound-button code.
			mPlayer = null;
		}
		
		Button btn = findViewById(R.id.button1);
		btn.setOnClickListener(new DownData());
		btn = findViewById(R.id.button2);
		btn.setOnClickListener(new DownData());
		btn = findViewById(R.id.button3);
		btn.setOnClickListener(new DownData());
		
		//游戏说明
		btn = findViewById(R.id.button4);
		btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ViewFlipper view = findViewById(R.id.flipper);
				view.setDisplayedChild(3);
				
			}	
		});
		
		//积分墙
		btn = findViewById(R.id.button5);
		btn.setOnClickListener(new DownAction());
		
		//音效开关
		btn = findViewById(R.id.button6);
		btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Button tmp = findViewById(R.id.button6);
				// The label text is the only on/off state, so any text other than the exact 'on'
				// label takes the else branch, which starts playback and sets the label to on.
				if( tmp.getText().equals("音效--开") ){
					if( mPlayer != null )
						mPlayer.pause();
					tmp.setText("音效--关");
				}else{
					if( mPlayer != null )
						mPlayer.start();
					tmp.setText("音效--开");
				}
			}	
		});
		
		//难度选择
		btn = findViewById(R.id.button7);
		btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Button tmp = findViewById(R.id.button7);
				// Cycles easy, medium, hard, then back to easy; an unrecognised label also resets
				// to easy, and the label is the only place the choice is kept.
				if( tmp.getText().equals("难度--简单") ){
					tmp.setText("难度--中等");
				}else if( tmp.getText().equals("难度--中等") ){
					tmp.setText("难度--困难");
				}else{
					tmp.setText("难度--简单");
				}					
			}	
		});
		
		//返回到游戏
		btn = findViewById(R.id.button8);
		btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ViewFlipper view = findViewById(R.id.flipper);
				view.setDisplayedChild(2);				
			}	
		});
		
		//架设时间管理器
		mHandler = new Handler();
		// mRun1 shows child 1 and queues mRun2, so child 2 appears and music starts about 4000 ms
		// after onCreate.
		mRun1 = new Runnable()
		{
			@Override
			public void run() {
				ViewFlipper view = findViewById(R.id.flipper);
				view.setDisplayedChild(1);
				mHandler.postDelayed(mRun2, 2000);
			}
		};
		mRun2 = new Runnable()
		{
			@Override
			public void run() {
				ViewFlipper view = findViewById(R.id.flipper);
				view.setDisplayedChild(2);
				if( mPlayer != null )
					mPlayer.start();
			}
		};
		mHandler.postDelayed(mRun1, 2000);
		
	}
	
	// When we get to the end, we play the sound from the beginning. 
	private final OnCompletionListener loopListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Seeking to 0 before start replays the track from the beginning.
			mPlayer.seekTo(0);
			mPlayer.start();
		}
	};
	
	//处理back键
	public boolean onKeyDown(int keyCode, KeyEvent event){  
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			ViewFlipper view = findViewById(R.id.flipper);
			// Child 3 is the page from button4, so back returns to child 2 and consumes the key.
			// From other pages, a non-null player is stopped and released and the process exits.
			// With no player, default back handling runs.
			if( view.getDisplayedChild() == 3 ){
				view.setDisplayedChild(2);
				return true;
			}else{
				if( mPlayer != null ){
	                mPlayer.stop();
	                mPlayer.release();
	                System.exit(0);
				}
			}			
	     }
	     return super.onKeyDown(keyCode, event);    
	}
	
	//显示广告对话框
	private void showAdv(){
		AlertDialog.Builder tmp = new AlertDialog.Builder(MainActivity.this);
		// States the 50-coin price with the current mTotal; OK opens the offer wall.
		tmp.setMessage("下载该镜像需要50金币，您目前有"+mTotal+"金币，请获取更多金币");
		tmp.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				UUAppConnect.getInstance(MainActivity.this).showOffers();//显示广告墙
			}
		});
		tmp.show();
	}	
	
	private class DownData implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Shared by buttons 1 to 3; the empty OK handler means the dialog only informs and
			// closes.
			AlertDialog.Builder tmp = new AlertDialog.Builder(MainActivity.this);
			tmp.setMessage("请先下载镜像");
			tmp.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {	
					
				}
			});
			tmp.show();
		}
	}
	
	private class DownAction implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// At 50 or more, the whole mTotal is passed to spendPoints, and every outcome ends in
			// showAdv. On success mTotal takes currentTotal, so the dialog shows the new count.
			// Below 50, for example 30, the dialog opens directly and shows 30.
			if( mTotal >= 50 ){
				UUAppConnect.getInstance(MainActivity.this).spendPoints(mTotal,new UpdatePointListener() {
						public void onSuccess(String unit, int currentTotal) {
							mUnit = unit;
							mTotal = currentTotal;
							showAdv();
						}
						public void onError(String message) {
							showAdv();
						}
				});
			}else{
				showAdv();
			}
		}
	}		
}
