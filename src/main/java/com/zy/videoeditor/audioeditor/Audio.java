/*
 * Describes one audio clip: a static factory probes a file or asset with MediaExtractor for sample
 * rate, channel count, duration and sample bit depth. Edit settings (volume, speed, cut range and
 * global offset, in microseconds) are mirrored in seconds into a ComposeInfo. asynConvertToPcm
 * queues decoding to a PCM file on one static worker thread shared by all instances, and getInfo
 * returns the ComposeInfo only after that file exists. waitPcmConvertor blocks until the queue
 * drains or about ten seconds pass. releasePcmConvertor stops the worker, and release deletes the
 * clip's PCM file.
 */
package com.zy.videoeditor.audioeditor;

import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.zy.gpunodeslib.ResourcesUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class Audio{
	public static class Constant
	{
		public static String SUFFIX_PCM = ".pcm";
		public static String SUFFIX_WAV = ".wav";
		public static final int OneSecond = 1000;//剪切精度是ms,而微妙提取出来的是us,需要除以1000
		public static boolean isBigEnding;
		public static final int NormalMaxProgress = 100;

		public static final String NAME = "AudioEdit";
		public static final int ExportSampleRate = 48000;//指定采样率
		public static final int ExportChannelNumber = 2;//指定导出双声道
		public static final int ExportByteNumber = 2;//每个采样的字节数
	}

	public class AudioMsg
	{
		public String type;
		public String path;
		public String msg;

		public AudioMsg(String type,String path,String msg)
		{
			this.type = type;
			this.path = path;
			this.msg = msg;
		}

		public AudioMsg(String type,String msg)
		{
			this.type = type;
			this.msg = msg;
		}
	}
	
	/**
	 * Mix parameters for one clip, with times in seconds; pcmPath and decode are filled in by
	 * convertToPcm.
	 */
	public class ComposeInfo
	{
		public String audioPath = null;
		public String pcmPath = null;
		public int sampleRate = Constant.ExportSampleRate;
		public float globalAttachTime = 0.0f;
		public float weight = 1.0f;
		public float speed = 1.0f;
		public float cutStartTime = 0.0f;
		public float cutEndTime = 0.0f;
		/**
		 * Stays false until convertToPcm finds the PCM file on disk, and while false getInfo
		 * returns null.
		 */
		public boolean decode = false;

		public void release()
		{

		}

		@Override
		protected void finalize() throws Throwable {
			release();
			super.finalize();
		}
	}
	
	public String path;
	public String name;
	public float volume = 1.0f;
	public int channel = 2;
	public int sampleRate = 48000;
	public int bitNum = 16;
	public long duration = 0L;//音频时长
	public long globalOffsetPts = 0L;//第一个音频在全局的起始时间
	
	public long startTimeStamp = 0L;//裁剪的起始时间
	public long endTimeStamp = 0L;//裁剪的结束时间

	public float speed = 1.0f;
	public ComposeInfo info = null;

	public boolean isSystem = false;

	/**
	 * Runs before any setter, so info starts with a null path, weight 1, speed 1 and all times 0;
	 * the setters and getInfo keep it in step afterwards.
	 */
	public Audio()
	{
		
		info = new ComposeInfo();
		info.audioPath = path;
		info.weight = volume;
		info.speed = speed;
		// Microseconds to seconds, e.g. 2,500,000 divided by 1,000,000 gives 2.5f.
		info.globalAttachTime = globalOffsetPts / (float)1000000;
		info.cutStartTime = startTimeStamp / (float)1000000;
		info.cutEndTime = endTimeStamp / (float)1000000;
	}

	public String getPath()
	{
		return path;
	}
	public void setPath(String p)
	{
		path = p;
		info.audioPath = path;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String n)
	{
		name = n;
	}
	public float getVolume()
	{
		return volume;
	}
	public void setVolume(float v)
	{
		volume = v;
		info.weight = v;
	}
	public int getChannel()
	{
		return channel;
	}
	public void setChannel(int c)
	{
		channel = c;
	}
	public int getSampleRate()
	{
		return sampleRate;
	}
	public void setSampleRate(int s)
	{
		sampleRate = s;
		// info.sampleRate changes only here; the factories assign the sampleRate field directly
		// and leave info at its default of 48000.
		info.sampleRate = sampleRate;
	}
	public int getBitNum()
	{
		return bitNum;
	}
	public void setBitNum(int b)
	{
		bitNum = b;
	}
	public long getDuration()
	{
		return duration;
	}
	public void setDuration(long d)
	{
		this.duration = d;
	}
	
	/**
	 * pts is in microseconds, like the values read from MediaFormat.
	 */
	public void setCutStartPts(long pts)
	{
		startTimeStamp = pts;
		info.cutStartTime = startTimeStamp / (float)1000000;
	}
	public void setCutEndPts(long pts)
	{
		endTimeStamp = pts;
		info.cutEndTime = endTimeStamp / (float)1000000;
	}
	public void setGlobalPts(long pts)
	{
		globalOffsetPts = pts;
		info.globalAttachTime = globalOffsetPts / (float)1000000;
	}

	public void setSpeed(float s)
	{
		this.speed = s;
		info.speed = s;
	}
	
	/**
	 * Copies the current offset, cut range, volume and speed into info before the decode check,
	 * but not the path or the sample rate.
	 */
	public ComposeInfo getInfo()
	{
		info.globalAttachTime = globalOffsetPts / (float)1000000;
		info.cutStartTime = startTimeStamp / (float)1000000;
		info.cutEndTime = endTimeStamp / (float)1000000;
		info.weight = volume;
		info.speed = speed;
		if(!info.decode)
		{
			return null;
		}
		return info;
	}

	/**
	 * Throws when the file has no audio track or its format lacks a duration, and releases the
	 * extractor on those paths.
	 */
	public static Audio createAudioFromFile(File audioFile) throws Exception
	{
		Audio audio = null;

		MediaExtractor extractor = new MediaExtractor();
		try{//android 29以上，获取不能直接读取的目录下的文件路径异常
			extractor.setDataSource(audioFile.getPath());
		}catch (Exception e){
			e.printStackTrace();
			// If the path cannot be opened directly, the file is handed over by descriptor; the
			// stream is closed once setDataSource returns.
			FileInputStream fis = new FileInputStream(audioFile);
			try {
				FileDescriptor fd = fis.getFD();
				extractor.setDataSource(fd);
			} finally {
				fis.close();
			}
		}
		int numTracks = extractor.getTrackCount();
		MediaFormat format = null;
		// numTracks serves as a "not found" marker, because no track index can equal it.
		int trackId = numTracks;
		for (int i = 0; i < numTracks; ++i) {//查找音轨
			format = extractor.getTrackFormat(i);
			if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
				extractor.selectTrack(i);
				trackId = i;
				break;
			}
		}
		if (trackId == numTracks) {
			extractor.release();
			throw new Exception("No audio track found in " + audioFile);
		}

		audio = new Audio();
		audio.setName(audioFile.getName());
		// Assigned directly rather than through setPath, so info.audioPath stays null until
		// setPath or convertToPcm runs.
		audio.path = audioFile.getAbsolutePath();

		//获取音频采样率
		int sampleRate = 48000;
		if(format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
			sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		}
		audio.sampleRate = sampleRate;

		//获取通道数
		int channel = 1;
		if(format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
			channel = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
		}
		audio.setChannel(channel);

		//获取音频时长
		long duration;
		try {
			// getLong throws when the key is absent, so the extractor is released before the
			// exception is rethrown.
			duration = format.getLong(MediaFormat.KEY_DURATION);
		} catch (Exception e) {
			extractor.release();
			throw e;
		}
		audio.setDuration(duration);
		// The cut end defaults to the full length, so an untouched clip spans 0 to duration.
		audio.endTimeStamp = duration;

		// Maps the decoder encoding to bits per sample: 8-bit gives 8, float gives 32, and 16-bit,
		// any other value or a missing key gives 16.
		int pcmencode = AudioFormat.ENCODING_PCM_16BIT;
		if(format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
			pcmencode = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
		}
		switch(pcmencode)
		{
			case AudioFormat.ENCODING_PCM_16BIT:
				audio.setBitNum(16);
				break;
			case AudioFormat.ENCODING_PCM_8BIT:
				audio.setBitNum(8);
				break;
			case AudioFormat.ENCODING_PCM_FLOAT:
				audio.setBitNum(32);
				break;
			default:
				audio.setBitNum(16);
				break;
		}

		extractor.release();
		extractor = null;

		return audio;
	}

	/**
	 * A path that starts with '/' is opened as a filesystem path; anything else is looked up in
	 * the assets. Returns true only when setDataSource succeeded, and an empty string throws on
	 * charAt.
	 */
	public static boolean configAudioPath(MediaExtractor _data_extractor, String _music_path){
		boolean bRet = false;
		if(_music_path.charAt(0) == '/'){//扫描的音频资源文件路径
			try{//MediaExtractor只能读取非私有目录的文件
				_data_extractor.setDataSource(_music_path);
				bRet = true;
			}catch (Exception e){
				e.printStackTrace();
				try{//如果直接读不了，需要先通过文件流，转换一层
					FileInputStream fis = new FileInputStream(_music_path);
					try {
						FileDescriptor fd = fis.getFD();
						_data_extractor.setDataSource(fd);
					} finally {
						fis.close();
					}
					bRet = true;
				}catch (Exception e1){
					e1.printStackTrace();
					ResourcesUtils.println("设置解码音频文件路径错误");
				}
			}
		}else {//assets目录下的音频文件
			try {
				AssetFileDescriptor afd = ResourcesUtils.getAssetsFileDescriptor(_music_path);
				if (afd == null) {
					throw new NullPointerException("asset file: " + _music_path + " not found.");
				}
				// A negative declared length means the asset length is unknown, so the whole
				// descriptor is used instead of an offset and length.
				if (afd.getDeclaredLength() < 0) {
					_data_extractor.setDataSource(afd.getFileDescriptor());
				} else {
					_data_extractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
				}
				bRet = true;
				afd.close();
			} catch (Exception e) {
			}
		}
		return bRet;
	}

	public static Audio createAudio(String path) throws Exception
	{
		Audio audio = null;

		MediaExtractor extractor = new MediaExtractor();
		// The result is ignored; if no source was set and no tracks are reported, the check below
		// returns null.
		configAudioPath(extractor,path);
		int numTracks = extractor.getTrackCount();
		MediaFormat format = null;
		int trackId = numTracks;
		for (int i = 0; i < numTracks; ++i) {//查找音轨
			format = extractor.getTrackFormat(i);
			if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
				extractor.selectTrack(i);
				trackId = i;
				break;
			}
		}
		// Unlike createAudioFromFile, this logs and returns null instead of throwing.
		if (numTracks == 0 || trackId == numTracks) {
			ResourcesUtils.println("No audio track found in " + path);
			extractor.release();
			return null;
		}

		audio = new Audio();
		audio.setName(ResourcesUtils.getFileName(path));
		audio.path = path;

		//获取音频采样率
		int sampleRate = 48000;
		if(format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
			sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		}
		audio.sampleRate = sampleRate;

		//获取通道数
		int channel = 1;
		if(format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
			channel = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
		}
		audio.setChannel(channel);

		//获取音频时长
		long duration = 0;
		// A missing duration becomes 0, which also makes the cut end 0.
		if(format.containsKey(MediaFormat.KEY_DURATION)) duration = format.getLong(MediaFormat.KEY_DURATION);
		audio.setDuration(duration);
		audio.endTimeStamp = duration;

		int pcmencode = AudioFormat.ENCODING_PCM_16BIT;
		if(format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
			pcmencode = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
		}
		switch(pcmencode)
		{
			case AudioFormat.ENCODING_PCM_16BIT:
				audio.setBitNum(16);
				break;
			case AudioFormat.ENCODING_PCM_8BIT:
				audio.setBitNum(8);
				break;
			case AudioFormat.ENCODING_PCM_FLOAT:
				audio.setBitNum(32);
				break;
			default:
				audio.setBitNum(16);
				break;
		}

		extractor.release();
		extractor = null;

		return audio;
	}

	/**
	 * Static state shared by every Audio; all of it except the volatile flag is read and written
	 * under mConvertLock.
	 */
	private static Thread mConvertThread = null;
	private static Object mConvertLock = new Object();
	private static List<Runnable> mConvertTask = new ArrayList<Runnable>();
	private static boolean mConvertExit = false;
	/**
	 * Set by the worker outside the lock when it finds the queue empty, so it is volatile to be
	 * seen by waiters.
	 */
	private static volatile boolean mConvertFinished = false;
	/**
	 * Starts the worker on first use, queues convertToPcm for this instance, and interrupts the
	 * worker if it had reported itself idle so it stops sleeping.
	 */
	public void asynConvertToPcm()
	{
		synchronized(mConvertLock)
		{
			if(mConvertThread == null)
			{
				mConvertExit = false;
				mConvertThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						int count = 0;
						// The loop also ends when releasePcmConvertor nulls or replaces
						// mConvertThread, so a released worker does not keep running beside a new
						// one.
						while(!mConvertExit && mConvertThread == Thread.currentThread())
						{
							Runnable task = null;
							synchronized(mConvertLock)
							{
								if(mConvertTask.size() > 0)
								{
									task = mConvertTask.remove(0);
									mConvertFinished = false;
								}
							}
							
							if(task != null)
							{
								count = 0;
								task.run();
							}
							else
							{
								mConvertFinished = true;
								// When idle it polls 20 times at 50 ms, about one second, then
								// sleeps indefinitely until an interrupt wakes it.
								if(count < 20)
								{
									count++;
									try {
										Thread.sleep(50);
									} catch (Exception e) {
									}
								}
								else
								{
									//空闲等待,直到有新任务时被interrupt唤醒
									try {
										Thread.sleep(Long.MAX_VALUE);
									} catch (Exception e) {
									}
									count = 0;
								}
								
							}
						}
						mConvertExit = false;
					}
				});
				mConvertThread.start();
			}
			
			synchronized(mConvertLock)
			{
				mConvertTask.add(new Runnable() {
					
					@Override
					public void run() {
						convertToPcm();
					}
				});
			}
			
			// Cleared after the interrupt so a waitPcmConvertor call that follows does not return
			// before the new task has been taken.
			if(mConvertFinished)
			{
				mConvertThread.interrupt();
			}
			mConvertFinished = false;
		}
		
	}

	/**
	 * Names the PCM file from the source name without its suffix plus "_0_" and the duration, e.g.
	 * "song.mp3" lasting 5,000,000 us gives "song_0_5000000.pcm" under the AudioEditUtil
	 * directory. An existing file is reused rather than decoded again.
	 */
	public void convertToPcm()//将音频转换为pcm
	{
		ComposeInfo info = this.info;
		if(info == null) return;
		info.audioPath = path;
		info.pcmPath = AudioEditUtil.getAudioPathWithName(ResourcesUtils.getFileNameExclueSuffix(path))
				+"_"+0+"_"+duration+".pcm";
		info.weight = volume;
		info.speed = speed;
		info.globalAttachTime = globalOffsetPts / (float)1000000;
		info.cutStartTime = startTimeStamp / (float)1000000;
		info.cutEndTime = endTimeStamp / (float)1000000;
		if(!ResourcesUtils.isFileExist(info.pcmPath))
		{
			boolean ret = AudioDecodeUtil.convertMusicFileToPcmFile(path, info.pcmPath,
					-1,-1,1.0f,null);
			if (!ret) {
				ResourcesUtils.println("convert audio to pcm fail, src=" + path + " pcm=" + info.pcmPath);
				// Removes any partial output so the existence check below does not mark a failed
				// decode as done.
				new File(info.pcmPath).delete();
			}
		}

		// decode is set from the file's presence, so a PCM file left by an earlier run also
		// counts.
		if(ResourcesUtils.isFileExist(info.pcmPath))
		{
			info.decode = true;
		}
	}
	
	/**
	 * Does nothing if no worker was ever started. wait releases the lock so the worker can still
	 * dequeue. It gives up after 51 rounds of 20 waits of up to 10 ms, about 10.2 seconds.
	 */
	public static void waitPcmConvertor()
	{
		synchronized(mConvertLock)
		{
			if(mConvertThread != null)
			{
				int count = 0;
				int loopcount = 0;
				while(true)
				{
					if(mConvertFinished) break;
					try {
						mConvertLock.wait(10);
					} catch (Exception e) {
						e.printStackTrace();
					}

					count++;
					if(count >= 20)
					{
						loopcount++;
						count = 0;
						if(loopcount > 50)
						{
							break;
						}
					}
				}

			}
		}
	}
	
	/**
	 * Tasks still queued are kept, and the next asynConvertToPcm starts a fresh worker that runs
	 * them.
	 */
	public static void releasePcmConvertor()
	{
		synchronized(mConvertLock)
		{
			mConvertExit = true;
			if(mConvertThread != null)
			{
				mConvertThread.interrupt();
				mConvertThread = null;
			}
		}
	}
	
	/**
	 * PCM files of clips marked isSystem are kept; otherwise the decoded file is deleted. info is
	 * null afterwards, so convertToPcm returns early.
	 */
	public void release()
	{
		if(info != null)
		{
			if(!isSystem && info.pcmPath != null)
			{
				File pcm = new File(info.pcmPath);
				if(pcm.exists()) pcm.delete();
			}
			info.pcmPath = null;
			info.release();
			info = null;
		}
	}

	/**
	 * The GC calls this as a last chance to delete the PCM file if release was never called.
	 */
	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}
}
