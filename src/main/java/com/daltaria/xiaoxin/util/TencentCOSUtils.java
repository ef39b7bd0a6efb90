/*
 * Uploads a video and then an image to a COS bucket, each into its own per-user directory, and
 * reports both resulting URLs through one listener. startUpload creates the video directory on a
 * pool thread. The directory listener then uploads the file, and the upload listener for the video
 * starts the same directory-then-upload chain for the image. Each step writes the COS path and
 * source path onto the BizServer obtained from getInstance and reads them back when building the
 * request, so the steps depend on running in this order. Success is posted to the UI handler only
 * after the image finishes, and a failure at any step ends the chain.
 */
package com.daltaria.xiaoxin.util;

import android.content.Context;

import com.daltaria.xiaoxin.service.serviceschool.BizServer;
import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.CreateDirRequest;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.task.listener.ICmdTaskListener;
import com.tencent.cos.task.listener.IUploadTaskListener;

import java.io.File;
import java.util.Locale;

import org.xutils.common.util.LogUtil;

public class TencentCOSUtils {
	private final String videoDir;
	private final String pictureDir;
	private String videoPath;
	private String imgPath;
	private String videoUrl;
	private String imgUrl;
	private BizServer bizServer;
	private OnVideoUploadListener onVideoUploadListener;

	public interface OnVideoUploadListener {
		void onVideoUploadSuccess(String videoPath, String imgPath, String videoUrl, String imgUrl);

		void onVideoUploadFailure(String error);
	}


	public TencentCOSUtils(String userID, Context context, String videoPath, String imgPath) {
		// Gives "/<userID>/video/" and "/<userID>/image/". The trailing slash matters because
		// uploadToCos appends the bare file name: user "42" with "clip.mp4" gives
		// "/42/video/clip.mp4".
		videoDir = "/" + userID + "/video" + "/";
		pictureDir = "/" + userID + "/image" + "/";
		bizServer = BizServer.getInstance(context.getApplicationContext());
		this.videoPath = videoPath;
		this.imgPath = imgPath;
	}

	public void startUpload() {
		createDir(0);
	}

	/**
	 * flag 0 is the video step and 1 the image step. It picks the directory here and is passed
	 * into both listeners, so each callback knows which step finished.
	 */
	private void createDir(final int flag) {
		// Stored on bizServer before the worker runs, because putObjcetForDir reads the COS path
		// back from there.
		bizServer.setFileId(flag==0?videoDir:pictureDir);
		ThreadExecutorManager.getInstance().runInThreadPool(new Runnable() {
			@Override
			public void run() {
				putObjcetForDir(bizServer,flag);
			}
		});
	}


	/**
	 * Sends a create-directory request built from the bucket, the stored path and the signature.
	 * CreateDirICmdTaskListener receives the outcome and continues with the upload.
	 */
	private void putObjcetForDir(BizServer bizServer, int flag) {
		CreateDirRequest createDirReq = new CreateDirRequest();
		//空间
		createDirReq.setBucket(bizServer.getBucket());
		//上传到COS上的路径
		createDirReq.setCosPath(bizServer.getFileId());
		createDirReq.setSign(bizServer.getSign());
		CreateDirICmdTaskListener createDirICmdTaskListener = new CreateDirICmdTaskListener(flag);
		createDirReq.setListener(createDirICmdTaskListener);
		bizServer.getCOSClient().createDir(createDirReq);
	}

	/**
	 * putObjcetForSmallFile reads both paths from bizServer rather than taking them as arguments,
	 * so both must be stored first.
	 */
	private void uploadToCos(String cosDir, final String filePath, int flag) {
		// 上传到COS上的完整路径（目录+文件名称），如：/test.jpg，两者要重新拼接一下
		String filename = com.tencent.cos.utils.FileUtils.getFileName(filePath);
		String cosPath = cosDir + filename;
		bizServer.setFileId(cosPath);
		bizServer.setSrcPath(filePath);
		putObjcetForSmallFile(bizServer,flag);
	}

