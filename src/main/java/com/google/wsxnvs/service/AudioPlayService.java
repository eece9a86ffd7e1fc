/*
 * Streams audio from the native library into an 8 kHz mono 16-bit PCM AudioTrack on a background
 * thread. Each frame from getAudioFrame is appended to the 2048-byte m_ply_bytes staging array,
 * which is written to the track once it holds at least the track's minimum buffer size. The static
 * m_keep_running and m_pause_running flags control the loop from outside; the service never sets
 * m_keep_running true itself, so the caller must do so before starting it. When the loop ends, the
 * track and the library audio are closed and the service stops itself.
 */
package com.google.wsxnvs.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.IBinder;
import android.util.Log;

import com.google.LibAPI;

import java.nio.ByteBuffer;

public class AudioPlayService extends Service {

	public static volatile boolean m_keep_running = false;
	/**
	 * While set, the thread sleeps in one-second steps and fetches no frames, so no audio is
	 * written.
	 */
	public static volatile boolean m_pause_running = false;
	protected int         m_out_buf_size;
	protected AudioTrack  m_out_trk;
	protected byte[]      m_out_bytes;
	protected byte[]      m_ply_bytes;
	private final static int	m_max_size = 10*1024; 

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v("tag", "onStartCommand.....");
		try{
			
			// This size also sets the capacity of the frame buffer in RunProc and the threshold
			// for writing staged bytes to the track.
			m_out_buf_size = AudioTrack.getMinBufferSize(8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT );

			m_out_trk = new AudioTrack(AudioManager.STREAM_SYSTEM, 
				8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				m_out_buf_size, AudioTrack.MODE_STREAM);

			m_out_bytes = new byte[m_max_size]; 
			m_ply_bytes = new byte[2048]; 
			
			Log.v("tag", "m_out_buf_size = " + m_out_buf_size);
		}catch(Exception e){
			e.printStackTrace();
		}

		Log.v("tag", "Audio onStartCommand....");
		new Thread(new Runnable(){
			public void run(){
				RunProc();
			}
		}).start();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void RunProc() {
		Log.v("tag", "Audio RunProc....");
		LibAPI.OpenAudio();
		int ret,buf_size; 
		// Capacity is the track's minimum buffer size, so frame_len is later checked against this
		// array's length.
		ByteBuffer    pAudioBuffer = ByteBuffer.allocate(m_out_buf_size);
		
		int [] pOutArray = new int[1];
		
		buf_size = 0;
		
		m_out_trk.play();
		
		while(m_keep_running) {
			if(m_pause_running){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				continue;
			}
			Log.v("tag", "getAudioFrame 111111111111111111");
			ret = LibAPI.getAudioFrame(pAudioBuffer, pOutArray);
			Log.v("tag", "getAudioFrame 222222222222222222");
			if (ret == 0) {
				Log.v("tag", "pOutArray[0] = " + pOutArray[0]);
				Log.v("tag", "pAudioBuffer.array().length = " + pAudioBuffer.array().length);
				Log.v("tag", "continue.. saved_size = " + buf_size);
				byte[] tmpbyte = pAudioBuffer.array();
				int frame_len = pOutArray[0];
				// Drops any length that is negative or larger than the buffer before it is used as
				// a copy count.
				if (frame_len < 0 || frame_len > tmpbyte.length) {
					continue;
				}
				// Writes the staged bytes first when the new frame would not fit: with 1600 bytes
				// staged and a 640-byte frame, 2240 exceeds 2048, so 1600 bytes are written and
				// the frame is copied to position 0.
				if (buf_size > 0 && buf_size + frame_len > m_ply_bytes.length) {
					m_out_trk.write(m_ply_bytes, 0, buf_size);
					buf_size = 0;
				}
				// A frame bigger than the whole staging array bypasses it and goes to the track
				// directly.
				if (frame_len > m_ply_bytes.length) {
					m_out_trk.write(tmpbyte, 0, frame_len);
					continue;
				}
				for(int i=buf_size; i < (frame_len+buf_size) ; i++){
					m_ply_bytes[i] = tmpbyte[i-buf_size];
				}
				buf_size += frame_len;
				
				// Writes once the staged audio reaches the track's minimum buffer size; the write
				// and the reset happen together so no bytes are played twice.
				if(buf_size >= m_out_buf_size){
			    	Log.v("tag", "------>saved_size = " + buf_size);
					m_out_trk.write(m_ply_bytes, 0, buf_size);
					buf_size = 0;
				}
				continue;
			}
		}
		// Stops the track before releasing it, and closes the library audio only after the track
		// is gone.
		m_out_trk.stop();
		m_out_trk.release();
		Log.v("tag", "Audio service stopSelf...  to CloseAudio....");
		LibAPI.CloseAudio();
		Log.v("tag", "Audio service stopSelf...  finished CloseAudio....");
		pAudioBuffer.clear();
		
		stopSelf();
		return;
		
	}
	
	@Override
	public void onDestroy(){
		
		Log.v("tag", "Audio service destroy...");
		super.onDestroy();
	}
}
