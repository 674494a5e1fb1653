/*
 * Downloads a file on a worker thread into external storage, then opens it with the package
 * installer, either directly or after a dialog. Both downLoad overloads set the shared filePath
 * and file fields and run down_file, which reports through sendMsg to a handler on the
 * constructing thread. Since the worker and the handler both read those fields, keep one download
 * per instance at a time.
 */
package com.zenvatra.testInternet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvatra.nojapsleft.free.mobwin.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.ClientProtocolException;

public class UpDateDownLoad {

	private String filePath;
	private String pushMessage;
	private int downLoadFileSize;
	private int fileSize;
	private Context context;
	private File file;
	
	public UpDateDownLoad(Context context){
		this.context = context;
	}

	//下载程序文件（提示有更新版本）
	public void downLoad(String download,String fileName){
		File dir = new File("/sdcard/NoJapsLeft");
		if (!dir.exists()) {
			dir.mkdir();
		} 
		filePath = Environment.getExternalStorageDirectory()+"/NoJapsLeft/"+fileName;
		file = new File(filePath);
		new Thread() {
			@Override
			public void run() {
				try {
					Log.e("hk","startIng");
					down_file(download,
							filePath,1);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			 
		}.start();
	}
	//下载推送文件
	public void downLoad(String download,String fileName,String msg){
		pushMessage = msg;
		File dir = new File("/sdcard/NoJapsLeft");
		if (!dir.exists()) {
			dir.mkdir();
		} 
		filePath = Environment.getExternalStorageDirectory()+"/NoJapsLeft/"+fileName;
		file = new File(filePath);
		if(!file.exists()){
			new Thread() {
				@Override
				public void run() {
					try {
						down_file(download ,filePath,2);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				 
			}.start();
		}
	}
	//后台下载
	public void down_file(String url, String filename,int flag) throws IOException { // 下载
		
		// Data goes to name.tmp and is renamed only after the whole stream is written, so a
		// partial file is resumed on the next call rather than opened.
		filename = filename + ".tmp";
		int mCurSize = 0;
		downLoadFileSize = 0;
		// Opening with "rw" creates the file when absent, so a fresh download starts with length 0
		// and offset 0.
		RandomAccessFile fos = new RandomAccessFile(filename, "rw");
		File tmpfile = new File(filename);
		if(tmpfile.exists()) {
            // 文件已经下载了多少数据
            downLoadFileSize = (int) fos.length(); 
            mCurSize = downLoadFileSize;
        }
		fos.seek(mCurSize);
		URLConnection conn = new URL(url).openConnection();
		// 设置允许用户交互（如弹出一个对话框提示用户输入等）
		conn.setAllowUserInteraction(true);
		// 设置开始下载位置
		String sProperty = "bytes=" + mCurSize + "-";
		// 设置开始位置
		conn.setRequestProperty("RANGE", sProperty);
		conn.connect();
		InputStream is = conn.getInputStream();
		// Without a 206 reply the server is sending the whole file, so the tmp file is truncated
		// and counting restarts at 0.
		if (((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
			fos.setLength(0);// 服务器未按断点续传时从头写入
			downLoadFileSize = 0;
		}
		fileSize = conn.getContentLength(); // 根据响应获取文件大小，未知时为-1
		// Total size is remaining bytes plus bytes already on disk, e.g. 4000 resumed plus a
		// reported 6000 gives 10000; an unknown length of -1 is let through.
		fileSize += downLoadFileSize;
		if (fileSize <= 0 && conn.getContentLength() != -1) {
			throw new RuntimeException("error");
		}
		if (is == null) {
			throw new RuntimeException("stream is null");
		}
		byte b[] = new byte[1024]; // 每次下载数量
		int numread; // 读取到的数据长度
		sendMsg(0);// 通知开始下载
		while ((numread = is.read(b)) != -1) {
			fos.write(b, 0, numread);
			downLoadFileSize += numread;
			sendMsg(1); // 通知目前已经下载完成的数据长度
		}
		fos.close();
		tmpfile.renameTo(file);
		if(flag==1)
			sendMsg(2);
		else if(flag==2)
			sendMsg(3);
		try {
			is.close();
		} catch (Exception ex) {
			Log.e("tag", "error: " + ex.getMessage(), ex);
		}
	}
	
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
	
	/**
	 * Built with the no-argument constructor, it binds to the Looper of the thread that created
	 * this object, so dialogs and startActivity run there; only 2 and 3 trigger actions.
	 */
	private Handler handler = new Handler() {
		 
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				openFile(file, context);// 打开文件
			}else if(msg.what ==3){
				new AlertDialog.Builder(context)  
					.setTitle(R.string.warmwarning)
					.setMessage(pushMessage)
					.setPositiveButton(R.string.tempplay, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {  
							openFile(file, context);// 打开文件
						}
					})
					.setNegativeButton(R.string.nodown, null)
					.show(); 				
			}
			super.handleMessage(msg);
		}
	};
	
	private void openFile(File file, Context context) {
		Log.e("OpenFile", file.getName());
		Intent intent = new Intent();
		// NEW_TASK is needed when context is not an Activity; the MIME type asks the system to
		// install the package.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