	private void putObjcetForSmallFile(BizServer bizServer, int flag) {
		final PutObjectRequest putObjectRequest = new PutObjectRequest();
		putObjectRequest.setBucket(bizServer.getBucket());
		putObjectRequest.setCosPath(bizServer.getFileId());
		putObjectRequest.setSrcPath(bizServer.getSrcPath());
		// 设置插入否（0：表示覆盖）
		putObjectRequest.setInsertOnly("0");
		putObjectRequest.setSign(bizServer.getSign());
		// When SHA checking is enabled, the file's SHA is computed and attached to the request.
		if (bizServer.getCheckSha()) {
			putObjectRequest.checkSha();
			putObjectRequest.setSha(putObjectRequest.getsha());
		}

		// Only the video is checked for size. Below 10 MiB (10,485,760 bytes) it goes in one
		// request; otherwise it goes in slices of that size. The image request leaves slicing
		// unset.
		if (flag == 0){
			File file = new File(bizServer.getSrcPath());
			if (file.length() < 10 * 1024 * 1024) {
				putObjectRequest.setSliceFlag(false);
			} else {
				putObjectRequest.setSliceFlag(true);
				//设置分片大小
				putObjectRequest.setSlice_size(10 * 1024 * 1024);
			}
		}

		IUploadListenerHandler uploadListener = new IUploadListenerHandler(flag);
		putObjectRequest.setListener(uploadListener);
		bizServer.getCOSClient().putObject(putObjectRequest);
	}

	public class IUploadListenerHandler implements IUploadTaskListener {
		public int flag;//0 video; 1 image;
		public IUploadListenerHandler(int flag) {
			this.flag = flag;
		}

		@Override
		public void onSuccess(COSRequest cosRequest, COSResult result) {
			// A missing source URL becomes "", so the success callback never receives null URLs.
			PutObjectResult putObjectResult = (PutObjectResult) result;
			String backurl;
			if (putObjectResult.source_url == null) {
				backurl = "";
			} else {
				backurl = putObjectResult.source_url;
			}

			// After the video upload, its URL is only kept in a field and the image chain starts.
			// The listener is not called yet.
			if (flag == 0){
				videoUrl = backurl;
				createDir(1);
				return;
			}else if (flag == 1){
				imgUrl = backurl;
				if (onVideoUploadListener != null){
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							onVideoUploadListener.onVideoUploadSuccess(videoPath,imgPath,videoUrl, imgUrl);
						}
					});

				}
			}
		}

		@Override
		public void onFailed(COSRequest cosRequest, COSResult result) {
			if (onVideoUploadListener != null){
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						String error = String.format(Locale.getDefault(),"上传%s出错：code = %d; msg = %s",flag==0?"视频":"图片" ,result.code, result.msg);
						LogUtil.e(error);
						onVideoUploadListener.onVideoUploadFailure(error);
					}
				});
			}
		}

		/**
		 * Progress and cancellation are ignored, so a cancelled upload calls neither listener
		 * method.
		 */
		@Override
		public void onProgress(COSRequest cosRequest, long l, long l1) {

		}

		@Override
		public void onCancel(COSRequest cosRequest, COSResult result) {

		}
	}

	/**
	 * Read only when a step finishes. Without a listener, results are dropped, and only directory
	 * failures are still logged.
	 */
	public void setOnVideoUploadListener(OnVideoUploadListener onVideoUploadListener) {
		this.onVideoUploadListener = onVideoUploadListener;
	}

	/**
	 * Reacts to directory creation and starts the matching upload for its flag.
	 */
	private class CreateDirICmdTaskListener implements ICmdTaskListener {
		public int flag;
		public CreateDirICmdTaskListener(int flag) {
			this.flag = flag;
		}

		@Override
		public void onSuccess(COSRequest cosRequest, COSResult result) {
			if (flag == 0){
				uploadToCos(videoDir, videoPath ,flag);
			}
			if (flag == 1){
				uploadToCos(pictureDir,imgPath,flag);
			}
		}

		@Override
		public void onFailed(COSRequest cosRequest, COSResult result) {
			// -178：目录已存在，直接上传
			if (result.code == -178) {
				// Handled the same as success, so later uploads by the same user reuse the
				// existing directory.
				if (flag == 0){
					uploadToCos(videoDir, videoPath ,flag);
				}else if (flag == 1){
					uploadToCos(pictureDir,imgPath,flag);
				}
			}else {
				// Any other code ends the chain. Unlike upload failures, this one calls the
				// listener directly on the callback thread instead of posting it to UIHandler.
				LogUtil.e((flag==0?"视频":"图片")+"目录创建失败：ret=" + result.code + "; msg =" + result.msg);
				if (onVideoUploadListener != null){
					onVideoUploadListener.onVideoUploadFailure((flag==0?"视频":"图片")+"目录创建失败：ret="+ result.code + "; msg =" + result.msg);
				}
			}
		}
	}
}
